/*
 * Shows the current user's patrol line history as a server-backed list and opens a detail screen
 * for rows that were patrolled. onCreate checks connectivity once. Only when online does loadData
 * build a NetJSONAdapter, send the newest stored user's id as PATROLID, bind row fields, style the
 * status badge and attach the adapter to the list. itemClick later reads the values back from the
 * row's own TextViews, so the field bindings in loadData and the view ids read in itemClick must
 * stay in step.
 */
package cn.brivevan.outside.ui.patroll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class LineHistory extends BaseActivity {
	@Inject
	IDialog dialoger;

	@Inject
	DhDB db;
	
	/**
	 * Row taps reach itemClick through the method name given here, so renaming that method breaks
	 * tap handling.
	 */
	@InjectView(id = R.id.line_history, itemClick = "itemClick")
	RefreshListView listView;
	@InjectView(id = R.id.none_text)
	RelativeLayout noneText;
	@InjectView(click = "toBack", id = R.id.back)
	View backBtn;
	
	NetJSONAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patroll_line_history);
		
		this.checkInternet();
		
	}
	
	private void loadData(){
		adapter = new NetJSONAdapter(AppUtils.getUrl("patrol_execute_lineHistroy"), this,
				R.layout.adapter_patroll_history);
		
		// The user is the most recent SysUsers row by createtime, and its userid limits the
		// history to that patroller.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");

		adapter.addparam("PATROLID", user.getUserid());
		adapter.addField("STATDATE", R.id.line_date);
		adapter.addField("LINENAME", R.id.line_name);
		// SCHEDULEID fills a row view only so that itemClick can read it back and pass it to the
		// detail screen.
		adapter.addField("SCHEDULEID", R.id.schedule_id);
		
		// The badge ignores the passed value and reads STATUS from the row's JSON: 0 gives 未巡, 1
		// gives 已巡, 2 gives 漏巡, 3 gives 在巡, and any other number gives 错巡, each with its own
		// background and white text. A missing or non-numeric STATUS is only logged and leaves the
		// badge untouched, and the value is returned unchanged.
		adapter.addField(new FieldMap("STATUS", 1) {
			@Override
			public Object fix(View v, Integer type, Object value,Object jo) {
				JSONObject jsonObject = (JSONObject)jo;
				TextView tv = (TextView) v.findViewById(R.id.status_img);
				
				try {
					int status = jsonObject.getInt("STATUS");
					
					if(status == 0){// 未巡
						tv.setText("未巡");
						tv.setBackgroundResource(R.drawable.worthstyle);
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setPadding(2,2,2,2);
					}else if(status == 1){// 已巡
						tv.setText("已巡");
						tv.setBackgroundResource(R.drawable.yistyle);
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setPadding(2,2,2,2);
					}else if(status == 2){
						tv.setText("漏巡");
						tv.setBackgroundResource(R.drawable.loustyle);
						tv.setPadding(2,2,2,2);
						tv.setTextColor(getResources().getColor(R.color.white));
					}else if(status == 3){
						tv.setText("在巡");
						tv.setBackgroundResource(R.drawable.arrivestyle);
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setPadding(2,2,2,2);
					}else{
						tv.setText("错巡");
						tv.setBackgroundResource(R.drawable.cancelstyle);
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setPadding(2, 2, 2, 2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return value;
			}
		});
		
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			
			@Override
			public void callBack(Response response) {
				boolean flag = response.isSuccess();
				try {
					if(flag){
						// The empty view follows the response's total count, not the number of
						// rows drawn. An unparsable result is only logged, and a failed response
						// changes nothing.
						if(new JSONObject(response.result).getInt("total") == 0){
							noneText.setVisibility(View.VISIBLE);
						}else{
							noneText.setVisibility(View.GONE);
						}
						dialoger.showToastShort(LineHistory.this, "加载成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		//啓動
		adapter.refresh();
		adapter.showProgressOnFrist(true);
		
		listView.setAdapter(adapter);
	}
	
	private void checkInternet(){
		final boolean netWorkStatus = AppUtils.checkNetWorkStatus(LineHistory.this);
		
		// When offline only a toast appears and no adapter is created, so the list stays empty
		// until the screen is opened again.
		if(!netWorkStatus){
			dialoger.showToastLong(LineHistory.this, LineHistory.this.getResources().getString(R.string.app_network_bad));
		}else{
			// 加载数据
			this.loadData();
		}
	}


	/**
	 * The texts read here are the ones the adapter wrote into this row's schedule_id, line_date
	 * and status_img views.
	 */
	public void itemClick(AdapterView<?> parent, View view, int position, long id){
		String scheduleId = ((TextView) view.findViewById(R.id.schedule_id)).getText().toString();
		String statDate = ((TextView) view.findViewById(R.id.line_date)).getText().toString();
		String status = ((TextView) view.findViewById(R.id.status_img)).getText().toString();
		
		// A row whose badge reads 未巡 (not yet patrolled) or is empty opens nothing. Every other
		// status passes scheduleId and statDate to LineHistoryDetail, which sends them as its
		// request parameters.
		if(status != null && !status.equals("") && !status.equals("未巡")){
			Intent intent = new Intent(LineHistory.this, LineHistoryDetail.class);
			intent.putExtra("scheduleId", scheduleId);
			intent.putExtra("statDate", statDate);
			startActivity(intent);
		}
	}
	
	public void toBack(){
		this.finish();
	}
	
}
