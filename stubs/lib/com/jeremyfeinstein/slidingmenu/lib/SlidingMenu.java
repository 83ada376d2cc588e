/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), written from the app's
 * callers (MainFragment.initMenu): a layer over the activity's content with a menu pane from the left.
 * A tap or swipe on the left edge opens the menu; a tap on the shaded content beside it closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;

	private int mode = LEFT;
	private final View shade;
	private final FrameLayout menuFrame;
	private final View edge;

	public SlidingMenu(Activity activity) {
		super(activity);
		shade = new View(activity);
		shade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(false);
			}
		});
		addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		menuFrame = new FrameLayout(activity);
		menuFrame.setBackgroundColor(Color.WHITE);
		menuFrame.setClickable(true);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));

		edge = new View(activity);
		edge.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showMenu(true);
				}
				return true;
			}
		});
		int edgeWidth = (int) (20 * activity.getResources().getDisplayMetrics().density);
		addView(edge, new LayoutParams(edgeWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		showMenu(false);
	}

	/** Only LEFT is laid out here. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The width of content that stays visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
		lp.rightMargin = getResources().getDimensionPixelSize(resId);
		menuFrame.setLayoutParams(lp);
	}

	public void setFadeDegree(float fadeDegree) {
		shade.setBackgroundColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
	}

	/**
	 * slideStyle is ignored; the layer covers the content, while SlidingMenu moves the content
	 * view into itself.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, true);
	}

	private void showMenu(boolean open) {
		shade.setVisibility(open ? View.VISIBLE : View.GONE);
		menuFrame.setVisibility(open ? View.VISIBLE : View.GONE);
		edge.setVisibility(open ? View.GONE : View.VISIBLE);
	}
}
