/*
 * Stand-in for the likebamboo image chooser's browser (com.likebamboo.imagechooser.ui.ImageBrowseActivity),
 * written from the app's callers (LineHistoryDetail, InfoDetail, ItemWDRWDetail): shows the images of
 * "extra_images" (URLs) one per page from "extra_index" on, swiping between them, with "n/total" below.
 */
package com.likebamboo.imagechooser.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageBrowseActivity extends Activity {

	private ArrayList<String> images;
	private TextView indicator;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = (ArrayList<String>) getIntent().getSerializableExtra("extra_images");
		if (images == null) {
			images = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra("extra_index", 0);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageBrowseActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Picasso.with(ImageBrowseActivity.this).load(images.get(position)).into(image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		root.addView(pager);
		indicator = new TextView(this);
		indicator.setTextColor(Color.WHITE);
		indicator.setTextSize(16);
		int margin = (int) (16 * getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = margin;
		root.addView(indicator, lp);
		setContentView(root);

		if (index >= 0 && index < images.size()) {
			pager.setCurrentItem(index);
		}
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		indicator.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
	}
}
