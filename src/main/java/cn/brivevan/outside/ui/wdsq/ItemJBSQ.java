/*
 * Lets the user fill in and send an overtime request, then moves on to the overtime history list.
 * The form holds two time labels, a reason field and a type label. The type is picked in
 * CommonSelectActivity, and its id comes back through onActivityResult into selectId. toSubmit
 * runs checkData, the network check, daystime and the type check in that order. It then posts the
 * form together with the newest stored SysUsers row. When the server replies with flag 1,
 * showDialog clears the form with clearData and opens ItemJBSQHistroy.
 */
package cn.brivevan.outside.ui.wdsq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.CommonSelectActivity;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public class ItemJBSQ extends BaseActivity {
	@Inject
	DhDB db;
	@InjectView(click = "toBack", id = R.id.item_jb_back)
	View backBtn;
	@InjectView(click = "toHistory", id = R.id.item_jb_history)
	View historyBtn;
	@InjectView(id = R.id.start_jb_tiem)
	TextView startTime;
	@InjectView(id = R.id.end_jb_tiem)
	TextView endTime;
	@InjectView(id = R.id.jb_why)
	EditText why;
	@InjectView(click = "toSubmit", id = R.id.jb_submit)
	View submitBtn;
	@Inject
	IDialog dialoger;
	/**
	 * 选择加班时间类型
	 */
	@InjectView(id = R.id.collect_send)
	TextView mSelect;
	/**
	 * Id of the chosen overtime type. 0 means none is chosen: it starts at 0, clearData sets it
	 * back to 0, and toSubmit refuses to send while it is 0.
	 */
	private int selectId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_jbsq);
		loadData();
	}
	/**
	 * The type picker is wired up even when the network is down at creation time, so a type can
	 * still be chosen once it is back.
	 */
	private void loadData(){
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		}
			mSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent intent = new Intent(ItemJBSQ.this, CommonSelectActivity.class);
						// The FIELD and url extras tell the picker which code list and which
						// endpoint key to use. selectName passes the label currently shown, so a
						// second pick starts from the current choice.
						intent.putExtra("FIELD", "OUTSIDE_APPLY_OVERTIME_TYPE"); //加班类型
						intent.putExtra("url", "outside_customer_client_getCode");
						intent.putExtra("selectName", mSelect.getText());
						startActivityForResult(intent, 0);
					
					
				}
			});
	}
	/**
	 * Request code 0 is the type picker. The "id" extra falls back to 0 when it is missing, which
	 * toSubmit refuses as no type, as it does when no type was ever chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (intent != null) {
			switch (requestCode) {
			case 0:
				selectId = intent.getIntExtra("id", 0);
				String name = intent.getStringExtra("text");
				mSelect.setText(name);
				break;
			}
		}
	}
	/**
	 * Parses both labels with the minute-precision pattern. It shows the alert and returns false
	 * only when the end is not strictly after the start, so equal start and end times are refused.
	 * If either label does not parse, for example when it still shows the placeholder, the
	 * exception is only logged and the method returns true.
	 */
	private boolean daystime(){
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
		String starttime = startTime.getText().toString();
		String endtime = endTime.getText().toString();
		Calendar c1 = Calendar.getInstance();    
	    Calendar c2 = Calendar.getInstance();   
	    try {    
	        c1.setTime(sdf.parse(starttime));    
	        c2.setTime(sdf.parse(endtime));   
	        Boolean isBefore = c1.before(c2);
	        if(!isBefore){
	        	new AlertDialog.Builder(this)
	    		.setTitle("提示")
	    		.setMessage("结束时间小于开始时间，请重新选择")
	    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    			
	    				@Override
		    			public void onClick(DialogInterface dialog, int which) {
		    				
		    			}
		    		}).show();
	        	return false;
	        }
		}catch (ParseException e) {    
	        e.printStackTrace();    
	    }
		return true;
	}
	   //判断开始时间结束时间
	public void toSubmit(){
		if(checkData()){
			if (!AppUtils.checkNetWorkStatus(this)) {
				dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			}else{
				if(daystime()){
				if(selectId == 0){
					dialoger.showToastLong(this, "加班类型不能为空");
					return;
				}
				DhNet network = new DhNet(AppUtils.getUrl("overtime_Add"));
				// The submitting user is the most recently created row in the local SysUsers
				// table. Its id and name go out as CREATEUSER and CREATEUSERNAME.
				SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
				network.addParam("CREATEUSER", user.getUserid());
				network.addParam("STARTTIME", startTime.getText());
				network.addParam("ENDTIME", endTime.getText());
				network.addParam("TYPE", selectId);
				network.addParam("REASON", why.getText());
				network.addParam("CREATEUSERNAME", user.getUsername());
				// Runs with the server reply. Only a JSON body whose "flag" is 1 counts as
				// success. Any other flag, a body that is not JSON, or a missing "flag" key ends
				// in a failure toast.
				NetTask netTask = new NetTask(this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response.plain());
							int flag = jsonObject.getInt("flag");
							if(flag==1){ //判断提交状态
								// The time labels still hold the values that were just sent, so
								// this re-check sees the same pair that passed before the post.
								if(daystime()){
									dialoger.showToastLong(ItemJBSQ.this, "提交数据成功");
									showDialog();
								}
								
							}else{
								dialoger.showToastLong(ItemJBSQ.this, "提交数据失败");
							}
						} catch (Exception e) {
							dialoger.showToastLong(ItemJBSQ.this, "提交数据失败！");
							e.printStackTrace();
						}
						
					}
					
				};
				network.doPostInDialog(netTask);
			   }
			}
		}
		
	}
	/**
	 * Checks the start time, the end time and the reason in that order. Only the first missing one
	 * is reported, with one toast. The time labels are compared against the same placeholder that
	 * clearData writes back. The type is not checked here; toSubmit checks it after daystime.
	 */
	private boolean checkData(){
		boolean ok = false;
		
		if(startTime.getText().equals("选择时间")){
			dialoger.showToastLong(this, "开始时间不能为空");
		}else if(endTime.getText().equals("选择时间")){
			dialoger.showToastLong(this, "结束时间不能为空");
		}else if(why.getText().toString().equals("")){
			dialoger.showToastLong(this, "加班原因不能为空");
		}else{
			ok = true;
		}
		return ok;
	}
	/**
	 * Resets the fields to the same placeholders that checkData tests for, and the type id to
	 * none.
	 */
	private void clearData(){
		startTime.setText("选择时间");
		endTime.setText("选择时间");
		why.setText("");
		mSelect.setText("请选择");
		selectId = 0;
	}
	/**
	 * daystime runs a third time on the unchanged labels before the success toast. Only after that
	 * is the form cleared and the history list opened.
	 */
	private void showDialog(){
		if(daystime()){
		Toast toast = Toast.makeText(getApplicationContext(), "加班申请提交成功！" ,Toast.LENGTH_LONG);
		toast.show();
		clearData();
		Intent intent = new Intent(this, ItemJBSQHistroy.class);
		startActivity(intent);
		}
	}
	public void toBack(){
		this.finish();
	}
	/**
	 * Opens the overtime history list without submitting or clearing anything.
	 */
	public void toHistory(){
		Intent intent = new Intent(this, ItemJBSQHistroy.class);
		startActivity(intent);
	}
}
