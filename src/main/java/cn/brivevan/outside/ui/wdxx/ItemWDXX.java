package cn.brivevan.outside.ui.wdxx;

import android.app.LocalActivityManager;
import android.content.Context;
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
import android.widget.TextView;

import cn.brivevan.outside.adapter.MyPagerAdapter;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import java.util.ArrayList;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 我的消息: hosts the three notice lists (规章制度, 通知公告, 资源共享) as views in a ViewPager,
 * with a cursor image under the three tab titles that slides to the selected page.
 */
public class ItemWDXX extends BaseActivity {

	Context context = null;

	LocalActivityManager manager = null;

	ViewPager pager = null;

	ArrayList<View> lists = new ArrayList<View>();

	@InjectView(id = R.id.info_titles)
	TextView title;

	@InjectView(id = R.id.item_wdxx_back, click = "toBack")
	View item_wdxx_back;

	@Inject
	IDialog dialoger;

	private int offset = 0;

	private int currIndex = 0;

	private int bmpW;

	private ImageView cursor;

	private TextView t1, t2, t3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdxx);

		title.setText(getIntent().getStringExtra("title"));

		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		}
		context = this;
		// The embedded lists run in this manager; it needs dispatchCreate before getView starts
		// them.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		// offset and bmpW must be known before the page listener is built in initPagerViewer.
		InitImageView();

		initTextView();

		initPagerViewer();
	}

	/**
	 * 绑定上面的三个标签
	 */
	private void initTextView() {
		t1 = (TextView) findViewById(R.id.info_notice_text1);
		t2 = (TextView) findViewById(R.id.info_notice_text2);
		t3 = (TextView) findViewById(R.id.info_notice_text3);

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 初始化中间内容: page 0 规章制度 (TYPE 1), 1 通知公告 (TYPE 2), 2 资源共享 (TYPE 3)
	 */
	private void initPagerViewer() {
		pager = (ViewPager) findViewById(R.id.info_notice_viewpage);

		lists.add(getView("A", new Intent(context, ItemInfoNoticeGZZD.class)));
		lists.add(getView("B", new Intent(context, ItemInfoNoticeTZGG.class)));
		lists.add(getView("C", new Intent(context, ItemInfoNoticeZYGX.class)));

		pager.setAdapter(new MyPagerAdapter(lists));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化游标位置: centred under the first of three equal tabs
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.info_notice_cursor);
		Drawable bar = cursor.getDrawable();
		bmpW = bar == null ? 0 : Math.max(bar.getIntrinsicWidth(), 0);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / 3 - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	/**
	 * 将activity转成view，用于viewpager的加载
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * 标签点击, 切换到对应页
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}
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
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// 图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	public void toBack() {
		finish();
	}
}
