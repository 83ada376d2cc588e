package cn.brivevan.outside.ui.plan;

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
 * 审批计划: hosts the two plan-review screens (PlanApprove: my employees, PlanCheck: the company
 * tree) as views in a ViewPager, with a cursor image under the two tab titles.
 */
public class PlanCheckAndApprove extends BaseActivity {

	Context context = null;

	LocalActivityManager manager = null;

	ViewPager pager = null;

	ArrayList<View> lists = new ArrayList<View>();

	@InjectView(id = R.id.plan_check_approve_title)
	TextView title;

	@InjectView(id = R.id.back, click = "toBack")
	View backBtn;

	@Inject
	IDialog dialoger;

	private int offset = 0;

	private int currIndex = 0;

	private int bmpW;

	private ImageView cursor;

	private TextView t1, t2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_check_approve);

		title.setText(getIntent().getStringExtra("title"));

		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		}
		context = this;
		// The two screens run in this manager; it needs dispatchCreate before getView starts them.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		// offset and bmpW must be known before the page listener is built in initPagerViewer.
		InitImageView();

		initTextView();

		initPagerViewer();
	}

	private void initTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 初始化中间内容: page 0 审批计划 (PlanApprove), 1 计划查看 (PlanCheck)
	 */
	private void initPagerViewer() {
		pager = (ViewPager) findViewById(R.id.viewpage);

		lists.add(getView("A", new Intent(context, PlanApprove.class)));
		lists.add(getView("B", new Intent(context, PlanCheck.class)));

		pager.setAdapter(new MyPagerAdapter(lists));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化游标位置: centred under the first of two equal tabs
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		Drawable bar = cursor.getDrawable();
		bmpW = bar == null ? 0 : Math.max(bar.getIntrinsicWidth(), 0);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / 2 - bmpW) / 2;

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

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between the cursor positions of the two tabs; the matrix already draws it at
		 * offset, so page n is at one * n.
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
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	public void toBack() {
		finish();
	}
}
