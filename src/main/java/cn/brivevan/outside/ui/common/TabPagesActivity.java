package cn.brivevan.outside.ui.common;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.brivevan.outside.adapter.MyPagerAdapter;

import java.util.ArrayList;

import net.duohuo.dhroid.activity.BaseActivity;

/**
 * A screen whose pages are other screens: they run in a LocalActivityManager and show as views in a
 * ViewPager, under a row of equal tab titles with a cursor image that slides to the selected page.
 * A subclass sets its content view, then calls initTabs.
 */
public abstract class TabPagesActivity extends BaseActivity {

	LocalActivityManager manager = null;

	ViewPager pager = null;

	private ImageView cursor;

	private int offset = 0;

	private int currIndex = 0;

	private int bmpW;

	/**
	 * Page i is screens[i], chosen by tapping tabs[i]; the first page shows first.
	 */
	protected void initTabs(Bundle savedInstanceState, int pagerId, int cursorId, int[] tabs,
			Class<? extends Activity>... screens) {
		// The pages run in this manager; it needs dispatchCreate before it starts them.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		// 初始化游标位置: centred under the first tab
		cursor = (ImageView) findViewById(cursorId);
		Drawable bar = cursor.getDrawable();
		// A missing drawable, or one with no intrinsic width (-1), counts as width 0.
		bmpW = bar == null ? 0 : Math.max(bar.getIntrinsicWidth(), 0);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// tabs must not be empty. Tabs are equal width. For example, 1080 px, 3 tabs and a 60 px
		// cursor give (360 - 60) / 2 = 150.
		offset = (dm.widthPixels / tabs.length - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);

		// 标签点击, 切换到对应页
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pager is assigned further down, but this runs only on a tap, after initTabs
					// has finished.
					pager.setCurrentItem(index);
				}
			});
		}

		// 将activity转成view，用于viewpager的加载
		ArrayList<View> lists = new ArrayList<View>();
		for (int i = 0; i < screens.length; i++) {
			// Ids "A", "B", "C"… are unique per index. tabs and screens are matched by index.
			lists.add(manager.startActivity(String.valueOf((char) ('A' + i)),
					new Intent(this, screens[i])).getDecorView());
		}
		pager = (ViewPager) findViewById(pagerId);
		pager.setAdapter(new MyPagerAdapter(lists));
		pager.setCurrentItem(0);
		// Must come after offset and bmpW are set, because the listener computes one when it is
		// constructed.
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the embedded screens along with this one.
		manager.dispatchDestroy(isFinishing());
	}

	/**
	 * 页卡切换时游标移动的动画
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the cursor positions of two neighbouring tabs; the matrix already
		 * draws it at offset, so page n is at one * n.
		 */
		int one = offset * 2 + bmpW;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Built before currIndex changes, so it starts from the old tab. With one = 360, going
			// from page 0 to page 2 slides 0 → 720 px.
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// 图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}
}
