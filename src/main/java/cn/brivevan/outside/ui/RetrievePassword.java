/*
 * Asks the server to reset the password for the phone number and account typed on the screen. The
 * reset button reads both fields at click time and posts them. It then shows the server's msg text
 * as a toast, or a generic error toast when the reply is not JSON with a msg key.
 */
package cn.brivevan.outside.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

import cn.brivevan.outside.util.AppUtils;

public class RetrievePassword extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.retrieve_password_back)
	ImageView retrieve_password_back;
	@InjectView(id = R.id.retrieve_password_zhmm)
	Button retrieve_password_zhmm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password);
		retrieve_password_back.setOnClickListener(this);
		retrieve_password_zhmm.setOnClickListener(this);
	}
	
	public void resetPassword() {
		DhNet net = new DhNet(AppUtils.getUrl("reset_password_client_resetPassword"));
		// Both fields are read untrimmed and sent exactly as typed, including when they are empty.
		String phone = ((EditText)findViewById(R.id.retrieve_password_zcsj)).getText().toString();
		String account = ((EditText)findViewById(R.id.retrieve_password_yhm)).getText().toString();
		net.addParam("phone", phone);
		net.addParam("account", account);
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					final JSONObject data = new JSONObject(response.plain());
					Toast.makeText(RetrievePassword.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// Covers replies that cannot be parsed as JSON and replies that lack a msg
					// key.
					Toast.makeText(RetrievePassword.this, "系统错误", Toast.LENGTH_SHORT).show();
				}
			}
		};
		net.doPostInDialog(netTask);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrieve_password_back:
			finish();
			break;
		case R.id.retrieve_password_zhmm:
			resetPassword();
			break;
		default:
			break;
		}
	}

}
