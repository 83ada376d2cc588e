/*
 * Hosts three task lists as the pages of a ViewPager, with three header labels and a sliding
 * cursor image that follow the selected page. Each page is the decor view of a child activity
 * started through a LocalActivityManager. onCreate must run initImageView before initPagerViewer,
 * because the page-change listener built there computes its cursor distances from offset at
 * construction. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * switches pages and reloads the child lists when a task's status is changed elsewhere. The
 * ordered list of page views is shared by the pager adapter and that receiver.
 */
package cn.brivevan.outside.ui.wdrw;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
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
import cn.brivevan.outside.view.RefreshListView;

import java.util.ArrayList;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class ItemWDRW extends BaseActivity {

	/**
	 * Set to this activity in onCreate and used to build the intents for the child activities.
	 */
	Context context = null;

	LocalActivityManager manager = null;

	ViewPager pager = null;

	/**
	 * Page views in pager order: index 0 is the ItemWDRWNo page, 1 the ItemWDRWDo page and 2 the
	 * ItemWDRWYes page. The receiver finds each list by this index.
	 */
	ArrayList<View> lists = new ArrayList<View>();

	@InjectView(id = R.id.item_task_title)
	TextView title;

	/**
	 * Left margin in pixels that centres the cursor under the first of three equal header slots;
	 * set by initImageView.
	 */
	private int offset = 0;

	/**
	 * Page the cursor currently sits under, so onPageSelected knows which position the slide
	 * starts from.
	 */
	private int currIndex = 0;

	private int bmpW;

	private ImageView cursor;

	private TextView t1, t2, t3;

	String text;
	
	BroadcastReceiver mRefreshBroadcastReceiver;
	
	@Inject
	IDialog dialoger;

	@InjectView(id = R.id.item_wdrw_back, click = "toBack")
	View  item_wdrw_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdrw);
		
		title.setText(getIntent().getStringExtra("title"));
		
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		}
		context = this;
		// true selects the manager's single mode. The child activities follow this host's
		// lifecycle, hence dispatchCreate here with the saved state and dispatchDestroy in
		// onDestroy.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		Intent intent = getIntent();
		// text is kept only when the extra is present and non-empty; otherwise the field stays
		// null.
		if (intent.getStringExtra("text") != null
				&& !intent.getStringExtra("text").equals("")) {
			text = intent.getStringExtra("text");
		}

		initImageView();

		/** 初始化上面的状态变化 */
		initTextView();

		/** 初始化中间内容 */
		initPagerViewer();
		
		initReceiver();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing tells the manager whether the children are being destroyed for good along
		// with the host.
		manager.dispatchDestroy(isFinishing());
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
	
	/**
	 * 绑定控件，特指上面的三个textview
	 */
	private void initTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));

	}

	/**
	 * 初始化中间内容，包括注册监听器，初始化三个点击时的页面
	 */
	private void initPagerViewer() {
		pager = (ViewPager) findViewById(R.id.viewpage);
		
		lists.add(getView("A", new Intent(context,ItemWDRWNo.class)));
		
		lists.add(getView("B", new Intent(context,ItemWDRWDo.class)));
		
		lists.add(getView("C", new Intent(context,ItemWDRWYes.class)));
		
		pager.setAdapter(new MyPagerAdapter(lists));
		
		pager.setCurrentItem(0);
		
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}

	/**
	 * 初始化阴影位置
	 */
	private void initImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);

		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenW = dm.widthPixels;

		// Each header slot is a third of the screen wide, and half of what is left beside the
		// cursor bitmap becomes the margin on each side. For example, a 1080 px screen with bmpW
		// 60 gives (360 - 60) / 2 = 150.
		offset = (screenW / 3 - bmpW) / 2;

		Matrix matrix = new Matrix();

		// The matrix shifts the drawn image rather than the view, so the translations in
		// MyOnPageChangeListener are measured from this resting place.
		matrix.postTranslate(offset, 0);

		cursor.setImageMatrix(matrix);

	}
	
	/**
	 * 
	 * 将activity类转成view，用于viewpager的加载
	 */
	private View getView(String id, Intent intent) {
		// The child activity started under the given id supplies its window's decor view as the
		// page. The ids A, B and C must stay distinct, or two pages would map to one activity.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	/**
	 * 接收修改执行状态的广播
	 */
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("action.task.refreshExecute");  
        intentFilter.addAction("action.task.refreshComplete");
        
        mRefreshBroadcastReceiver = new BroadcastReceiver() {  
            @Override  
            public void onReceive(Context context, Intent intent) {  
                String action = intent.getAction();  
                
                // The lists are looked up on each broadcast through the stored page views, so this
                // depends on lists holding all three pages in order.
                RefreshListView noList = (RefreshListView) lists.get(0).findViewById(R.id.wdrwno_listview); 
                RefreshListView doList = (RefreshListView) lists.get(1).findViewById(R.id.wdrwdo_listview); 
                RefreshListView yesList = (RefreshListView) lists.get(2).findViewById(R.id.wdrwyes_listview); 
                
                // A task moved into execution: the pager shows page 1, and pages 0 and 1 are
                // reloaded because the task leaves one list and joins the other.
                if (action.equals("action.task.refreshExecute")) {  
                	pager.setCurrentItem(1);
                	
                	noList.getNetAdapter().refresh(); 
	                
	                doList.getNetAdapter().refresh(); 
                    
                } else if(action.equals("action.task.refreshComplete")) { 
                	// A task completed: the pager shows page 2, and all three lists are reloaded
                	// because the task may have left either of the first two.
                	pager.setCurrentItem(2);
                	
                	noList.getNetAdapter().refresh(); 
	                
	                doList.getNetAdapter().refresh(); 
	                
	                yesList.getNetAdapter().refresh(); 
                    
                }  
            }  
		};
		
		// Stays registered until onDestroy removes it.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}

	/**
	 * 头标点击监听, 3 个 ViewPage切换
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index that this header label selects.
		 */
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
	 * 页卡切换变化动画，
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between neighbouring cursor positions: a margin on both sides plus the bitmap,
		 * which is one header slot. With offset 150 and bmpW 60 it is 360, so two is 720. The
		 * value is fixed when the listener is constructed, which is why offset must already be
		 * set.
		 */
		int one = offset * 2 + bmpW;

		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// Each case slides from the old page's x (0, one or two) to the new page's x.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					// Page 0 is drawn at x = offset by the image matrix, which still applies under
					// the animation, so page 0 is translation 0 both ways.
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			// Recorded before the animation starts so the next selection slides from this page.
			currIndex = position;
			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

	}
	
	public void toBack() {
		finish();
	}
}
