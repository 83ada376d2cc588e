/*
 * Screen for viewing, choosing and saving the current user's direct supervisor through server
 * calls. onCreate first asks the server for any existing supervisor record, which fills the two
 * labels and the userid and username fields. Tapping the row opens TrajectorySelectActivity,
 * either directly or through an action sheet when a supervisor already exists. The picked id and
 * name come back in onActivityResult and are posted by saveSupervisor along with the newest
 * locally stored SysUsers row. The int extra "falg" decides whether a successful save just closes
 * the screen or moves on to MainFaceActivity.
 */
package cn.brivevan.outside.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.trajectory.TrajectorySelectActivity;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.ActionSheetDialog;

import com.likebamboo.imagechooser.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置直属上级
 * 
 * */
public class SetSupervisor extends BaseActivity{

	@InjectView(id=R.id.setsupervisor_name)
	TextView setsupervisor;
	@InjectView(id=R.id.setsupervisor_userid)
	TextView setsupervisorUserid;
	@InjectView(click="saveSupervisor" ,id=R.id.item_setsupervisor_save)
    TextView save;
	@InjectView(click="toBack" ,id=R.id.item_setsupervisor_back)
    View back;
	@Inject
	DhDB db;
//	上级Id
	String  userid;
//	上级姓名
	String  username;
//	判断是否有上级
	int supervisorCount,launchFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setsupervisor);
       //判断是否有上级
		isSet();
		// 选择上级
        findViewById(R.id.place_linearayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
//				没有上级
				if(supervisorCount==0){
					toUpdate();
				}else{
					chooseOperate();
				}
			}
		});
        Intent intent = getIntent();
        // The launching intent must carry an extras bundle; if the "falg" key is absent, getInt
        // yields 0.
        launchFlag = intent.getExtras().getInt("falg");
        if(launchFlag==1){
        	back.setVisibility(View.VISIBLE);
        }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result with no data intent leaves the current selection unchanged.
		if(intent!=null){
			switch (requestCode) {
			// Request code 0 matches the one passed in toUpdate.
			case 0:
				// isSet fills userid and username from the record on the server; a pick here replaces them.
				userid = intent.getStringExtra("userid");
				username= intent.getStringExtra("username");
				setsupervisor.setText(username);
				setsupervisorUserid.setText(userid);
			}
		}
		
	}

    
    
    
    /**
     * 是否修改上级
     * */
    public void chooseOperate() {
		// The sheet has a single item, and it leads to the same picker used when no supervisor
		// exists; cancelling does nothing.
		new ActionSheetDialog(this).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("修改直属上级", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						    toUpdate();
					}
				}).show();
	}
    /**
     * 跳转选取上级界面
     * */
    public void toUpdate(){
    	    
    	    Intent intent=new Intent(SetSupervisor.this,TrajectorySelectActivity.class);
    	    // The picker receives its flag as the String "1", unlike the int extra this screen
    	    // reads.
    	    intent.putExtra("flag","1");
    	    startActivityForResult(intent, 0);
    	    
    }
    /**
     * 保存
     * */
	public void saveSupervisor(){
		  // While the label still shows the placeholder, which toDelete also restores, no
		  // supervisor has been picked and nothing is sent.
		  if(setsupervisor.getText().equals("请选择")){
			  Toast.makeText(SetSupervisor.this, "请设置您的上级", Toast.LENGTH_LONG).show();
		  }else{
			  
			  DhNet net = new DhNet(AppUtils.getUrl("set_supervisor_Add"));
			  // The most recently created SysUsers row is treated as the current user; isSet and
			  // toDelete run the same query.
			  SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
			  Map<String, Object> params = new HashMap<>();
			  // userid and username come from isSet or from the last pick, so saving without a new
			  // pick resends the existing record.
			  params.put("SUPERVISORID", userid);
			  params.put("SUPERVISORNAME",username);
			  params.put("CREATEUSER",user.getUserid());
			  params.put("CREATEUSERNAME", user.getUsername());
			  params.put("COMPANYID", user.getCompanyId());
			  net.addParams(params);
			  NetTask netTask = new NetTask(this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						try {
							JSONObject jsonObj = new JSONObject( response.plain());
							// A reply flag of 1 means success; any other value, or a reply that
							// cannot be parsed, shows the failure toast.
							int flag = jsonObj.getInt("flag");
							if(flag==1){
								Toast.makeText(SetSupervisor.this, "设置成功", Toast.LENGTH_LONG).show();
								// With launchFlag 1 the screen only closes; otherwise it continues
								// to the main screen, passing flag "1".
								if(launchFlag==1){
									finish();
								}else{
									//保存成功进入主界面
									Intent intent = new Intent(SetSupervisor.this, MainFaceActivity.class);
									intent.putExtra("flag", "1");
									startActivity(intent);
									finish();
								}
								
								
							}else{
								Toast.makeText(SetSupervisor.this, "设置失败", Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(SetSupervisor.this, "设置失败", Toast.LENGTH_LONG).show();
						}
					}
				 };
				net.doPostInDialog(netTask);
		  }
		
	}
	/**
	 * 删除上级
	 * */
	public void toDelete(){
		// Removes the server record for the same user and company. On success it resets the labels
		// to the placeholder, so saveSupervisor refuses until a new pick is made; supervisorCount,
		// userid and username keep their old values.
		DhNet net = new DhNet(AppUtils.getUrl("set_supervisor_Del"));
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		net.addParam("CREATEUSER",user.getUserid());
		net.addParam("COMPANYID", user.getCompanyId());
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject( response.plain());
					int flag = jsonObject.getInt("flag");
					if(flag==1){
						Toast.makeText(SetSupervisor.this, "删除成功", Toast.LENGTH_LONG).show();
						setsupervisor.setText("请选择");
						setsupervisorUserid.setText("");
					}else{
						Toast.makeText(SetSupervisor.this, "删除失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A reply that cannot be parsed is only logged, with no toast.
					e.printStackTrace();
				}
				
			}
		};
		net.doPostInDialog(netTask);
	}
	/**
	 * 判断是否设置上级
	 * 
	 * */
	public void isSet() {
		
		DhNet net = new DhNet(AppUtils.getUrl("set_supervisor_Supervisor"));
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		net.addParam("CREATEUSER",user.getUserid());
		net.addParam("COMPANYID", user.getCompanyId());
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONArray dataJson;
				try {
					dataJson = new JSONArray(response.plain());
					// supervisorCount takes the number of supervisor records returned; the row click treats 0
					// as no supervisor and anything else as having one. It stays 0 until this
					// response arrives, so an early click goes straight to selection.
					supervisorCount = dataJson.length();
					// Each record overwrites the labels and fields, so with several records the
					// last one wins; an empty array leaves the placeholder.
					if(dataJson.length()!=0){
						for (int i = 0; i < dataJson.length(); i++) {
							JSONObject data = dataJson.getJSONObject(i);
							setsupervisor.setText(data.getString("SUPERVISORNAME"));
							setsupervisorUserid.setText(data.getString("SUPERVISORID"));	
							username = data.getString("SUPERVISORNAME");
							userid = data.getString("SUPERVISORID");
						}
				  }
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				
			}
		};
		net.doPostInDialog(netTask);
		}
    /**
     * 返回
     * */
	public void  toBack(){
		// Bound to the back view, which onCreate makes visible only when launchFlag is 1.
		finish();
	}
}
