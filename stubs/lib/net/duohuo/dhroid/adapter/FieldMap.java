// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: one field of a
// NetJSONAdapter row, the JSON key and the id of the view that shows it.
package net.duohuo.dhroid.adapter;

import android.view.View;

public class FieldMap {
	// Package access (not inherited), so that the app's anonymous subclasses still see their own names.
	final String key;
	final int refId;

	public FieldMap(String key, int refId) {
		this.key = key;
		this.refId = refId;
	}

	/**
	 * Called for every row, even when the row has no view with refId; returns what the view shows.
	 * itemView is the row view, value the row's value under key, jo the row JSONObject.
	 */
	public Object fix(View itemView, Integer position, Object value, Object jo) {
		return value;
	}
}
