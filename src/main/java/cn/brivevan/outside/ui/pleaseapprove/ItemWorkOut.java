/*
 * Shows the outing requests that the current user is to approve, loaded page by page from the
 * "off_WorkOutList" endpoint. loadData builds a NetJSONAdapter that sends the newest stored user's
 * id as APPROVEUSERID and binds each JSON row to the adapter_workout layout. It reformats the
 * three time fields and turns the numeric STATUS into a label, icon and colour. Tapping a row
 * reads the id and status label back out of that row's views and opens ItemWorkOutDetail with
 * them.
 */
package cn.brivevan.outside.ui.pleaseapprove;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.RefreshListView;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 我审批的外出列表
 *
 */
public class ItemWorkOut extends BaseActivity {
	/**
	 * 数据库
	 */
	@Inject
	DhDB db;
	
	/**
	 * Dialog
	 */
	@Inject
	IDialog dialoger;

	/**
	 * 返回
	 */
	@InjectView(id = R.id.item_workout_back, click = "toBack")
	View backButton;
	/**
	 * listview
	 */
	@InjectView(id = R.id.workout_data, itemClick = "itemClick")
	RefreshListView listview;

	/**
	 * 网络适配器
	 * 
	 */
	NetJSONAdapter adapter;
	
	/**
	 * Empty-list hint; the load callback makes it visible when the server reports a total of zero.
	 */
	@InjectView(id = R.id.workouttv)
	RelativeLayout workouttv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.item_workout);
		checkInternet();

	}

	/**
	 * 检查网络
	 */
	private void checkInternet() {
		loadData();
	}


	/**
	 * 加载数据
	 */
	public void loadData() {
		if (!AppUtils.checkNetWorkStatus(ItemWorkOut.this)) {
			dialoger.showToastLong(ItemWorkOut.this, getResources().getString(R.string.app_network_bad));
		} else {
			
				adapter = new NetJSONAdapter(AppUtils.getUrl("off_WorkOutList"), ItemWorkOut.this,R.layout.adapter_workout);
				// The current user is taken to be the most recently created SysUsers row in the
				// local database, and its id limits the list to requests this user approves.
				SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
				adapter.addparam("APPROVEUSERID",user.getUserid());
				adapter.addField("ID",R.id.workout_id);
				//开始时间
				adapter.addField(new FieldMap("STARTTIME", 2) {
				    @Override
				    public Object fix(View itemV, Integer po, Object o, Object jo) {
				    	JSONObject joo = (JSONObject) jo;
				    	try {
							// A value with a space and a dashed date, such as "yyyy-MM-dd HH:mm",
							// is split into date and time, then the date into year, month and day,
							// and month+"月"+day+"日"+time is written into workout_stime. A value
							// with no space, or with fewer than three dash parts, throws on the
							// index and is caught, so the view keeps its old text.
							String[] stimes = joo.getString("STARTTIME").split(" ");
							String syear = "";
							String sday = "";
							for(int i = 0 ; i < stimes.length; i++){
								syear = stimes[0];
								sday = stimes[1];
							}
							String[] years = syear.split("-");
							String month = "";
							String day = "";
							for(int i = 0 ; i < years.length; i++){
								 month = years[1];
								 day = years[2];
							}
							TextView tv = (TextView)itemV.findViewById(R.id.workout_stime);
							tv.setText(month+"月"+day+"日"+sday+" ");
						} catch (Exception e) {
							e.printStackTrace();
						}
				        return joo;
				        
					}
				});
				//结束时间
				adapter.addField(new FieldMap("ENDTIME", 3) {
				    @Override
				    public Object fix(View itemV, Integer po, Object o, Object jo) {
				    	JSONObject joo = (JSONObject) jo;
				    	try {
							// Same parsing as the start time, but written to workout_etime with a
							// leading space.
							String[] stimes = joo.getString("ENDTIME").split(" ");
							String syear = "";
							String sday = "";
							for(int i = 0 ; i < stimes.length; i++){
								syear = stimes[0];
								sday = stimes[1];
							}
							String[] years = syear.split("-");
							String month = "";
							String day = "";
							for(int i = 0 ; i < years.length; i++){
								 month = years[1];
								 day = years[2];
							}
							TextView tv = (TextView)itemV.findViewById(R.id.workout_etime);
							tv.setText(" "+month+"月"+day+"日"+sday);
						} catch (Exception e) {
							e.printStackTrace();
						}
				        return joo;
					}
				});
				
				
    			adapter.addField("REASON",R.id.workout_content);	//原因
    			//时间
    			adapter.addField(new FieldMap("CREATEDATE", 4) {
    				    @Override
    				    public Object fix(View itemV, Integer po, Object o, Object jo) {
    				    	JSONObject joo = (JSONObject) jo;
    				    	try {
    							// Submission time uses the same split and goes to
    							// workout_submittime with no padding.
    							String[] stimes = joo.getString("CREATEDATE").split(" ");
    							String syear = "";
    							String sday = "";
    							for(int i = 0 ; i < stimes.length; i++){
    								syear = stimes[0];
    								sday = stimes[1];
    							}
    							String[] years = syear.split("-");
    							String month = "";
    							String day = "";
    							for(int i = 0 ; i < years.length; i++){
    								 month = years[1];
    								 day = years[2];
    							}
    							TextView tv = (TextView)itemV.findViewById(R.id.workout_submittime);
    							tv.setText(month+"月"+day+"日"+sday);
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    				        return joo;
    					}
    				});
    			adapter.addField("CREATEUSERNAME",R.id.workout_person);	//提交人
    			 //状态
    			adapter.addField(new FieldMap("STATUS",1){
    				@Override
    				public Object fix(View itemV, Integer po, Object o,Object jo){
    					JSONObject object = (JSONObject)jo;
    					try {
    						// The literal string "null" leaves falg at 3, which falls to the last
    						// branch: 0 shows 待审批 in blue, 1 shows 已通过 in the lvs colour, and
    						// anything else, such as 2 or a missing status, shows 未通过 in red.
    						String sStatus = object.getString("STATUS");
    						int falg = 3;
							if(!sStatus.equals("null")){
								falg = Integer.parseInt(sStatus);
							}
							TextView tv = (TextView)itemV.findViewById(R.id.workout_status);
							ImageView iv = (ImageView)itemV.findViewById(R.id.workoutim);
	    					if(falg == 0){
	    						iv.setBackgroundResource(R.drawable.examine_no);
	    						tv.setTextColor(getResources().getColor(R.color.blue));
	    						tv.setText("待审批");
	    					}else if(falg == 1){
	    						iv.setBackgroundResource(R.drawable.examine_yes);
	    						tv.setTextColor(getResources().getColor(R.color.lvs));
	    						tv.setText("已通过");
	    					}else{
	    						iv.setBackgroundResource(R.drawable.examine_not);
	    						tv.setTextColor(getResources().getColor(R.color.red));
	    						tv.setText("未通过");
	    					}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					return o;
    				}
    			});
			// After each load, a successful response toasts, reads "total" to toggle the empty
			// hint and, on page 1, scrolls back to the top. A failed response does nothing here,
			// and a result without "total" is caught.
			adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
				public void callBack(Response response) {
					boolean success = response.isSuccess();
					try {
						if(success){
							dialoger.showToastShort(ItemWorkOut.this,"加载成功");
							JSONObject Jobj = new JSONObject(response.result);
							int count = Jobj.getInt("total");
							if(count == 0){
								workouttv.setVisibility(View.VISIBLE);
							}else{
								workouttv.setVisibility(View.GONE);
							}
							if (adapter.getPageNo() == 1) {
								listview.setSelection(0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
    		});
				adapter.refresh();
				listview.setAdapter(adapter);
		}
	}

	/**
	 * 外出列表的点击事件
	 * 
	 * @param adapter
	 * @param view
	 * @param position
	 * @param id
	 */
	public void itemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Both values are read from the row's views, not the row data: workout_id holds the bound
		// ID and workout_status holds the label set by the STATUS mapping, so changing either
		// binding changes what the detail screen receives.
		String WorkOutId = ((TextView)view.findViewById(R.id.workout_id)).getText().toString();	
		String statu = ((TextView) view.findViewById(R.id.workout_status)).getText().toString();	//状态
		Intent intent = new Intent(ItemWorkOut.this, ItemWorkOutDetail.class);
		// These keys must match the @InjectExtra names in ItemWorkOutDetail.
		intent.putExtra("WorkOutId",WorkOutId);
		intent.putExtra("statu", statu);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from the detail screen, which finishes after a successful submit, reloads
		// the list so the new status shows; adapter is still null if loadData found no network.
		if (adapter != null) {
			adapter.refresh();
		}
	}
	
	/**
	 * 返回
	 */
	public void toBack(){
		this.finish();
	}
}
