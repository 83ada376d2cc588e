/*
 * Shows a paged list of leave requests awaiting or past approval by the newest locally stored
 * user, and opens the detail screen for a tapped row. loadData builds a NetJSONAdapter against the
 * leave_WorkOffList URL, registers field maps that turn the time and status fields into short
 * display text, then refreshes it and binds it to the list. The adapter is kept in a field so
 * onResume can reload the list whenever the screen comes back into view. A row's id and status
 * text are read back from its views when it is tapped.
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

//请批假
public class ItemWorkOff extends BaseActivity{
	/**
	 * Taps are routed by name to itemClick below.
	 */
	@InjectView(id=R.id.workoff_data,itemClick="itemClick")
	RefreshListView listview;
	/**
	 * Set only when loadData finds a network; it stays null otherwise, which is why onResume
	 * checks it.
	 */
	NetJSONAdapter adapter;
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	/**
	 * Made visible by the load callback when the server reports zero records, and hidden
	 * otherwise.
	 */
	@InjectView(id=R.id.workofftv)
	RelativeLayout workofftv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_workoff);
		// Only delegates to loadData; no separate connectivity step happens here.
		checkInternet();
	}

	private void checkInternet() {
		loadData();	
	}

	public void loadData(){	
		// Without a network only a toast is shown, and no adapter or list binding is created.
		if(! AppUtils.checkNetWorkStatus(this)){
			dialoger.showToastLong(this, this.getResources().getString(R.string.app_network_bad));
		}else{
		adapter=new NetJSONAdapter(AppUtils.getUrl("leave_WorkOffList"),this, R.layout.adapter_workoff);	
		// The approver is the SysUsers row with the latest createtime, and its user id filters the
		// request list.
		SysUsers  user=db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("APPROVEUSERID",user.getUserid());
		adapter.addparam("TYPE", 6);
	    adapter.addField("ID",R.id.workoff_id);
        // Reformats STARTTIME into month, day and time; the returned object is the row JSON
        // itself.
        adapter.addField(new FieldMap("STARTTIME",2) {
			@Override
			public Object fix(View itemV,Integer po, Object o, Object jo) {
				JSONObject joo=(JSONObject) jo;
				try {
					 // 格式: yyyy-MM-dd HH:mm
					  String[] stimes=joo.getString("STARTTIME").split(" ");
					  String syear="";
					  String sday="";
					  // Each pass assigns the same two parts, so the date is the text before the
					  // first space and the time the text after it. Without a space, index 1
					  // throws, the catch below logs it, and the view keeps its previous text.
					  for(int i=0;i<stimes.length;i++){
						  syear= stimes[0];
						  sday=stimes[1];
					}
					   
					  // For yyyy-MM-dd the year is dropped, so yyyy-MM-dd HH:mm is shown as
					  // MM月dd日HH:mm.
					  String[] years=syear.split("-");
					  String  month="";
					  String  day="";
					  for(int i=0;i<years.length;i++){
						  month=years[1];
						  day=years[2];
					}		  
					TextView tv=(TextView) itemV.findViewById(R.id.workoff_stime);
					// The trailing space separates the start time from the end time, which gets a
					// leading space.
					tv.setText(month+"月"+day+"日"+sday+" ");
				} catch (Exception e) {
					e.printStackTrace();
				}	
				return joo;
			}
        });
		// Same parsing as STARTTIME, written into the end-time view.
		adapter.addField(new FieldMap("ENDTIME",3) {
			@Override
			public Object fix(View itemV, Integer po,Object o, Object jo) {
				JSONObject joo=(JSONObject) jo;
				try {
					// 格式: yyyy-MM-dd HH:mm
					String[] stimes=joo.getString("ENDTIME").split(" ");
					  String syear="";
					  String sday="";
					  for(int i=0;i<stimes.length;i++){
						  syear= stimes[0];
						  sday=stimes[1];
					}
					   
					  String[] years=syear.split("-");
					  String  month="";
					  String  day="";
					  for(int i=0;i<years.length;i++){
						  month=years[1];
						  day=years[2];
						
					}	
					TextView tv=(TextView) itemV.findViewById(R.id.workoff_etime);
					tv.setText(" "+month+"月"+day+"日"+sday);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return joo;
			}
		});	
		adapter.addField("REASON",R.id.workoff_content);
		// Same parsing for the submit time, with no padding around the text.
		adapter.addField(new FieldMap("CREATEDATE",4) {
			@Override
			public Object fix(View itemV, Integer po, Object o, Object jo) {
				JSONObject joo=(JSONObject) jo;
				try {
					// 格式: yyyy-MM-dd HH:mm
					  String[] stimes=joo.getString("CREATEDATE").split(" ");
					  String syear="";
					  String sday="";
					  for(int i=0;i<stimes.length;i++){
						  syear= stimes[0];
						  sday=stimes[1];
					}
					   
					  String[] years=syear.split("-");
					  String  month="";
					  String  day="";
					  for(int i=0;i<years.length;i++){
						  month=years[1];
						  day=years[2];				
					}			
					TextView tv=(TextView) itemV.findViewById(R.id.workoff_submittime);
					tv.setText(month+"月"+day+"日"+sday);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return joo;
			}
		});
	    adapter.addField("CREATEUSERNAME",R.id.workoff_person);
		// Maps the numeric status to an icon, a colour and a label.
		adapter.addField(new FieldMap("STATUS",1) {
			@Override
			public Object fix(View itemV, Integer po, Object o, Object jo) {
				JSONObject object=(JSONObject) jo;
				try {	
					String sStatus=object.getString("STATUS");
					// A literal "null" string from the server keeps the default 3, so it falls
					// into the red 未通过 branch, as does any value other than 0 or 1.
					int falg=3;
					if(! sStatus.equals("null")){
						  falg=Integer.parseInt(sStatus);						
					}				  
					TextView tv=(TextView) itemV.findViewById(R.id.workoff_status);
					ImageView  iv=(ImageView)itemV.findViewById(R.id.workoffim);
					if (falg == 0) {
						iv.setBackgroundResource(R.drawable.examine_no);
						tv.setTextColor(getResources().getColor(R.color.blue));
						tv.setText("待审批");
					} else if (falg == 1) {
						iv.setBackgroundResource(R.drawable.examine_yes);
						tv.setTextColor(getResources().getColor(R.color.lvs));
						tv.setText("已通过");
					}else {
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
	    // Runs after each page load; a failed response leaves the empty view unchanged.
	    adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack(){
			@Override
			public void callBack(Response result) {
				boolean success=result.isSuccess();
				try {	
					if (success) {
						dialoger.showToastShort(ItemWorkOff.this, "加载成功");
						JSONObject jo = new  JSONObject(result.result);
						int total=jo.getInt("total");
						// total counts every matching record on the server, so the empty view
						// depends on the whole result, not just this page.
						if(total==0){
							workofftv.setVisibility(View.VISIBLE);
						}else{
							workofftv.setVisibility(View.GONE);
						}
						// Scrolls back to the top only when the first page was loaded, so
						// appending later pages keeps the position.
						if(adapter.getPageNo()==1){
							listview.setSelection(0);
						    }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}						
			}	    	
  });
	    // On first start onResume follows onCreate, so refresh runs both here and there.
	    adapter.refresh();
	    listview.setAdapter(adapter);
	  }
	}
	
	//item点击事件
	public void itemClick(AdapterView<?> parent, View v,int position, long id){
		// Values are read back from the row's text views, as filled by the field maps, not from
		// the adapter's JSON.
		String  WorkOffId=((TextView)v.findViewById(R.id.workoff_id)).getText().toString();
		// Passes the displayed label, such as 待审批, not the numeric status.
		String statu=(((TextView)v.findViewById(R.id.workoff_status)).getText().toString());
		Intent  intent=new Intent(this,ItemWorkOffDetail.class);
	    intent.putExtra("WorkOffId", WorkOffId);
	    intent.putExtra("statu", statu);
		startActivity(intent);		
	}
	
	//返回
	@InjectView(id=R.id.item_workoff_back,click="toBack")
	View backButton;
	public void toBack(){
		finish();
	}
	@Override
	protected void onResume() {	
		// Reloads the list when returning from the detail screen, so an approval submitted there
		// shows up.
		super.onResume();
		if(adapter!=null){	
		adapter.refresh();
		}	 
    }
}
