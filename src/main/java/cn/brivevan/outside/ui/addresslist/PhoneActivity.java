package cn.brivevan.outside.ui.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * Shows the mobile and landline numbers passed as the "p" and "t" extras.
 */
public class PhoneActivity extends BaseActivity  {
	
	@InjectView(id=R.id.phone_phone)
	TextView phone;
	@InjectView(id=R.id.phone_telphone)
	TextView telphone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_activity);
		Intent intent=getIntent();
		phone.setText(intent.getStringExtra("p"));
		// The "t" extra must be present; a missing one throws here, and the literal text "null"
		// leaves the landline field unchanged.
		if (!intent.getStringExtra("t").equals("null")) {
			telphone.setText(intent.getStringExtra("t"));
		}
	}
}
