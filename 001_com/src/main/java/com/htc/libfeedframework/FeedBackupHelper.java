/*
 * Serializes a list of FeedProviderScanner.FeedProviderMeta records to an XML file and reads such
 * a file back into a list. genFeedProviderXML writes a feedframework root holding one feedprovider
 * element, inside which genFeedProviderMetaEntry emits one feedprovidermeta element per record
 * with its fields as attributes. loadFeedProviderXML opens the file and hands the parser to
 * loadXmlPullParser, which rebuilds one record per feedprovidermeta element and appends it to the
 * caller's list. Both directions share the tag and attribute constants below, so a file written by
 * one is what the other expects.
 */
package com.htc.libfeedframework;

import android.content.ComponentName;

import com.htc.libfeedframework.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

class FeedBackupHelper {

    private static final String UTF_8 = "utf-8";
    private static final String LOG_TAG = FeedBackupHelper.class.getSimpleName();

    /**
     * Writer and reader must agree on these names; renaming the meta tag makes earlier files load
     * no records, and renaming an attribute makes its value be logged as unknown and left unset.
     */
    private static final String TAG_FEEDFRAMEWORK = "feedframework";
    private static final String TAG_FEEDPROVIDER = "feedprovider";
    private static final String TAG_FEEDPROVIDERMETA = "feedprovidermeta";
    private static final String ATTR_ID="_id";
    private static final String ATTR_COMPONENTNAME = "componentname";
    private static final String ATTR_ENABLE = "enable";
    private static final String ATTR_LATESTSYNCID = "latestsyncid";
    private static final String ATTR_LATESTSYNCTIMESTAMP = "latestsynctimestamp";
    private static final String ATTR_SYSTEMAPP="systemapp";
    private static final String ATTR_SHOWN="shown";

    /**
     * Writes the whole list to the given path, replacing any existing file, and returns true only
     * when serialization, flush and close all succeeded; every failure is logged and yields false
     * instead of throwing.
     */
    public static boolean genFeedProviderXML(List<FeedProviderScanner.FeedProviderMeta> feedProviderMetaList,
            String strFeedProviderXMLFilePath) {
        boolean bResult = false;
        FileOutputStream outputStream = null;
        try {
            File outputFile = new File(strFeedProviderXMLFilePath);
            File parentFile = outputFile.getParentFile();
            if(!parentFile.exists())
                parentFile.mkdirs();
            Logger.d(LOG_TAG, "outputFile = " + outputFile);
            try {
                // If the stream cannot be opened, the error is logged and outputStream stays null,
                // so the writing block is skipped and the method returns false.
                outputStream = new FileOutputStream(outputFile);
            } catch (FileNotFoundException e) {
                Logger.e("FileNotFoundException", "can't create FileOutputStream");
            }
            if (outputStream != null) {
                // only report success once the stream has also been closed
                boolean bWritten = false;
                try {
                    XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
                    XmlSerializer mSerializer = mFactory.newSerializer();
                    mSerializer.setOutput(outputStream, null);
                    mSerializer.startDocument(UTF_8, null);

                    // Newlines and tabs are written as text nodes to indent by hand: the
                    // declaration, then feedframework, a tab-indented feedprovider, one line per
                    // entry at two tabs, and the closing tags.
                    mSerializer.text("\n");
                    mSerializer.startTag("", TAG_FEEDFRAMEWORK);
                    mSerializer.text("\n");

                    mSerializer.text("\t");
                    mSerializer.startTag("", TAG_FEEDPROVIDER);
                    mSerializer.text("\n");
                    
                    genFeedProviderMetaEntry(feedProviderMetaList, mSerializer);

                    mSerializer.text("\t");
                    mSerializer.endTag("", TAG_FEEDPROVIDER);
                    mSerializer.text("\n");

                    mSerializer.endTag("", TAG_FEEDFRAMEWORK);
                    mSerializer.endDocument();
                    mSerializer.flush();
                    // Set only after flush returns, so any serializer exception above leaves it
                    // false.
                    bWritten = true;
                } catch (XmlPullParserException e) {
                    Logger.e(LOG_TAG, e, "genFeedProviderXML with XmlPullParserException");
                } catch (IllegalArgumentException e) {
                    Logger.e(LOG_TAG, e, "genFeedProviderXML with IllegalArgumentException");
                } catch (IllegalStateException e) {
                    Logger.e(LOG_TAG, e, "genFeedProviderXML with IllegalStateException");
                } finally {
                    // Closing in finally releases the file even after a serializer exception; an
                    // IOException from close jumps to the outer catch before bResult is assigned,
                    // so the method still returns false.
                    outputStream.close();
                }
                bResult = bWritten;
            }
        } catch (IOException e) {
            Logger.e(LOG_TAG, e, "genFeedProviderXML with IOException");
        } catch (Exception e) {
            Logger.e(LOG_TAG, e, "genFeedProviderXML with Exception");
        }
        return bResult;
    }
    
    /**
     * Emits one feedprovidermeta element per list entry in list order, each on its own line
     * indented by two tabs; an empty list writes nothing between the feedprovider tags. Values go
     * through String.valueOf, so a record with id 3, enabled true and sync id 0 yields _id="3"
     * enable="true" latestsyncid="0".
     */
    private static void genFeedProviderMetaEntry(List<FeedProviderScanner.FeedProviderMeta> feedProviderMetaList,XmlSerializer mSerializer)throws IOException{
        for (FeedProviderScanner.FeedProviderMeta itemFeedProviderMeta : feedProviderMetaList) {
            mSerializer.text("\t\t");
            mSerializer.startTag("", TAG_FEEDPROVIDERMETA);
            mSerializer.attribute("", ATTR_ID, String.valueOf(itemFeedProviderMeta.m_nId));
            // Stored in flattened string form, which the reader turns back into a ComponentName
            // with unflattenFromString.
            mSerializer.attribute("", ATTR_COMPONENTNAME, itemFeedProviderMeta.m_ComponentName.flattenToString());
            mSerializer.attribute("", ATTR_ENABLE, String.valueOf(itemFeedProviderMeta.m_bEnabled));
            mSerializer.attribute("", ATTR_SYSTEMAPP, String.valueOf(itemFeedProviderMeta.m_bSystemApp));
            mSerializer.attribute("", ATTR_SHOWN, String.valueOf(itemFeedProviderMeta.m_bShown));
            mSerializer.attribute("", ATTR_LATESTSYNCID, String.valueOf(itemFeedProviderMeta.m_lLatestSyncId));
            mSerializer.attribute("", ATTR_LATESTSYNCTIMESTAMP,
                    String.valueOf(itemFeedProviderMeta.m_lLatestSyncTimeStampMilliSecond));
            mSerializer.endTag("", TAG_FEEDPROVIDERMETA);
            mSerializer.text("\n");
        }
    }
    
    
    /**
     * Appends the records found in the file to feedProviderMetaList without clearing it first, and
     * returns false when the file does not exist or any parse error occurs. Entries added before
     * an error stay in the list, so a false result can still leave partial data behind.
     */
    public static boolean loadFeedProviderXML(List<FeedProviderScanner.FeedProviderMeta> feedProviderMetaList,
            String strFeedProviderXMLFilePath) {
        boolean bResult = false;
        File fileFeedProviderXML = new File(strFeedProviderXMLFilePath);
        if (!fileFeedProviderXML.exists()){
            Logger.w(LOG_TAG, "restore file not exist! %s",strFeedProviderXMLFilePath);
            return bResult;
        }
        Reader reader = null; 
        try {
            XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = mFactory.newPullParser();
            reader = new FileReader(strFeedProviderXMLFilePath);
            xmlPullParser.setInput(reader);
            loadXmlPullParser(feedProviderMetaList, xmlPullParser);
            bResult = true;
        } catch (FileNotFoundException e) {
            Logger.w(LOG_TAG, e, "loadFeedProviderXML with FileNotFoundException");
        } catch (XmlPullParserException e) {
            Logger.w(LOG_TAG, e, "loadFeedProviderXML with XmlPullParserException");
        } catch (IOException e) {
            Logger.w(LOG_TAG, e, "loadFeedProviderXML with IOException");
        } catch (Exception e) {
            Logger.w(LOG_TAG, e, "loadFeedProviderXML with Exception");
        } finally {
            // The reader is closed whether parsing succeeded or not; a failure while closing is
            // only logged and does not change the result.
            if(reader!=null)
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.w(LOG_TAG, e, "loadFeedProviderXML reader.close with IOException");
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e, "loadFeedProviderXML reader.close with Exception");
                }
        }
        return bResult;
    }
    
    /**
     * Walks events from the parser's current position to END_DOCUMENT and turns each
     * feedprovidermeta start tag into one record; all other events, including other start tags,
     * are only logged.
     */
    private static void loadXmlPullParser(List<FeedProviderScanner.FeedProviderMeta> feedProviderMetaList,
            XmlPullParser xmlPullParser)throws XmlPullParserException, IOException{
        int nEventType = xmlPullParser.getEventType();
        while (nEventType != XmlPullParser.END_DOCUMENT) {
            Logger.d(LOG_TAG, "event:%s", xmlPullParser.getName());
            switch (nEventType) {
            case XmlPullParser.START_TAG:
                if (TAG_FEEDPROVIDERMETA.equals(xmlPullParser.getName())) {
                    Logger.d(LOG_TAG, "event:%s", xmlPullParser.getName());
                    // Attributes may appear in any order; one missing from the element leaves its
                    // field as the no-argument constructor set it.
                    FeedProviderScanner.FeedProviderMeta itemFeedProviderMeta = new FeedProviderScanner.FeedProviderMeta();
                    int nAttributeCount = xmlPullParser.getAttributeCount();
                    for (int i = 0, size = nAttributeCount; i < size; i++) {
                        String strAttributeName = xmlPullParser.getAttributeName(i);
                        Logger.d(LOG_TAG, "strAttributeName: %s:%s", xmlPullParser.getAttributeValue(i),
                                strAttributeName);
                        if (ATTR_ID.equals(strAttributeName)) {
                            // A non-numeric _id, latestsyncid or latestsynctimestamp throws
                            // NumberFormatException, which propagates out and makes
                            // loadFeedProviderXML return false.
                            itemFeedProviderMeta.m_nId = Integer.parseInt(xmlPullParser.getAttributeValue(i));
                        } else if (ATTR_COMPONENTNAME.equals(strAttributeName)) {
                            // unflattenFromString returns null for a string without a slash
                            // separator, so a malformed value leaves m_ComponentName null.
                            itemFeedProviderMeta.m_ComponentName = ComponentName.unflattenFromString(xmlPullParser
                                    .getAttributeValue(i));
                        } else if (ATTR_ENABLE.equals(strAttributeName)) {
                            // Boolean.parseBoolean yields true only for "true" in any letter case;
                            // any other text, such as "yes", becomes false.
                            itemFeedProviderMeta.m_bEnabled = Boolean.parseBoolean(xmlPullParser.getAttributeValue(i));
                        } else if (ATTR_SYSTEMAPP.equals(strAttributeName)) {
                            itemFeedProviderMeta.m_bSystemApp = Boolean.parseBoolean(xmlPullParser.getAttributeValue(i));
                        } else if (ATTR_SHOWN.equals(strAttributeName)) {
                            itemFeedProviderMeta.m_bShown = Boolean.parseBoolean(xmlPullParser.getAttributeValue(i));
                        } else if (ATTR_LATESTSYNCID.equals(strAttributeName)) {
                            itemFeedProviderMeta.m_lLatestSyncId = Long.parseLong(xmlPullParser.getAttributeValue(i));
                        } else if (ATTR_LATESTSYNCTIMESTAMP.equals(strAttributeName)) {
                            itemFeedProviderMeta.m_lLatestSyncTimeStampMilliSecond = Long.parseLong(xmlPullParser
                                    .getAttributeValue(i));
                        } else {
                            // Unrecognized attributes are logged and skipped, so they do not stop
                            // the record from being added.
                            Logger.w(LOG_TAG, "loadXmlPullParser: unknown attribute(%d:%s)", i,
                                    xmlPullParser.getAttributeName(i));
                        }
                    }
                    feedProviderMetaList.add(itemFeedProviderMeta);
                    // This break is inside the if; a start tag with any other name, such as
                    // feedframework or feedprovider, falls through into the logging case below.
                    break;
                }
            case XmlPullParser.END_TAG:
            case XmlPullParser.TEXT:
            default:
                Logger.d(LOG_TAG, "continue event:%s", xmlPullParser.getName());
                break;
            }
            xmlPullParser.next();
            nEventType = xmlPullParser.getEventType();
        }
    }
}
