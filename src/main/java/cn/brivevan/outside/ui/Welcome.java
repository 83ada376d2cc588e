/*
 * Launch screen that shows a four-page guide the first time a given app version runs, and a
 * fade-in splash otherwise. The stored version is compared with GlobalVar.APP_VERSION to pick the
 * path. Both paths end in redirectTo(), which saves the current version so the guide is skipped
 * next time, then opens the home screen if a user row exists or the login screen if not.
 */
package cn.brivevan.outside.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RadioGroup;

import cn.brivevan.outside.adapter.BasePagerAdapter;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.listener.RadioCheckedChangeListener;
import cn.brivevan.outside.listener.RadioPageChangeListener;
import cn.brivevan.outside.util.GlobalVar;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 
 *开机画面/引导页
 */
public class Welcome extends BaseActivity {
	@Inject
	IDialog dialoger;
	@InjectView(id = R.id.viewpager)
	ViewPager viewPager;
	@InjectView(id = R.id.view_radiogroup)
	RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断当前版本号 是否 是首次创建
		if(GlobalVar.APP_VERSION.equals(QueryCacheDB.getVersion())){
			normalOpen();//正常开机
		}else{
			firstOpen();//首次开机
		}
	}
	//首次开机引导页
	private void firstOpen() {
		// The pager and radio group are injected from first_welcome, so this layout must be set
		// before they are used below.
		setContentView(R.layout.first_welcome);
		final LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.first_welcome_1, null);
		View view2 = inflater.inflate(R.layout.first_welcome_2, null);
		View view3 = inflater.inflate(R.layout.first_welcome_3, null);
		View view4 = inflater.inflate(R.layout.first_welcome_4, null);
		// Only the last guide page has the button that leaves the guide.
		View useButton = view4.findViewById(R.id.welcome_use);
		useButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				redirectTo();
			}
		});

		List<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		// The four pages are shown in list order.
		viewPager.setAdapter(new BasePagerAdapter(views));
		// The two listeners keep the pager and the radio group in step: swiping checks the
		// matching radio button, and checking a radio button moves the pager.
		viewPager.setOnPageChangeListener(new RadioPageChangeListener(
				radioGroup));
		radioGroup.setOnCheckedChangeListener(new RadioCheckedChangeListener(
				viewPager));
	}

	private void normalOpen() {
		View view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		// The splash fades from 30% to full opacity over 3000 ms, and the end of the animation
		// triggers the redirect.
		AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
		fadeIn.setDuration(3000);
		view.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
			    redirectTo();
			}
		});
	}

	public void redirectTo() {
		//update app version
		QueryCacheDB.setVersion(GlobalVar.APP_VERSION);
		DhDB db = IocContainer.getShare().get(DhDB.class);
		// Any stored user row, the newest by createtime, counts as a logged-in session.
		SysUsers user = db.queryFrist(SysUsers.class," 1 = 1 order by createtime desc ");
		//当前是否存在用户登录
		if(user != null){
			startHome();
		}else{
			startLogin();
		}
	}
	
	private void startHome() {
		Intent intent = new Intent();
		// The home screen receives flag "2" when it is opened from here.
		intent.putExtra("flag", "2");
		intent.setClass(Welcome.this, MainFaceActivity.class);
        startActivity(intent);
        finish();
	}
	
	private void startLogin() {
		Intent intent = new Intent();
		// Login opens with an empty user name and password.
		intent.putExtra("username", "");
		intent.putExtra("ps", "");
		intent.setClass(Welcome.this, Login.class);
        startActivity(intent);
        finish();
	}
	
}
