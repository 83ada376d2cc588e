// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: the toasts that
// the screens show through the injected dialog helper.
package net.duohuo.dhroid.dialog;

import android.content.Context;

public interface IDialog {
	void showToastLong(Context context, String msg);

	void showToastShort(Context context, String msg);
}
