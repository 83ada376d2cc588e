package cn.brivevan.outside.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.brivevan.outside.util.AppUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * About page: the app and its version.
 */
public class About extends BaseActivity {

	@InjectView(id = R.id.about_back, click = "finish")
	View backBtn;
	@InjectView(id = R.id.about_version_number)
	TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// A versionName of "1.2" shows "版本号：V1.2".
		version.setText("版本号：V" + AppUtils.getVersionName(this));
	}
}
