// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: what to do with
// a DhNet reply, on the main thread. doInUI gets a reply; onErray gets a transport failure instead.
package net.duohuo.dhroid.net;

import android.content.Context;
import android.widget.Toast;

public abstract class NetTask {
	// Private (not inherited), so that the app's anonymous subclasses still see their own names.
	private final Context netTaskContext;

	public NetTask(Context context) {
		this.netTaskContext = context;
	}

	public abstract void doInUI(Response response, Integer transfer);

	public void onErray(Response response) {
		if (netTaskContext != null) {
			Toast.makeText(netTaskContext, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}

	Context netTaskContext() {
		return netTaskContext;
	}
}
