/*
 * Lets the signed-in user change their password on the server. onCreate loads the most recently
 * created SysUsers row from the local database, and both steps share that row. checkInput compares
 * the MD5 of the typed old password with the hash stored in it. updatePassword sends the account
 * from it and, on success, writes the new hash back to it. A successful change also logs out of
 * the chat session and opens the login screen.
 */
package cn.brivevan.outside.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.application.CmspApplication;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordUpdate extends BaseActivity implements View.OnClickListener {

	@InjectView(id = R.id.password_update_save)
	TextView save;
	@InjectView(id = R.id.password_update_ymm)
	TextView password_update_ymm;
	@InjectView(id = R.id.password_update_xmm)
	TextView password_update_xmm;
	@InjectView(id = R.id.password_update_qrmm)
	TextView password_update_qrmm;
    @InjectView(id = R.id.password_update_back)
    ImageView back;
	
	@Inject
	DhDB db;
	
	/**
	 * Null until onCreate runs. checkInput and updatePassword both dereference it, so they rely on
	 * a user row existing locally.
	 */
	SysUsers user = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_update);
		// The condition " 1 = 1" matches every row, so the ordering alone picks the newest user by
		// createtime.
		user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc");
		save.setOnClickListener(this);
        back.setOnClickListener(this);
	}
	
	/**
	 * Returns true only when every check passes. The checks run in order and stop at the first
	 * failure, so at most one toast is shown. The old password is checked last, and only against
	 * the locally stored MD5 hash, not against the server.
	 */
	public boolean checkInput(String oldPassword, String newPassword, String confirmPassword) {
		boolean valid = true;
		if(newPassword.equals("")) {
			Toast.makeText(this, "请新密码", Toast.LENGTH_SHORT).show();
			valid = false;
		} else if(confirmPassword.equals("")) {
			Toast.makeText(this, "请输入确认新密码", Toast.LENGTH_SHORT).show();
			valid = false;
		} else if(!newPassword.equals(confirmPassword)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			valid = false;
		} else if(!StringUtils.MD5(oldPassword).equals(user.password)) {
			Toast.makeText(this, "原密码不正确", Toast.LENGTH_SHORT).show();
			valid = false;
		}
		return valid;
	}
	
	public void updatePassword(String newPassword, String confirmPassword) {
		DhNet net = new DhNet(AppUtils.getUrl("loginuser_client_updatePassword"));
		if (!AppUtils.checkNetWorkStatus(this)) {
			Toast.makeText(this, "网络不可用！", Toast.LENGTH_SHORT).show();
			return;
		}
		net.addParam("password", newPassword);
		net.addParam("account", user.getAccount());
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONObject dataJson = new JSONObject(response.plain());
					if(dataJson.getBoolean("success")) {
						// The stored hash is computed from the password echoed in the reply, not
						// from the typed value, so the local row follows what the server reports.
						user.setPassword(StringUtils.MD5(dataJson.getString("password")));
						db.update(user);
						// 密码修改成功后退出环信
						CmspApplication.getInstance().logout(new EMCallBack() {
							
							@Override
							public void onSuccess() {
								System.out.println("退出成功=====================");
								EMChat.getInstance().setAutoLogin(false);
							}
							
							@Override
							public void onProgress(int progress, String status) {
								
							}
							
							@Override
							public void onError(int code, String message) {
								
							}
						});
						// The toast and the jump to Login run without waiting for the logout
						// callback. Auto-login is turned off only when that callback reports
						// success.
						Toast.makeText(PasswordUpdate.this, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(PasswordUpdate.this, Login.class));
					} else {
						Toast.makeText(PasswordUpdate.this, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		net.doPostInDialog(netTask);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_update_save:
			// The old password is not trimmed, while the new and confirmation values are, so
			// surrounding spaces matter only in the old one.
			String oldPassword = password_update_ymm.getText().toString();
			String newPassword = password_update_xmm.getText().toString().trim();
			String confirmPassword = password_update_qrmm.getText().toString().trim();
			if(checkInput(oldPassword, newPassword, confirmPassword)) {
				updatePassword(newPassword, confirmPassword);
			}
			break;
        case R.id.password_update_back:
            finish();
            break;
		default:
			break;
		}
	}
	
}
