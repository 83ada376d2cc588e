/*
 * Stand-in for the likebamboo image chooser's picker (com.likebamboo.imagechooser.ui.ImageMainActivity),
 * written from the app's caller (Camera.toNative): lists the device's images from MediaStore, newest
 * first, lets the user tick up to "needSize" of them and returns RESULT_OK with their file paths as the
 * String list "selectedImages".
 */
package com.likebamboo.imagechooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageMainActivity extends Activity {

	private final ArrayList<String> images = new ArrayList<String>();
	private final ArrayList<String> selectedImages = new ArrayList<String>();
	private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(60);
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private int needSize;
	private int cellSize;
	private TextView doneBtn;
	private BaseAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needSize = getIntent().getIntExtra("needSize", 1);
		cellSize = getResources().getDisplayMetrics().widthPixels / 3;
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0xFF2F7FD0);
		TextView title = new TextView(this);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setPadding(pad, pad, pad, pad);
		title.setText("选择图片");
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		doneBtn = new TextView(this);
		doneBtn.setTextColor(Color.WHITE);
		doneBtn.setTextSize(16);
		doneBtn.setPadding(pad, pad, pad, pad);
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("selectedImages", selectedImages);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		bar.addView(doneBtn);
		root.addView(bar);

		loadImages();
		if (images.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setGravity(Gravity.CENTER);
			empty.setText("没有找到图片");
			root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		} else {
			GridView grid = new GridView(this);
			grid.setNumColumns(3);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			imageAdapter = new ImageAdapter();
			grid.setAdapter(imageAdapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					toggle(images.get(position));
				}
			});
			root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		}
		setContentView(root);
		showCount();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		decoder.shutdownNow();
	}

	/** The paths of the images in MediaStore, newest first; none when it can't be read. */
	private void loadImages() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null) {
					images.add(path);
				}
			}
		} catch (RuntimeException e) {
			// no permission or no media provider: the list stays empty
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void toggle(String path) {
		if (!selectedImages.remove(path)) {
			if (selectedImages.size() >= needSize) {
				Toast.makeText(this, "最多选择" + needSize + "张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			selectedImages.add(path);
		}
		imageAdapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		doneBtn.setText("完成(" + selectedImages.size() + "/" + needSize + ")");
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(ImageMainActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
				ImageView image = new ImageView(ImageMainActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundColor(Color.LTGRAY);
				cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				CheckBox check = new CheckBox(ImageMainActivity.this);
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			String path = images.get(position);
			showThumbnail((ImageView) cell.getChildAt(0), path);
			((CheckBox) cell.getChildAt(1)).setChecked(selectedImages.contains(path));
			return cell;
		}
	}

	/** Sets the cached thumbnail of path, or decodes it in the background for a view still showing path. */
	private void showThumbnail(final ImageView image, final String path) {
		image.setTag(path);
		Bitmap cached = thumbnails.get(path);
		image.setImageBitmap(cached);
		if (cached != null) {
			return;
		}
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / cellSize);
				options.inJustDecodeBounds = false;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				if (bitmap == null) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						thumbnails.put(path, bitmap);
						if (path.equals(image.getTag())) {
							image.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
