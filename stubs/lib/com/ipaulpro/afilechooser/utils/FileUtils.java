/*
 * Stand-in for aFileChooser's FileUtils (com.ipaulpro.afilechooser.utils.FileUtils), written from the
 * app's caller (InfoCollect, the ACTION_GET_CONTENT result): turns a file: or content: Uri into a path
 * on the file system.
 */
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

	/** The file's path, or null when the Uri names no file on this device. */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// aFileChooser also resolves document Uris; this stub only reads DATA.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.MediaColumns.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}

	public static File getFile(Context context, Uri uri) {
		String path = getPath(context, uri);
		return path != null ? new File(path) : null;
	}
}
