// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: taking a photo
// with the system camera into a given file.
package net.duohuo.dhroid.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class PhotoUtil {

	/** The result comes to the activity's onActivityResult with requestCode. */
	public static void takePhoto(Activity activity, int requestCode, File out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		activity.startActivityForResult(intent, requestCode);
	}
}
