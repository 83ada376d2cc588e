package cn.brivevan.outside.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * Pages over the views of the tabs (e.g. the windows of the child activities of a tab screen).
 */
public class MyPagerAdapter extends BasePagerAdapter {

	/**
	 * Takes an ArrayList only; all paging is in BasePagerAdapter.
	 */
	public MyPagerAdapter(ArrayList<View> views) {
		super(views);
	}
}
