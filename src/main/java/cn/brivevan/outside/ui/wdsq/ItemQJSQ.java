/*
 * Lets the user fill in and send a leave request, then moves on to the leave history list. It
 * works like the overtime screen, but it uses the leave type code list and the leave_Add endpoint.
 * It also checks the form in a different order: daystime first, then checkData, which checks the
 * type as well, then the network. When the server replies with flag 1, showDialog clears the form
 * and opens ItemQJSQHistroy.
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

public class ItemQJSQ extends BaseActivity {
	@Inject
	DhDB db;
	@InjectView(click="toBack", id = R.id.item_qj_back)
	View backBtn;
	@InjectView(click="toHistory", id = R.id.item_qjsq_history)
	View historyBtn;
	@InjectView(id = R.id.qjsq_start_time)
	TextView startTime;
	@InjectView(id = R.id.qjsq_end_time)
	TextView endTime;
	@InjectView(id = R.id.qjsq_reason)
	EditText reason;
	@InjectView(click="toSubmit", id = R.id.qjsq_submit)
	View submitBtn;
	@Inject
	IDialog dialoger;
	@InjectView(id = R.id.collect_send)
	TextView mSelect;
	/**
	 * Id of the chosen leave type. 0 means none is chosen, and checkData refuses it.
	 */
	private int selectId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_qjsq);
		loadData();
	}
	/**
	 * As on the overtime screen, the type picker is clickable even if the network was down when
	 * the screen was created; a type has to be chosen before a submit.
	 */
	private void loadData(){
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		}
			mSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ItemQJSQ.this, CommonSelectActivity.class);
					intent.putExtra("FIELD","OUTSIDE_APPLY_LEAVE_TYPE"); //请假类型
					intent.putExtra("url", "leave_getCode");
					intent.putExtra("selectName", mSelect.getText());
					startActivityForResult(intent, 0);
					
				}
			});
	}
	/**
	 * Request code 0 is the type picker. A missing "id" extra leaves selectId as 0, which checkData
	 * refuses as no type.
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
	 * Returns false and shows the alert only when the end time is not strictly after the start
	 * time. A label that does not parse, such as the placeholder, is only logged, and the method
	 * returns true.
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
	public void toSubmit(){
		// daystime runs before checkData here. For example, if the start still shows the
		// placeholder, parsing fails and daystime returns true. checkData then reports the missing
		// start time, so the placeholder never reaches the server.
		if(daystime()){
			if(checkData()){
				if (!AppUtils.checkNetWorkStatus(this)) {
					dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
				}else{
					DhNet network = new DhNet(AppUtils.getUrl("leave_Add"));
					// The submitter is the most recently created SysUsers row, as on the overtime
					// screen.
					SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
					network.addParam("CREATEUSER", user.getUserid());
					network.addParam("STARTTIME", startTime.getText());
					network.addParam("ENDTIME", endTime.getText());
					network.addParam("TYPE", selectId);
					network.addParam("REASON", reason.getText());
					network.addParam("CREATEUSERNAME", user.getUsername());
					NetTask netTask = new NetTask(this) {
						@Override
						public void doInUI(Response response, Integer transfer) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response.plain());
								int flag = jsonObject.getInt("flag");
								if(flag==1){ //判断提交状态
									dialoger.showToastLong(ItemQJSQ.this, "提交数据成功");
									showDialog();
								}else{
									dialoger.showToastLong(ItemQJSQ.this, "提交数据失败");
								}
							} catch (Exception e) {
								dialoger.showToastLong(ItemQJSQ.this, "提交数据失败！");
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
	 * Checks the start time, the end time, the reason and the type in that order. Only the first
	 * failure is reported, so a form missing both the reason and the type shows only the reason
	 * toast.
	 */
	private boolean checkData(){
		boolean ok = false;
		
		if(startTime.getText().equals("选择时间")){
			dialoger.showToastLong(this, "开始时间不能为空");
		}else if(endTime.getText().equals("选择时间")){
			dialoger.showToastLong(this, "结束时间不能为空");
		}else if(reason.getText().toString().equals("")){
			dialoger.showToastLong(this, "请假原因不能为空");
		}else if(selectId == 0){
			dialoger.showToastLong(this, "请假类型不能为空");
		}else{
			ok = true;
		}
		return ok;
	}
	private void clearData(){
		startTime.setText("选择时间");
		endTime.setText("选择时间");
		reason.setText("");
		mSelect.setText("请选择");
		selectId = 0;
	}
	/**
	 * After clearing the form, type included, it goes to the leave history list.
	 */
	private void showDialog(){
		Toast toast = Toast.makeText(getApplicationContext(), "请假申请提交成功！" ,Toast.LENGTH_LONG);
		toast.show();
		clearData();
		Intent intent = new Intent(this, ItemQJSQHistroy.class);
		startActivity(intent);
	}
	public void toBack(){
		this.finish();
	}
	/**
	 * Opens the leave history list without touching the form.
	 */
	public void toHistory(){
		Intent intent = new Intent(this, ItemQJSQHistroy.class);
		startActivity(intent);
	}
}
