/*
 * Serves read-only files from a web-pages folder under the phone service's data path; openFile is
 * the only operation that does work, and the rest return null or -1. The folder name comes from a
 * stored preference, except that a country code other than "CN" picks a fixed folder. The URI path
 * is appended to that folder, and the file is opened only if its canonical path stays inside it.
 */
package com.daltedex.smartdialer.model.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;

import java.io.File;
import java.io.IOException;

public class LocalFileContentProviderOnline extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return -1;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		 String filePath = PrefUtil.getKeyString("WEBPAGES_NAME");

		// for other locations besides China
		 if (!PrefUtil.getKeyString("COUNTRY_ISO").equals("CN")){
		        filePath = "webpages_online_ex";
		 }

		 String basePath = DalteDexPhoneService.getInstance().getDataPath() + File.separator + filePath;
		 // getPath starts with a slash, so a URI path of /img/a.png gives basePath/img/a.png.
		 filePath = basePath + uri.getPath();
		 File imageArchiveFile = null;
		 ParcelFileDescriptor parcel = null;

		 try {

		 	imageArchiveFile = new File(filePath);
			// Canonical paths resolve ".." and symbolic links, so a URI path like /../x lands
			// outside basePath and is refused with null.
			if (isInsideFolder(new File(basePath), imageArchiveFile)) {
				parcel = ParcelFileDescriptor.open(imageArchiveFile, ParcelFileDescriptor.MODE_READ_ONLY);
			} else {
				Log.e("LocalFileProvider", "openFile outside of folder: " + filePath);
			}

		 } catch(Exception e) {
			Log.e("LocalFileProvider", "openFile Exception: " + filePath);
			e.printStackTrace();
		 }
		 return parcel;
	}

	/**
	 * The separator is appended before the prefix test so a sibling such as base "/data/web" and
	 * file "/data/web2/a" does not match.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return -1;
	}
}
