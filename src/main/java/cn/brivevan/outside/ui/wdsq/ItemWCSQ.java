/*
 * Outing-application form. The user enters start and end times, a place and a reason, and
 * submitting posts them, together with the most recently created stored user, to the off_Add
 * endpoint. toSubmit gates the request in a fixed order: daystime checks the time order, checkData
 * checks for empty fields, and then the network status is checked. On a success flag the form is
 * reset to its placeholder values and the history list opens. toBack only closes this screen, and
 * toHistory only opens the history list.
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

/**
 * @Description: 外出申请
 */
public class ItemWCSQ extends BaseActivity {

	@InjectView(id = R.id.wcsq_start_time)
	TextView startTime;

	@InjectView(id = R.id.wcsq_end_time)
	TextView endTime;

	@InjectView(id = R.id.wcsq_place)
	EditText place;

	@InjectView(id = R.id.wcsq_reason)
	EditText reason;

	// 提交数据
	@InjectView(click = "toSubmit", id = R.id.wcsq_submit)
	View submitBtn;

	@Inject
	DhDB db;

	@Inject
	IDialog dialoger;
    //返回
    @InjectView(id = R.id.item_wcsq_back, click = "toBack")
    View backBtn;
    // 申请记录
    @InjectView(id = R.id.item_wcsq_history, click = "toHistory")
    View historyBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wcsq);
	}

	/**
	 * 提交数据
	 */
	public void toSubmit() {
		if(daystime())
		{
			if(checkData())
			{
				if (!AppUtils.checkNetWorkStatus(this)) {//检查网络状态
	    			dialoger.showToastLong(this,this.getResources().getString(R.string.app_network_bad));
	    		}else
	    		{
	    	    	
	    	    	// Takes the first row of SysUsers ordered by createtime descending, which is
	    	    	// the most recently created stored user. Its id and name are sent as
	    	    	// CREATEUSER and CREATEUSERNAME.
	    	    	SysUsers user=db.queryFrist(SysUsers.class," 1 = 1 order by createtime desc ");
	    			DhNet network = new DhNet(AppUtils.getUrl("off_Add"));
	    			network.addParam("PLACE", place.getText());
	    			network.addParam("CREATEUSER", user.getUserid());
	    			network.addParam("STARTTIME", startTime.getText());
	    			network.addParam("ENDTIME",endTime.getText());
	    			network.addParam("REASON", reason.getText());
	    			network.addParam("CREATEUSERNAME", user.getUsername());//用户名
	    			NetTask netTask = new NetTask(this) {
	    					@Override
	    					public void doInUI(Response response, Integer transfer) {
	    							try {
	    								JSONObject jsonObject = new JSONObject(response.plain());	    								
	    								// Only a flag of exactly 1 counts as success. Any other
	    								// flag, or a body that is not JSON or has no integer flag,
	    								// ends in a failure toast and leaves the form as entered.
	    								if(jsonObject.getInt("flag") == 1)
	    								{
	    									ItemWCSQ.this.dialoger.showToastLong(ItemWCSQ.this,"提交数据成功");
	    									ItemWCSQ.this.showDialog();
	    								}else{
	    									ItemWCSQ.this.dialoger.showToastLong(ItemWCSQ.this,"提交数据失败");
	    								}
	    							} catch (Exception e) {
	    									ItemWCSQ.this.dialoger.showToastLong(ItemWCSQ.this,"提交数据失败！");
	    									e.printStackTrace();
	    							}
	    					}
	    			};
	    			// Sends the POST through doPostInDialog, and the response reaches doInUI
	    			// above.
	    			network.doPostInDialog(netTask);
	    		}
			}
		}		
	}

	/**
	 * 比较开始时间和结束时间
	 */
	private boolean daystime(){
		// Both texts are parsed with this pattern. The placeholder text, or anything else that
		// does not parse, throws ParseException, which is printed. The method then returns true,
		// which leaves the empty-field case to checkData, called next by toSubmit.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
        String starttime = startTime.getText().toString();
        String endtime= endTime.getText().toString();
		
		Calendar c1 = Calendar.getInstance();	
		Calendar c2 = Calendar.getInstance();
		
	    try {	    	
			c1.setTime(sdf.parse(starttime));
			c2.setTime(sdf.parse(endtime));
			// before is strict, so equal times fail too. With start and end both 09:00 on the same
			// day it gives false, the dialog shows and the submission stops.
			Boolean isBefore=c1.before(c2);	
		if(!isBefore){	
			new AlertDialog.Builder(this).setTitle("提示")
	        .setMessage("结束时间小于开始时间，请重新选择")
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog , int which) {
	           
	          }
	        }).show();
				return false;		
           }				
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;		
	}	
	
	/**
	 * 验证数据为空
	 */
	private boolean checkData(){	
		boolean flag=false ;	
		// Checks run in this order, and only the first failing one shows a toast. The time fields
		// count as empty while they still show the placeholder that clearData restores.
		if(startTime.getText().equals("选择时间"))
		{
			dialoger.showToastLong(ItemWCSQ.this, "开始时间不能为空");
		}else if(endTime.getText().equals("选择时间"))
		{
			dialoger.showToastLong(ItemWCSQ.this, "结束时间不能为空");
		}else if(place.getText().toString().equals(""))
		{
			dialoger.showToastLong(ItemWCSQ.this, "外出地点不能为空");
		}else if(reason.getText().toString().equals(""))
		{
			dialoger.showToastLong(ItemWCSQ.this, "外出事由不能为空");
		}else{
			flag=true;
		}	
		return flag;
	}
	
	/**
	 * 清空数据
	 */
    private void clearData(){
    	// Restores the same placeholder text that checkData treats as an unset time.
    	startTime.setText("选择时间");
    	endTime.setText("选择时间");
    	reason.setText("");
    	place.setText("");
    }	
	
	/**
	 * 提交数据成功后，显示提示框
	 */
	private void showDialog() {
		// Called only after a success flag. It toasts, resets the form, and then opens the history
		// list.
		Toast.makeText(getApplicationContext(), "外出申请提交成功！",
				Toast.LENGTH_LONG).show();
		clearData();
		Intent intent = new Intent(this, ItemWCSQHistroy.class);
		startActivity(intent);
	}
	
	 /*
    * 返回按钮
    */
   public void toBack(){ 
	   // Named in the click attribute of the back button's injection, so the method name must stay
	   // as it is.
	   finish();
   }
   
   /*
    * 申请记录
    */
   public void toHistory(){
	   // Opens the history list without touching the form, so entered values stay when the user
	   // comes back.
	   Intent intent = new Intent(this, ItemWCSQHistroy.class);
	   startActivity(intent);
   }
    
}
