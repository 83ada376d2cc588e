// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: a list adapter
// that loads its rows page by page from the server, as a pull-to-refresh list drives it.
// Every load ends with notifyDataSetChanged, whether it worked or not.
package net.duohuo.dhroid.adapter;

import net.duohuo.dhroid.net.Response;

public interface INetAdapter {
	/** Reloads from page 1. */
	void refresh();

	/** Loads the next page, unless a load is running or there is no more. */
	void showNext();

	boolean hasMore();

	boolean isLoading();

	interface LoadSuccessCallBack {
		void callBack(Response response);
	}
}
