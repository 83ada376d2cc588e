package cn.brivevan.outside.ui.trajectory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * Picks the start and end of the track to list, shown from the caller's start and end; the result
 * carries them as sTime and eTime.
 */
public class TrajectoryTimeSelectActivity extends BaseActivity{

	@InjectView(id = R.id.trajectory_detail_time)
	TextView startView;

	@InjectView(id = R.id.trajectory_detail_etime)
	TextView endView;

	@InjectView(click = "toChoose", id = R.id.trajectory_detial_choosetime)
	View chooseBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trajectory_time_activity);
		startView.setText(getIntent().getStringExtra("start"));
		endView.setText(getIntent().getStringExtra("end"));
	}

	public void toChoose() {
		setResult(RESULT_OK, new Intent().putExtra("sTime", startView.getText().toString())
				.putExtra("eTime", endView.getText().toString()));
		finish();
	}
}
