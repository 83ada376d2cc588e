/*
 * Shows one leave request and, while it still awaits review, lets the approver pick a result and
 * write an opinion before posting it. onCreate wires the selector first, then fetches the record
 * by the DaysOffId extra; the response's status decides whether the read-only opinion or the
 * editing controls are visible. The picked result returns through onActivityResult into selectId.
 * submitData sends that result with the opinion and the latest stored user, and on flag 1 the
 * activity finishes, so the list screen's onResume reloads.
 */
package cn.brivevan.outside.ui.pleaseapprove;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.CommonSelectActivity;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * 请假申请详情
 */
public class ItemDaysOffDetail extends BaseActivity  {
	@InjectView(id = R.id.daysoff_detail_status)
	TextView statustv;
	@InjectView(id = R.id.daysoff_detail_person)
	TextView psersontv;
	@InjectView(id = R.id.daysoff_detail_stime)
	TextView stimetv;
	@InjectView(id = R.id.daysoff_detail_etime)
	TextView etimetv;
	@InjectView(id = R.id.daysoff_detail_type)
	TextView typetv;
	@InjectView(id = R.id.daysoff_detail_content)
	TextView contenttv;
	@InjectView(click = "submitData", id = R.id.daysoffdetail_submit)
	Button subutton;
	@InjectView(click = "toBack", id = R.id.item_daysoffdetail_back)
	View backbutton;
	@InjectView(id = R.id.daysoff_yijian)
	TextView yijian;
	@InjectView(id=R.id.yijian)
	LinearLayout yjno;
	@InjectView(id=R.id.daysoff_yijian_yes)
	EditText yijianyes;
	@InjectView(id=R.id.yijian_yes)
	LinearLayout yjyes;
	/**
	 * Row ID passed in from the list screen; it keys both the detail request and the update.
	 */
	@InjectExtra(name = "DaysOffId")
	String DaysOffId;
	@InjectExtra(name = "statu")
	String  statu;
	@Inject
	IDialog dialoger;
	
	@Inject
	DhDB db;
	
	/**
	 * Selector label; submitData treats the text 请选择 as meaning no result has been picked yet.
	 */
	@InjectView(id=R.id.collect_send)
	TextView mSelect;
	@InjectView(id=R.id.flag_yes_ll)
	RelativeLayout yes;
	@InjectView(id=R.id.flag_no)
	RelativeLayout no; 
	/**
	 * Result code from CommonSelectActivity, sent as STATUS; it stays 0 until a pick returns, and
	 * is also 0 if the result has no id extra.
	 */
	private int selectId;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_daysoff_detail);
		initSpinner();
		loadData();
	}
	/**
	 * 初始化下拉框
	 */
	private void initSpinner() {
		mSelect.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ItemDaysOffDetail.this, CommonSelectActivity.class);
				intent.putExtra("selectName", mSelect.getText());
				startActivityForResult(intent,0);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent, as when the picker returns without data, leaves the label and selectId
		// unchanged.
		if(intent != null){
			switch (requestCode) {
			case 0:
					selectId = intent.getIntExtra("id", 0);
					String name = intent.getStringExtra("text");
					mSelect.setText(name);
				break;
			default:
				break;
			}
		}	
	}

	/**
	 * 初始化数据
	 */
	private void loadData() {
		if(!AppUtils.checkNetWorkStatus(this)){
			dialoger.showToastLong(this,getResources().getString(R.string.app_network_bad));
		}else{
			DhNet network = new DhNet(AppUtils.getUrl("leave_initDetail"));	 
			network.addParam("ID", DaysOffId);
			System.out.println(DaysOffId+"--------------------");
			NetTask netTask = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						JSONObject jsonObject = new JSONObject(response.plain());	
					// Decided requests (拒绝申请 or 同意申请) show the status and opinion read-only and
					// hide the submit controls. 未审核 shows the editing controls. Any other status
					// leaves the layout's initial visibility.
					if (jsonObject.getString("STATUS").equals("拒绝申请")|| jsonObject.getString("STATUS").equals("同意申请")) {
						yes.setVisibility(View.GONE);
						yjyes.setVisibility(View.GONE);
						subutton.setVisibility(View.GONE);
						no.setVisibility(View.VISIBLE);
						yjno.setVisibility(View.VISIBLE);
						subutton.setVisibility(View.GONE);
						statustv.setText(StringUtils.nullToString(jsonObject.getString("STATUS")));					
						yijian.setText(StringUtils.nullToString(jsonObject.getString("APPROVAL")));
					  }else if(jsonObject.getString("STATUS").equals("未审核")){
						  yes.setVisibility(View.VISIBLE);
						  yjyes.setVisibility(View.VISIBLE);
						  subutton.setVisibility(View.VISIBLE);
						  no.setVisibility(View.GONE);
						  yjno.setVisibility(View.GONE);
					  }
					// These fields are filled whatever the status; a missing key throws
					// JSONException and leaves the later views unset.
					psersontv.setText(StringUtils.nullToString(jsonObject
							.getString("CREATEUSERNAME")));
					stimetv.setText(StringUtils.nullToString(jsonObject
							.getString("STARTTIME")));
					etimetv.setText(StringUtils.nullToString(jsonObject
							.getString("ENDTIME")));
					etimetv.setText(StringUtils.nullToString(jsonObject
							.getString("ENDTIME")));
					typetv.setText(StringUtils.nullToString(jsonObject
							.getString("TYPE")));
					contenttv.setText(StringUtils.nullToString(jsonObject
							.getString("REASON")));
					} catch (Exception e) {
						dialoger.showToastLong(ItemDaysOffDetail.this,
								"读取数据失败！");
						e.printStackTrace();
					}
				}
			};
			network.doGetInDialog(netTask);
		}
	}	
	
	/**
	 * 提交审批结果
	 */
	public void submitData() {
		if(!AppUtils.checkNetWorkStatus(this)){
			dialoger.showToastLong(this,getResources().getString(R.string.app_network_bad));
		}else{
			// Blocks submission until a result has been picked.
			if(mSelect.getText().equals("请选择")){
				 dialoger.showToastLong(this,"请选择审批状态");
			}else{
				DhNet network = new DhNet(AppUtils.getUrl("leave_Update"));
				network.addParam("ID", DaysOffId);//ID
				// Same user lookup as the list screen: the SysUsers row with the newest createtime
				// supplies both the id and the name.
				SysUsers user = db.queryFrist(SysUsers.class," 1 = 1 order by createtime desc ");
				network.addParam("UPDATEUSER", user.getUserid());
				network.addParam("APPROVAL",yijianyes.getText());//意见
				// Sends the numeric code from the picker, not its label.
				network.addParam("STATUS", selectId);
				network.addParam("APPROVEUSERNAME", user.getUsername());
				NetTask netTask = new NetTask(this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						try {
							JSONObject jsonObject = new JSONObject(response.plain());
							 // Only flag 1 counts as success and closes the screen; any other
							 // value, or a parse error, keeps it open with a failure toast.
							 if (jsonObject.getInt("flag") == 1) { 
								dialoger.showToastLong(ItemDaysOffDetail.this,"提交数据成功");
								 finish();
							 } else {
								 dialoger.showToastLong(ItemDaysOffDetail.this,"提交数据失败");
							 }				 
						} catch (Exception e) {
							dialoger.showToastLong(ItemDaysOffDetail.this,"提交数据失败！");
							e.printStackTrace();
						}
				   }
				};
				network.doPostInDialog(netTask);
			}
		}
	}
	public void toBack() {
		finish();
	}
}
