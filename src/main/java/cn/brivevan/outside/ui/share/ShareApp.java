/*
 * Entry screen for sharing the app: its back button closes it, and its SMS option opens
 * ShareWithSms with the extra "falg" set to 0.
 */
package cn.brivevan.outside.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.brivevan.outside.ui.R;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class ShareApp extends BaseActivity {
	@InjectView(id = R.id.back,click="toBack")
	private View backBtn;
	@InjectView(id = R.id.sms,click="toSms")
	private LinearLayout smsBtn;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_app);
	}
	
	/**
	 * Bound by name through the click attribute on R.id.sms, so this method name and that string
	 * must change together.
	 */
	public void toSms(){
		Intent intent = new Intent(this, ShareWithSms.class);
		intent.putExtra("falg", 0);
		startActivity(intent);
	}
	
	public void toBack(){
		this.finish();
	}
}
