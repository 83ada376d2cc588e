package cn.brivevan.outside.ui;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivevan.outside.ui.fragment.DepartmentFragment;
import cn.brivevan.outside.ui.fragment.PersonnelFragment;

import java.util.ArrayList;

/**
 * Two-tab address book, with a cursor image that slides under the selected tab.
 */
public class AddressBookActivity extends FragmentActivity {

	
	private TextView personnelTab;
	private TextView departmentTab;
	private ArrayList<Fragment> mFragments;
	private ViewPager mViewPage;

	private ImageView cursor;// 动画图片
	private int offset = 0;// 动画图片偏移量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook_activity);
		// initImageView must run before setupViews, because the page listener reads offset when it
		// is created.
		initImageView();
		setupViews();
		initTextView();
	}

	private void setupViews() {

		mViewPage = (ViewPager) findViewById(R.id.address_viewpage);

		TabAdapter mTabAdapter = new TabAdapter(getSupportFragmentManager());

		mViewPage.setAdapter(mTabAdapter);
		mViewPage.setOnPageChangeListener(new AddressOnPageChangeListener());

		findViewById(R.id.address_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initTextView() {
		
		personnelTab = (TextView) findViewById(R.id.info_notice_text1);
		departmentTab = (TextView) findViewById(R.id.info_notice_text2);
		
		personnelTab.setOnClickListener(new AddressOnClickListener(0));
		departmentTab.setOnClickListener(new AddressOnClickListener(1));
	}

	private void initImageView() {
		cursor = (ImageView) findViewById(R.id.info_notice_cursor);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// A quarter of the screen width, so a 1080 px screen gives 270.
		offset = (screenW / 2) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);// 设置动画初始位置
		cursor.setImageMatrix(matrix);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, getCount returns 0 because it treats a null list as empty.
		mFragments.clear();
		mFragments = null;
	}

	public class TabAdapter extends FragmentPagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
			// The adapter constructor fills the activity's fragment list, which holds personnel at
			// position 0 and department at position 1.
			mFragments = new ArrayList<Fragment>();
			try {
				mFragments.add(PersonnelFragment.class.newInstance());
				mFragments.add(DepartmentFragment.class.newInstance());
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

	}

	public class AddressOnClickListener implements View.OnClickListener {

		private int index = 0;

		public AddressOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPage.setCurrentItem(index);
		}

	}

	public class AddressOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Twice the offset, which is half the screen width. It is fixed at construction, so offset
		 * must already be set by then.
		 */
		int tabShift = offset * 2;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			Animation animation = null;
			switch (position) {
			case 0:
				// Page 0 moves the cursor from tabShift back to 0, and page 1 moves it from offset to
				// tabShift. Any other index would leave animation null.
				animation = new TranslateAnimation(tabShift, 0, 0, 0);
				break;
			case 1:
				animation = new TranslateAnimation(offset, tabShift, 0, 0);
				break;

			default:
				break;
			}
			// setFillAfter keeps the cursor where the animation ends.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

}
