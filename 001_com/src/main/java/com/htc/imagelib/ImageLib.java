/*
 * Exposes a native image library called "imagelib" to Java: it loads that library once, holds a
 * single shared instance, and defines constants for Exif tags, return codes and option values.
 * Most work is done by native methods that use an int handle. A begin call returns the handle,
 * setters configure it, an iterate call is repeated while it returns IMAGELIB_OK, and an end call
 * produces the result. decodeFile shows this order for decoding a file. CheckVersion compares the
 * native version with LIB_VERSION before callers rely on the API.
 */
package com.htc.imagelib;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The class declares no instance fields, so all per-operation state sits behind the int handles
 * and int bitmap values that the native begin and create calls return.
 */
public class ImageLib
{
    /**
     * Log tag used by the static initializer and by CheckVersion.
     */
    public static final String TAG = "ImageLib";

    public static final int EXIF_SECTION_TIFF = 0;
    public static final int EXIF_SECTION_EXIF = 1;
    public static final int EXIF_SECTION_INTEROPERABILITY = 2;
    public static final int EXIF_SECTION_GPS = 3;
    public static final int EXIF_SECTION_THUMBNAIL = 4;

    //  Exif tag
    /** Tag of the Image directories (TIFF) */
    public static final int EXIF_TAG_IMAGE_WIDTH = 0x100;
    public static final int EXIF_TAG_IMAGE_HEIGHT = 0x101;
    public static final int EXIF_TAG_BITS_PER_SAMPLE = 0x102;
    public static final int EXIF_TAG_COMPRESSION = 0x103;
    public static final int EXIF_TAG_PHOTOMETRIC_INTERPRETATION = 0x106;
    public static final int EXIF_TAG_ORIENTATION = 0x112;
    public static final int EXIF_TAG_SAMPLES_PER_PIXEL = 0x115;
    public static final int EXIF_TAG_PLANAR_CONFIGURATION = 0x11C;
    public static final int EXIF_TAG_YCBCR_SUBSAMPLING = 0x212;
    public static final int EXIF_TAG_YCBCR_POSITIONING = 0x213;
    public static final int EXIF_TAG_X_RESOLUTION = 0x11A;
    public static final int EXIF_TAG_Y_RESOLUTION = 0x11B;
    public static final int EXIF_TAG_RESOLUTION_UNIT = 0x128;
    public static final int EXIF_TAG_STRIP_OFFSETS = 0x111;
    public static final int EXIF_TAG_ROWS_PER_STRIP = 0x116;
    public static final int EXIF_TAG_STRIP_BYTE_COUNTS = 0x117;
    public static final int EXIF_TAG_JPEG_INTERCHANGE_FORMAT = 0x201;
    public static final int EXIF_TAG_JPEG_INTERCHANGE_FORMAT_LENGTH = 0x202;
    public static final int EXIF_TAG_TRANSFER_FUNCTION = 0x12D;
    public static final int EXIF_TAG_WHITE_POINT = 0x13E;
    public static final int EXIF_TAG_PRIMARY_CHROMATICITIES = 0x13F;
    public static final int EXIF_TAG_YCBCR_COEFFICIENTS = 0x211;
    public static final int EXIF_TAG_REFERENCE_BLACK_WHITE = 0x214;
    public static final int EXIF_TAG_DATE_TIME = 0x132;
    public static final int EXIF_TAG_IMAGE_DESCRIPTION = 0x10E;
    public static final int EXIF_TAG_MAKE = 0x10F;
    public static final int EXIF_TAG_MODEL = 0x110;
    public static final int EXIF_TAG_SOFTWARE = 0x131;
    public static final int EXIF_TAG_ARTIST = 0x13B;
    public static final int EXIF_TAG_COPYRIGHT = 0x8298;

    /** Tag of the Exif SubIFD directories (TIFF) */
    public static final int EXIF_TAG_EXIF_IFD_POINTER = 0x8769;
    public static final int EXIF_TAG_EXIF_VERSION = 0x9000;
    public static final int EXIF_TAG_FLASHPIX_VERSION = 0xA000;
    public static final int EXIF_TAG_COLOR_SPACE = 0xA001;
    public static final int EXIF_TAG_COMPONENTS_CONFIGURATION = 0x9101;
    public static final int EXIF_TAG_COMPRESSED_BITS_PER_PIXEL = 0x9102;
    public static final int EXIF_TAG_PIXEL_XDIMENSION = 0xA002;
    public static final int EXIF_TAG_PIXEL_YDIMENSION = 0xA003;
    public static final int EXIF_TAG_MAKER_NOTE = 0x927C;
    public static final int EXIF_TAG_USER_COMMENT = 0x9286;
    public static final int EXIF_TAG_RELATED_SOUND_FILE = 0xA004;
    public static final int EXIF_TAG_DATE_TIME_ORIGINAL = 0x9003;
    public static final int EXIF_TAG_DATE_TIME_DIGITIZED = 0x9004;
    public static final int EXIF_TAG_SUBSEC_TIME = 0x9290;
    public static final int EXIF_TAG_SUBSEC_TIME_ORIGINAL = 0x9291;
    public static final int EXIF_TAG_SUBSEC_TIME_DIGITIZED = 0x9292;
    public static final int EXIF_TAG_IMAGE_UNIQUE_ID = 0xA420;
    public static final int EXIF_TAG_EXPOSURE_TIME = 0x829A;
    public static final int EXIF_TAG_FNUMBER = 0x829D;
    public static final int EXIF_TAG_EXPOSURE_PROGRAM = 0x8822;
    public static final int EXIF_TAG_SPECTRAL_SENSITIVITY = 0x8824;
    public static final int EXIF_TAG_ISO_SPEED_RATINGS = 0x8827;
    public static final int EXIF_TAG_OECF = 0x8828;
    public static final int EXIF_TAG_SHUTTER_SPEED_VALUE = 0x9201;
    public static final int EXIF_TAG_APERTURE_VALUE = 0x9202;
    public static final int EXIF_TAG_BRIGHTNESS_VALUE = 0x9203;
    public static final int EXIF_TAG_EXPOSURE_BIAS_VALUE = 0x9204;
    public static final int EXIF_TAG_MAX_APERTURE_VALUE = 0x9205;
    public static final int EXIF_TAG_SUBJECT_DISTANCE = 0x9206;
    public static final int EXIF_TAG_METERING_MODE = 0x9207;
    public static final int EXIF_TAG_LIGHT_SOURCE = 0x9208;
    public static final int EXIF_TAG_FLASH = 0x9209;
    public static final int EXIF_TAG_FOCAL_LENGTH = 0x920A;
    public static final int EXIF_TAG_SUBJECT_AREA = 0x9214;
    public static final int EXIF_TAG_FLASH_ENERGY = 0xA20B;
    public static final int EXIF_TAG_SPATIAL_FREQUENCY_RESPONSE = 0xA20C;
    public static final int EXIF_TAG_FOCAL_PLANE_XRESOLUTION = 0xA20E;
    public static final int EXIF_TAG_FOCAL_PLANE_YRESOLUTION = 0xA20F;
    public static final int EXIF_TAG_FOCAL_PLANE_RESOLUTION_UNIT = 0xA210;
    public static final int EXIF_TAG_SUBJECT_LOCATION = 0xA214;
    public static final int EXIF_TAG_EXPOSURE_INDEX = 0xA215;
    public static final int EXIF_TAG_SENSING_METHOD = 0xA217;
    public static final int EXIF_TAG_FILE_SOURCE = 0xA300;
    public static final int EXIF_TAG_SCENE_TYPE = 0xA301;
    public static final int EXIF_TAG_CFA_PATTERN = 0xA302;
    public static final int EXIF_TAG_CUSTOM_RENDERED = 0xA401;
    public static final int EXIF_TAG_EXPOSURE_MODE = 0xA402;
    public static final int EXIF_TAG_WHITE_BALANCE = 0xA403;
    public static final int EXIF_TAG_DIGITAL_ZOOM_RATIO = 0xA404;
    public static final int EXIF_TAG_FOCAL_LENGTH_IN35MMFILM = 0xA405;
    public static final int EXIF_TAG_SCENE_CAPTURE_TYPE = 0xA406;
    public static final int EXIF_TAG_GAIN_CONTROL = 0xA407;
    public static final int EXIF_TAG_CONTRAST = 0xA408;
    public static final int EXIF_TAG_SATURATION = 0xA409;
    public static final int EXIF_TAG_SHARPNESS = 0xA40A;
    public static final int EXIF_TAG_DEVICE_SETTING_DESCRIPTION = 0xA40B;
    public static final int EXIF_TAG_SUBJECT_DISTANCE_RANGE = 0xA40C;

    /** Tag of the GPS IFD directories (TIFF) */
    public static final int EXIF_TAG_GPS_INFO_IFD_POINTER = 0x8825;
    /**
     * GPS tag numbers start at 0x00 and overlap both each other's directory and the
     * interoperability index below, so a tag value alone does not identify an entry; the Exif
     * accessors therefore take a pointer_tag alongside the tag.
     */
    public static final int EXIF_TAG_GPS_LATITUDE_REF = 0x01;
    public static final int EXIF_TAG_GPS_LATITUDE = 0x02;
    public static final int EXIF_TAG_GPS_LONGITUDE_REF = 0x03;
    public static final int EXIF_TAG_GPS_LONGITUDE = 0x04;
    public static final int EXIF_TAG_GPS_ALTITUDE_REF = 0x05;
    public static final int EXIF_TAG_GPS_ALTITUDE = 0x06;
    public static final int EXIF_TAG_GPS_TIME_STAMP = 0x07;
    public static final int EXIF_TAG_GPS_DOP = 0x0B;
    public static final int EXIF_TAG_GPS_SATELLITES = 0x08;
    public static final int EXIF_TAG_GPS_STATUS = 0x09;
    public static final int EXIF_TAG_GPS_MEASURE_MODE = 0x0A;
    public static final int EXIF_TAG_GPS_SPEED_REF = 0x0C;
    public static final int EXIF_TAG_GPS_SPEED = 0x0D;
    public static final int EXIF_TAG_GPS_TRACK_REF = 0x0E;
    public static final int EXIF_TAG_GPS_TRACK = 0x0F;
    public static final int EXIF_TAG_GPS_IMG_DIRECTION_REF = 0x10;
    public static final int EXIF_TAG_GPS_IMG_DIRECTION = 0x11;
    public static final int EXIF_TAG_GPS_MAP_DATUM = 0x12;
    public static final int EXIF_TAG_GPS_DEST_LATITUDE_REF = 0x13;
    public static final int EXIF_TAG_GPS_DEST_LATITUDE = 0x14;
    public static final int EXIF_TAG_GPS_DEST_LONGTITUDE_REF = 0x15;
    public static final int EXIF_TAG_GPS_DEST_LONGTITUDE = 0x16;
    public static final int EXIF_TAG_GPS_DEST_BEARING_REF = 0x17;
    public static final int EXIF_TAG_GPS_DEST_BEARING = 0x18;
    public static final int EXIF_TAG_GPS_DEST_DISTANCE_REF = 0x19;
    public static final int EXIF_TAG_GPS_DEST_DISTANCE = 0x1A;
    public static final int EXIF_TAG_GPS_VERSION_ID = 0x00;

    /** Tag of the Interoperability IFD directories (TIFF) */
    public static final int EXIF_TAG_INTEROPERABILITY_IFD_POINTER = 0xA005;
    /**
     * Has the same value, 0x01, as EXIF_TAG_GPS_LATITUDE_REF, which is why the directory must be
     * given with the tag.
     */
    public static final int EXIF_TAG_INTEROPERATILITY_INDEX = 0x01;

    /** Library return value - general */
    public static final int IMAGELIB_OK = 0;
    /**
     * Zero means success and negative values mean failure. decodeFile keeps iterating only while
     * decodeIterate returns IMAGELIB_OK, so OK from an iterate call means "more work pending", not
     * "done".
     */
    public static final int IMAGELIB_FAILED = -1;
    public static final int IMAGELIB_EMPTY_HANDLE = -2;
    public static final int IMAGELIB_INVALID_HANDLE = -3;
    public static final int IMAGELIB_INVALID_PARAMETER = -4;
    public static final int IMAGELIB_ALLOC_FAIL = -5;
    
    /** Library return value - decode */
    public static final int IMAGELIB_DECODE_FINISH = 1;
    
    /** Library return value - encode */
    public static final int IMAGELIB_ENCODE_FINISH = 2;

    /** Library return value - load */
    public static final int IMAGELIB_LOAD_FINISH = 3;
    
    /** Library return type check mpo/jps */
    public static final int IMAGELIB_MPO_TYPE_UNKNOWN = 0;
    /**
     * These codes share numbers across meanings: IMAGELIB_JPS_SIDEBYSIDE and
     * IMAGELIB_MPO_TYPE_MULTIANGLE are both 3, and the left and right JPS parts are 1 and 2. A
     * result can only be read against the query that produced it.
     */
    public static final int IMAGELIB_MPO_TYPE_PANORAMA = 1;
    public static final int IMAGELIB_MPO_TYPE_DISPARITY = 2;
    public static final int IMAGELIB_MPO_TYPE_MULTIANGLE = 3;
    public static final int IMAGELIB_JPS_SIDEBYSIDE = 3;
    public static final int IMAGELIB_JPS_LEFT_PART = 1;
    public static final int IMAGELIB_JPS_RIGHT_PART = 2;

    /** Version check result */
    public static final int CHECK_VERSION_SUPPORTED         =  0;
    public static final int CHECK_VERSION_NOT_SUPPORTED     = -1;
    

    /** Prefer size */
    public static final int IMAGELIB_PREFER_ORIGINAL_SIZE = -1;
    /**
     * The original-size choice is -1 and the 5MB choice is 0, so a zero option value selects the
     * 5MB behavior.
     */
    public static final int IMAGELIB_PREFER_5MB_SIZE = 0;
    
    /** Scale type */
    public static final int IMAGELIB_SCALE_FOR_3D = 0;
    /**
     * These values are meant for the scale-type setting; decodeFile passes its scalType argument
     * straight to setScaleType without checking it.
     */
    public static final int IMAGELIB_SCALE_FIT = 1;
    public static final int IMAGELIB_SCALE_FILL = 2;
    
    /* Error codes */
    public static final int CERR_RENDER_INCOMPLETE              = -1;
    public static final int CERR_OK                             = -255;       
    public static final int CERR_TASK_COMPLETE                  = -254;

    /**
     * Positive error codes run from 1 to 31 without gaps, each tagged as public or private in its
     * trailing comment.
     */
    public static final int CERR_MEMALLOC_FAILED                = 1;    // (public) Failed to allocate required internal memory
    public static final int CERR_CONSTRUCTION_FAILED            = 2;    // (Private) Construction of the imaging worker class failed
    public static final int CERR_LIBRARY_LOAD_FAILED            = 3;    // (Private) Library not available
    public static final int CERR_LIBRARY_UNLOAD_FAILED          = 4;    // (Private) Library unload failed
    public static final int CERR_FILE_NOT_FOUND                 = 5;    // (public) Source file not found
    public static final int CERR_FILE_ACCESS_DENIED             = 6;    // (public) Source or destination could not be opened
    public static final int CERR_NOT_IMPLEMENTED                = 7;    // (public) Feature not implemented yet
    public static final int CERR_ITEM_NOT_FOUND                 = 8;    // (public) Searched item not found, index out of range
    public static final int CERR_ILLEGAL_CALL                   = 9;    // (Private) Illegal code line encountered
    public static final int CERR_DATA_CORRUPT                   = 10;   // (public) The input data is damaged or corrupted
    public static final int CERR_IMAGE_CORRUPT                  = 11;   // (public) The input image is damaged or corrupted
    public static final int CERR_INVALID_PARAMETER              = 12;   // (public) Invalid parameter to a public function
    public static final int CERR_FILTER_CONNECTION_FAILED       = 13;   // (Private) Filter graph connection failed
    public static final int CERR_ILLEGAL_FILTER                 = 14;   // (Private) Illegal filter index given
    public static final int CERR_INVALID_FILTER_GRAPH           = 15;   // (Private) Filter networks were not linked properly
    public static final int CERR_TLS_FAILURE                    = 16;   // (Private) Thread Local Storage initiation or usage error
    public static final int CERR_INTERNAL_ERROR                 = 17;   // (public) Internal error in the library
    public static final int CERR_MEMORY_OUT_OF_BOUNDS           = 18;   // (public) Either the array out of bounds or not enough (hard coded) storage for metadata
    public static final int CERR_INCOMPATIBLE_IMAGE             = 19;   // (public) Image is properly formatted but incompatible
    public static final int CERR_UNSUPPORTED_IMAGE              = 20;   // (public) Image is properly formatted but not supported
    public static final int CERR_FILE_READ_FAILED               = 21;   // (public) Reading from the file failed
    public static final int CERR_FILE_WRITE_FAILED              = 22;   // (public) Writing to the file failed
    public static final int CERR_FILE_REMOVE_FAILED             = 23;   // (public) The required file could not be removed
    public static final int CERR_FILE_SEEK_FAILED               = 24;   // (public) The seek of file position failed
    public static final int CERR_FILE_POS_FAILED                = 25;   // (public) The required position of file could not be found
    public static final int CERR_INCOMPATIBLE_VERSION           = 26;   // (Private)
    public static final int CERR_INCOMPLETE_IMAGE               = 27;   // (public) Image data is damaged or transmission is incomplete
    public static final int CERR_DIVISION_BY_ZERO               = 28;   // (Private) Division by zero
    public static final int CERR_OPERATION_FAILED               = 29;   // (public) Operation failed
    public static final int CERR_INVALID_COLORMODE              = 30;   // (public) The given RGB colour mode was invalid
    public static final int CERR_ABORT_TASK                     = 31;   // (public) Task interrupt
    
    /**
     * Created lazily by sInstance under LOCK, and never reset once set.
     */
    private static ImageLib sImageLib = null;
    /**
     * Private monitor, so no outside code can hold the lock that guards singleton creation.
     */
    private static final Object LOCK = new Object();
    /**
     * Starts true and is cleared only by the static initializer when loading fails. Only
     * CheckVersion reads it, so the other methods do not consult it before calling into native
     * code.
     */
    private static boolean s_bLibraryLoaded = true;
    /**
     * The minimum native version this Java side expects; CheckVersion reports SUPPORTED only when
     * getLibVersion returns at least this.
     */
    private static final int LIB_VERSION = 1;
    
    /**
     * Runs once, when the class is initialized. That happens before any static method such as
     * sInstance or CheckVersion can execute, so the load attempt always comes first.
     */
    static
    {
        try
        {
            // The name is mapped to the platform's shared-library file name and searched on the
            // library path; a missing or incompatible file raises UnsatisfiedLinkError.
            System.loadLibrary( "imagelib" );
        }
        catch( UnsatisfiedLinkError e ) {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs this catch of its
            // own; the catch below would not see it.
            Log.e(TAG,  "occur UnsatisfiedLinkError!!" );
            s_bLibraryLoaded = false;
        }
        catch( Exception e )
        {
            // Covers runtime exceptions loadLibrary may throw, such as a SecurityException, and
            // records the failure the same way.
            Log.e(TAG,  "LoadLibrary Exception!!" );
            s_bLibraryLoaded = false;
        }
    }
    
    /**
     * Returns CHECK_VERSION_SUPPORTED (0) when the native version is at least LIB_VERSION. It
     * returns CHECK_VERSION_NOT_SUPPORTED (-1) when the library did not load. Otherwise it returns
     * the lower native version itself, except that a native version of 0 gives
     * CHECK_VERSION_NOT_SUPPORTED so that it cannot be taken for SUPPORTED.
     */
    public static int CheckVersion() {
        // Starting from NOT_SUPPORTED means a failed load returns -1 without touching any native
        // method.
        int versionCheck = CHECK_VERSION_NOT_SUPPORTED;
        
        if(s_bLibraryLoaded) {
            // Goes through sInstance, so the singleton is created here if nothing asked for it
            // yet.
            int nativeLibVersion = sInstance().getLibVersion();
            // This logs the Java-side LIB_VERSION, not nativeLibVersion; the native figure only
            // appears in the warning below.
            Log.d(TAG, "Library version: " +  (LIB_VERSION));
            sInstance().printLibVersion();
            
            // Because LIB_VERSION is 1, only native versions of 0 or below reach this branch. For
            // example, native 0 gives -1 and native -3 gives -3, while native 1 or 2 gives 0.
            if (nativeLibVersion < LIB_VERSION) {
                Log.w(TAG, "Only support to APIs of version " + nativeLibVersion);
                versionCheck = (nativeLibVersion == CHECK_VERSION_SUPPORTED)
                        ? CHECK_VERSION_NOT_SUPPORTED : nativeLibVersion;
            }
            else
                versionCheck = CHECK_VERSION_SUPPORTED;
        }
        
        return versionCheck;
    }
    
    /**
     * Returns the one shared instance, creating it on first use.
     */
    public static ImageLib sInstance()
    {
        // Checking and assigning inside one synchronized block stops two threads from each
        // creating an instance.
        synchronized( LOCK )
        {
            if( null == sImageLib )
            {
                sImageLib = new ImageLib();
            }
        }
        // Read after the lock is released. This thread either assigned the field or saw it
        // non-null while holding LOCK, so the value it sees is the shared instance.
        return sImageLib;
    }

    //    =============================================================
    //      Image load
    //    =============================================================
    public native int getLibVersion();

    /**
     * Returns a decode handle; decodeFile treats 0 as failure and then skips every other call.
     */
    public native int decodeBegin();
    
    /**
     * Advances the decode for the handle by one step. decodeFile passes 2000 as RANGE and repeats
     * the call while it returns IMAGELIB_OK.
     */
    public native int decodeIterate( final int handle, final long RANGE );

    /**
     * Turns the handle's decoded data into a Bitmap. decodeFile calls it after the iterate loop
     * whatever code ended the loop, and returns the result unchanged.
     */
    public native Bitmap decodeEnd( final int handle );

    /**
     * Native bitmaps are passed as int values, the same type that createNativeBitmap returns and
     * destroyNativeBitmap takes.
     */
    public native int decodeEndForNativeBitmap(final int handle, final int bitmap);

    /**
     * Returns the decoded data as a ByteBuffer; freeByteBuffer is the class's only method that
     * takes a ByteBuffer back.
     */
    public native ByteBuffer decodeEndForByteBuffer( final int handle );

    /**
     * decodeFile calls this after all setters and before the first decodeIterate, so options are
     * set before the source is attached.
     */
    public native int loadFromFilePath( final int handle, final String szFilePath );

    public native int loadFromInputStream( final int handle, final InputStream in, final boolean useMark);

    /**
     * Follows the same handle and RANGE pattern as decodeIterate, for input-stream loading.
     */
    public native int loadInputStreamIterate( final int handle, final long RANGE );

    public native int loadFromFileDescriptor(final int handle, final FileDescriptor fd, final boolean useMark);

    /**
     * Same handle and RANGE pattern, for path-based loading started by loadFromFilePathIteration.
     */
    public native int loadFilePathIterate(final int handle, final long RANGE);

    public native int loadFromFilePathIteration(final int handle, final String szFilePath,
                                                final boolean useMark);

    /**
     * The "orientation" of this image, in degrees.
     */
    public native int setDegree( final int handle, final int degree );

    /**
     * decodeFile always passes true here.
     */
    public native int setLoadFromExifFirst(final int handle, final boolean bLoadFromExif);

    public native int setUseNativeBitmap(final int handle);

    /**
     * Assign image temporarily into a given region.
     * Usually imagelib uses a given imageview/imagebutton size as target decoded size.
     *
     * @param handle
     * The ImageLib handle.
     *
     * @param width
     * The width of the region.
     *
     * @param height
     * The height of the region.
     */
    public native int setPreferSize(final int handle, final int width, final int height);

       /**
        * Reports, per handle, the setting made through setLoadFromExifFirst or its outcome.
        */
       public native boolean isLoadFromExif(final int handle);

    public native int setDecodedImageBufferRegionInFile( final int handle, final int width, final int height, final int dpi );

    /**
     * Set the desired image color depth.
     * Implies the size of pixel which is equal to colorDepth / 8
     *
     * @param handle
     * The ImageLib handle.
     *
     * @param colorDepth
     * The desired color depth in memory(bitsPerPixel).
     * Number should be 24 (3bytes) or 32 (4bytes)
     */
    public native int setBitmapColorDepth( final int handle, final int colorDepth );

    /**
     * The width, height and error getters query the state held for one handle, so they need a
     * handle from a begin call.
     */
    public native int getWidth( final int handle );

    public native int getHeight( final int handle );

    public native int getError( final int handle );

    //    =============================================================
    //      Image encode
    //    =============================================================
    public native int encodeBegin( final Bitmap srcBitmap, final String szOutputPath, final int r, final int bpp, final int sampleType );
    /**
     * Each encode begin variant takes a different source (Bitmap, raw buffer with width, height
     * and stride, or native bitmap) and returns a handle for encodeIterate and encodeEnd.
     */
    public native int encodeBeginByByteBuffer(final ByteBuffer buffer, final int w, final int h, final int stride, final String szOutputPath, final int r, final int bpp, final int sampleType);
    public native int encodeBeginByNativeBitmap(final int nativeBitmapPointer, boolean isBitmap, final String szOutputPath, final int r, final int bpp, final int sampleType);
    /**
     * Mirrors decodeIterate for encoding; IMAGELIB_ENCODE_FINISH (2) is the matching completion
     * code.
     */
    public native int encodeIterate( final int handle, final long RANGE );    
    /**
     * Closes the encode handle and returns an int status.
     */
    public native int encodeEnd( final int handle );

    //    =============================================================
    //      Image crop
    //    =============================================================
    public native Bitmap DoCropByFD( final FileDescriptor fd, final Rect rect, final int maxWidth, final int maxHeight );
    /**
     * The crop variants take no handle and return a Bitmap in one call, bounded by maxWidth and
     * maxHeight.
     */
    public native Bitmap DoCropByFile( final String szFilePath, final Rect rect, final int maxWidth, final int maxHeight );
    public native Bitmap DoCropByFDWithColorDepth( final FileDescriptor fd, final Rect rect, final int maxWidth, final int maxHeight, final int colorDepth );
    /**
     * Reads szPath and writes the rotated image to szSaveFilePath, returning an int status.
     */
    public native int losslessRotateByFile( final String szPath, final String szSaveFilePath,  final int nRotateDegree );
    public native int freeByteBuffer( final ByteBuffer buffer );
    
    //    =============================================================
    //      Image Exif
    //    =============================================================
    public native int readExifDataBegin( String szSourceImageFilePath);
    /**
     * Exif access is bracketed like decoding: a begin call on a path returns a handle, and the
     * matching end call takes that handle.
     */
    public native int readExifDataEnd( final int handle );
    public native int modifyExifDataBegin( String szSourceImageFilePath);
    /**
     * Unlike readExifDataEnd, this end call also takes an output path, which is where changes made
     * through setExifTagInt are written.
     */
    public native int modifyExifDataEnd( final int handle, String szOutputImageFilePath );
    /**
     * pointer_tag names the directory and tag the entry within it, for example
     * EXIF_TAG_GPS_INFO_IFD_POINTER with EXIF_TAG_GPS_LATITUDE_REF.
     */
    public native int getExifTagInt( final int handle, final int pointer_tag, final int tag);
    public native int setExifTagInt( final int handle, final int pointer_tag, final int tag, final int target);
    public native String getExifTagString( final int handle, final int pointer_tag, final int tag);    
    
    //    =============================================================
    //      NativeBitmap
    //    =============================================================    
    public native int createNativeBitmap();
    /**
     * Takes the int value returned by createNativeBitmap.
     */
    public native void destroyNativeBitmap(final int bitmapPointer);
    public native int getNativeBitmapWidth(final int bitmapPointer);
    public native int getNativeBitmapHeight(final int bitmapPointer);
    /**
     * Takes both a handle-like libPointer and a native bitmap value, linking the two int-based
     * worlds.
     */
    public native void swapNativeBitmap(final int libPointer, final int bitmapPointer);
    
    //    =============================================================
    //      Helper function
    //    =============================================================
    public native void printLibVersion();
    /**
     * Diagnostic logging only; nothing in this class uses a return value from it.
     */
    public native void printResourceLog();

    /**
     * Every call goes through sInstance() rather than this, so the work always runs on the shared
     * singleton. The order is: open a handle, set degree, Exif-first loading, preferred size and
     * scale type, attach the file, iterate, then end. Return codes from the setters and from
     * loadFromFilePath are not checked, so a load failure only surfaces through the iterate loop
     * and decodeEnd.
     */
    public Bitmap decodeFile(String filePath, int degree, int targetWidth, int targetHeight, int scalType) {
	    Bitmap bm = null ;
        int decHandle = sInstance().decodeBegin() ;
        // A zero handle means decodeBegin failed; bm stays null and no further native calls are
        // made.
        if ( decHandle != 0 ) {
            // degree is forwarded unchanged; setDegree's own comment gives its unit as degrees.
            sInstance().setDegree( decHandle, degree ) ;
            sInstance().setLoadFromExifFirst( decHandle, true );
            // targetWidth and targetHeight become the handle's preferred size, the target decoded
            // size described on setPreferSize.
            sInstance().setPreferSize( decHandle, targetWidth , targetHeight) ;
            sInstance().setScaleType(decHandle, scalType);
            sInstance().loadFromFilePath( decHandle, filePath ) ;
            while ( sInstance().decodeIterate( decHandle, 2000 ) == IMAGELIB_OK );
            // Called whether the loop ended by finishing or by an error, so the Bitmap comes from
            // whatever decodeEnd yields in that state.
            bm = sInstance().decodeEnd( decHandle );
        }
        return bm ;
	}
    
    /**
     * Declared after its only shown caller, decodeFile; it stores the scale type against the given
     * handle.
     */
    public native int setScaleType(final int handle, final int scaleType);


}
