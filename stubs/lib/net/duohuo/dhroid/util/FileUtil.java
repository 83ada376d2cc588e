// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: the cache
// folder for photos that the camera app writes (on external storage when there is one).
package net.duohuo.dhroid.util;

import android.content.Context;

import java.io.File;

import net.duohuo.dhroid.ioc.IocContainer;

public class FileUtil {

	/** The cache folder, made again if it was deleted. */
	public static File getCacheDir() {
		Context context = IocContainer.getShare().getApplication();
		File base = context.getExternalCacheDir();
		File dir = new File(base != null ? base : context.getCacheDir(), "dhroid");
		dir.mkdirs();
		return dir;
	}

	/** Deletes the folder and everything in it. */
	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}
}
