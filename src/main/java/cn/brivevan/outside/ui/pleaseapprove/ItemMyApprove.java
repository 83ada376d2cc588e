/*
 * Menu screen that takes its title from the caller's title extra and opens one of five request
 * screens depending on which row is tapped. onCreate looks up the five row layouts and registers
 * this activity as their shared click listener. onClick then picks the target screen by view id.
 */
package cn.brivevan.outside.ui.pleaseapprove;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 我的申请页面
 */
public class ItemMyApprove extends BaseActivity implements View.OnClickListener {
	@InjectView(click = "toBack", id = R.id.item_pleaseapprove_back)
	View item_wdsq_back;
	@InjectView(id = R.id.item_my_approve_title)
	TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_myapprove);
		
		// The caller sets the heading through the title extra.
		title.setText(getIntent().getStringExtra("title"));
		// These lookups must follow setContentView, since the rows exist only after the layout is
		// inflated.
		wdsq_jbsq = (LinearLayout) findViewById(R.id.pleaseapprove_overtime);
		wdsq_qjsq = (LinearLayout) findViewById(R.id.pleaseapprove_daysoff);
		wdsq_txsq = (LinearLayout) findViewById(R.id.pleaseapprove_workoff);
		wdsq_wcsq = (LinearLayout) findViewById(R.id.pleaseapprove_goout);
		wdsq_ccsq = (LinearLayout) findViewById(R.id.pleaseapprove_travel);
		wdsq_jbsq.setOnClickListener(this);
		wdsq_qjsq.setOnClickListener(this);
		wdsq_txsq.setOnClickListener(this);
		wdsq_wcsq.setOnClickListener(this);
		wdsq_ccsq.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		Intent intentqj = null;
		Intent intenttx = null;
		Intent intentwc=null;
		Intent cc = null;
		// Each case starts one activity; the 请假申请 row opens ItemDaysOff, whose row taps lead on to
		// ItemDaysOffDetail. Ids not listed do nothing.
		switch (v.getId()) {
		case R.id.pleaseapprove_overtime:
			intent = new Intent(this, ItemOverTime.class);
			startActivity(intent);
			break;
		case R.id.pleaseapprove_daysoff:
			intentqj = new Intent(this, ItemDaysOff.class);
			startActivity(intentqj);
			break;
		case R.id.pleaseapprove_workoff:
			intenttx = new Intent(this, ItemWorkOff.class);
			startActivity(intenttx);
			break;
		case R.id.pleaseapprove_goout:
			intentwc = new Intent(this, ItemWorkOut.class);
			startActivity(intentwc);
			break;
		case R.id.pleaseapprove_travel:
			cc = new Intent(this, ItemTravel.class);
			startActivity(cc);
			break;
		default:
			break;
		}

	}
	private LinearLayout wdsq_jbsq; // 加班申请
	private LinearLayout wdsq_qjsq; // 请假申请
	private LinearLayout wdsq_txsq; // 调休申请
	private LinearLayout wdsq_wcsq; // 外出申请
	private LinearLayout wdsq_ccsq; // 出差申请

	/**
	 * Bound by name through the back view's click attribute; closes this menu.
	 */
	public void toBack() {
		finish();
	}
}
