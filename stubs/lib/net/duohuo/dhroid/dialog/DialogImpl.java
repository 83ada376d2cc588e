// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: toasts on the
// main thread, and the progress dialog that DhNet and NetJSONAdapter show while a request runs.
package net.duohuo.dhroid.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class DialogImpl implements IDialog {

	@Override
	public void showToastLong(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_LONG);
	}

	@Override
	public void showToastShort(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	private void toast(final Context context, final String msg, final int duration) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/** A modal progress dialog on an Activity that is still open; null for any other context. */
	public static Dialog showProgress(Context context) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the Activity's window is already gone
			}
		}
	}
}
