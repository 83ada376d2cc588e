/*
 * Logs a user in: it posts the entered account and password with the device id, stores the
 * returned user record and, unless a chat session already exists, logs into the chat service as
 * well. Results are routed through loginHandler, which shows a toast and, on success, opens either
 * the main screen or the supervisor setup screen depending on the stored user's falgs value.
 * Stored-user access always takes the newest SysUsers row by createtime, and clearUserInfo plus
 * save keep that row current. A forgotten-password dialog leads to RetrievePassword.
 */
package cn.brivevan.outside.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.brivevan.outside.application.CmspApplication;
import cn.brivevan.outside.bean.Code;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.GlobalVar;
import cn.brivevan.outside.util.StringUtils;
import cn.brivevan.outside.util.chat.DemoHXSDKHelper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements android.view.View.OnClickListener{
	@InjectView(id = R.id.account)
	EditText account;
	@InjectView(id = R.id.password)
	EditText password;
	@InjectView(click="toLogin",id = R.id.button_login)
	View loginBtn;
	String login_username;
	String login_password;
	Code login;
	/**
	 * Set only when the chat helper reports an existing login at the time of a successful
	 * response.
	 */
	private boolean autoLogin = false;
	/**
	 * Kept as a field so the handler's failure case can read "msg" from the most recent response;
	 * it starts as an empty object.
	 */
	private JSONObject dataJson= new JSONObject();
	@Inject
	DhDB db;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		Intent intent = getIntent();
		// Prefills the fields from the "username" and "ps" extras; absent extras give null, which
		// shows as empty text.
		String ps=intent.getStringExtra("ps");
		String accounts=intent.getStringExtra("username");
		SysUsers users = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		account.setText(accounts);
		password.setText(ps);
	}
	public void toLogin(View v) {
		String login_username = account.getText().toString();
		String login_password = password.getText().toString();
		
		// 获取手机的IMEI号码
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyMgr.getSubscriberId(); // 获取手机的IMSI号码
		// The device id is sent to the server as the IMEI parameter.
		String imei = mTelephonyMgr.getDeviceId(); // 获取手机的IMEI号码
		// Both fields must be non-empty; otherwise only a centered toast is shown and nothing is
		// sent.
		if (!StringUtils.isEmpty(login_username)&& !StringUtils.isEmpty(login_password)) {
		try {
			DhNet net =new DhNet(AppUtils.getUrl("loginuser_client_Ctrl"));
			net.addParam("account", account.getText().toString());
			net.addParam("password", password.getText().toString());
			net.addParam("IMEI",imei);
			// Checked after the request is built but before sending; on no network the handler
			// reports it and the method returns.
			if(!AppUtils.checkNetWorkStatus(this)){
				loginHandler.sendEmptyMessage(GlobalVar.NETWORK_BAD);
				return;
			}
			NetTask netTask=new NetTask(this) {
				// Request failures are reported to the handler as an exception before the default
				// error handling runs.
				public void onErray(Response e) {
					loginHandler.sendEmptyMessage(GlobalVar.MSG_EXCEPTION);
					super.onErray(e);
				}
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						dataJson = new JSONObject(response.plain());
						System.out.println("开始----成功----"+dataJson);
						if (dataJson.getBoolean("success")) {
							// The response's password is replaced by an MD5 hash of the typed
							// password before the SysUsers record is built from it.
							dataJson.put("password", StringUtils.MD5(password.getText().toString()));
							SysUsers user=new SysUsers(dataJson);
							// Deleting the newest stored user before saving replaces that row
							// rather than adding beside it.
							clearUserInfo();
							db.save(user);
							// Success is posted before the chat login starts, so navigation does
							// not wait for the chat callback.
							loginHandler.sendEmptyMessage(GlobalVar.MSG_SUCCESS);
							if(DemoHXSDKHelper.getInstance().isLogined()){
								autoLogin = true;
							}else{
								// Rereads the newest stored user to get the account and password
								// used for the chat login.
								final SysUsers users = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
								final String  chatPassword = users.password;
								EMChatManager.getInstance().login(users.getAccount(),chatPassword,new EMCallBack() {//回调
									@Override
									public void onSuccess() {
										CmspApplication.getInstance().setUserName(users.getAccount());
										CmspApplication.getInstance().setPassword(chatPassword);

										// The success callback may not run on the main thread, so
										// group and conversation loading is posted to it.
										runOnUiThread(new Runnable() {
											public void run() {
												EMGroupManager.getInstance().loadAllGroups();
												EMChatManager.getInstance().loadAllConversations();
												try {
													EMGroupManager.getInstance().getGroupsFromServer();
												} catch (EaseMobException e) {
													e.printStackTrace();
												}
												System.out.println("登录成功");
												
											}
										});
									}
									@Override
									public void onProgress(int progress, String status) {
									}

									@Override
									public void onError(int code, String message) {
										System.out.println("登陆失败");
									}
								});
							}
						} else {
							loginHandler.sendEmptyMessage(GlobalVar.MSG_FAIL);
						}
					} catch (Exception e) {
						loginHandler.sendEmptyMessage(GlobalVar.MSG_EXCEPTION);
						e.printStackTrace();
					}
				}
			};
			net.doPostInDialog(netTask);
		} catch (Exception e) {
			loginHandler.sendEmptyMessage(GlobalVar.MSG_EXCEPTION);
			e.printStackTrace();
		}
		}else{
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.app_login_emptymsg), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	/**
	 * Case 1 navigates, case 0 shows the server's message, cases 4 and 2 show fixed error toasts;
	 * any other value is ignored.
	 */
	public Handler loginHandler = new Handler() {
		@SuppressLint("NewApi") public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case 1://成功
				Toast.makeText(getApplicationContext(), "登陆成功.", Toast.LENGTH_LONG).show();
				intent = new  Intent();
				SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
				 // A falgs value other than "0" opens MainFaceActivity with flag "1"; "0" opens
				 // SetSupervisor with falg 2.
				 if(!user.falgs.equals("0")){
					 intent.putExtra("flag", "1");
					 intent.setClass(Login.this, MainFaceActivity.class);
				 }else{
					 intent.setClass(Login.this, SetSupervisor.class);
					 intent.putExtra("falg",2);
				 }
				startActivity(intent);
				finish();
				break;
			case 0://失败
				try {
					// Reads "msg" from the last response; if it is absent, the JSONException posts
					// an exception message that shows the server-error toast.
					Toast toast = Toast.makeText(getApplicationContext(), dataJson.getString("msg"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} catch (JSONException e) {
					loginHandler.sendEmptyMessage(GlobalVar.MSG_EXCEPTION);
					e.printStackTrace();
				}
				break;
			case 4://异常
				Toast.makeText(getApplicationContext(), "服务器端网络异常，请稍后再试！", Toast.LENGTH_LONG).show();
				break;
			case 2://网络状态为不可用
				Toast.makeText(getApplicationContext(), "网络连接异常，请检查网络！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * Static so it can run without an instance; it fetches DhDB from the shared IocContainer and
	 * deletes only the newest user row, printing any exception.
	 */
	public static void clearUserInfo(){
		try {
			DhDB db=IocContainer.getShare().get(DhDB.class);
			SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
			db.delete(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		Button resetPasswordButton = (Button) findViewById(R.id.reset_password);
		resetPasswordButton.setOnClickListener(this);
	}
 
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reset_password:
			// The positive button opens RetrievePassword; the negative button only closes the
			// dialog.
			new AlertDialog.Builder(this)
			.setTitle("忘记密码")
			.setMessage("密码忘记了怎么办？别急，可以试着重置！")
			.setPositiveButton("重置密码", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Login.this,RetrievePassword.class);
					startActivity(intent);
				}
				
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
			break;
		default:
			break;
		}
		
	}
}
