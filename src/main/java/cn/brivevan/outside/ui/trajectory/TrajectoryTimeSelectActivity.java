package cn.brivevan.outside.ui.trajectory;

import android.os.Bundle;

import cn.brivevan.outside.ui.R;

import net.duohuo.dhroid.activity.BaseActivity;

/**
 * This screen only shows its layout. Callers expect a result carrying sTime and eTime.
 */
public class TrajectoryTimeSelectActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trajectory_time_activity);
	}
}
