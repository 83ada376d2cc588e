/*
 * Menu of application types. onCreate sets the title from the title extra, looks up five entries
 * and registers this activity as their click listener. onClick then opens ItemJBSQ, ItemQJSQ,
 * ItemTXSQ, ItemWCSQ or ItemCCSQ, depending on the id of the tapped entry.
 */
package cn.brivevan.outside.ui.wdsq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 
 * @Description: 我的申请
 */
public class ItemWDSQ extends BaseActivity implements View.OnClickListener {
	
	@InjectView(id = R.id.item_apply_title)
	TextView title;
	private LinearLayout wdsq_jbsq;
	//请假申请
	private LinearLayout wdsq_qjsq;
	//调休申请
	private LinearLayout wdsq_txsq;
	//外出申请
	private LinearLayout wdsq_wcsq;
	//出差申请
	private LinearLayout wdsq_ccsq;
	//返回
	@InjectView(id = R.id.item_wdsq_back, click = "toBack")
	View item_wdsq_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdsq);
		// A missing title extra gives null, which setText shows as empty text.
		title.setText(getIntent().getStringExtra("title"));
		wdsq_jbsq = (LinearLayout) findViewById(R.id.wdsq_jbsq);
		wdsq_qjsq = (LinearLayout) findViewById(R.id.wdsq_qjsq);
		wdsq_txsq = (LinearLayout) findViewById(R.id.wdsq_txsq);
		wdsq_wcsq = (LinearLayout) findViewById(R.id.wdsq_wcsq);
		wdsq_ccsq = (LinearLayout) findViewById(R.id.wdsq_ccsq);
		// All five entries share this activity as their listener, so onClick has to tell them
		// apart by view id.
		wdsq_jbsq.setOnClickListener(this);
		wdsq_qjsq.setOnClickListener(this);
		wdsq_txsq.setOnClickListener(this);
		wdsq_wcsq.setOnClickListener(this);
		wdsq_ccsq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view id other than the five entries falls through to default and does nothing. Each
		// case starts a new activity and leaves this menu on the stack.
		switch(v.getId()){
		case R.id.wdsq_jbsq:
			Intent intent = new Intent(this, ItemJBSQ.class);
			startActivity(intent);
			break;
		case R.id.wdsq_qjsq:
			Intent intentqj = new Intent(this, ItemQJSQ.class);
			startActivity(intentqj);
			break;
		case R.id.wdsq_txsq:
			Intent intenttx = new Intent(this, ItemTXSQ.class);
			startActivity(intenttx);
			break;
		case R.id.wdsq_wcsq:
			Intent intentwc = new Intent(this, ItemWCSQ.class);
			startActivity(intentwc);
			break;
		case R.id.wdsq_ccsq:
			Intent cc = new Intent(this, ItemCCSQ.class);
			startActivity(cc);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 返回按钮响应事件
	 */
	public void toBack() {
		// Bound by name through the click attribute on item_wdsq_back, so renaming it breaks the
		// back button.
		finish();
	}
   
}
