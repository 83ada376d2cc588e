/*
 * Stand-in for the zbar QR scanner screen (com.zbar.lib.CaptureActivity), started by MainFragment's
 * menu: scanning needs a camera, and there is none here, so the screen says so.
 */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setText("这里没有可用的摄像头，无法扫码");
		setContentView(text);
	}
}
