/*
 * Lists the information records created by the newest locally stored user and opens a record's
 * detail screen on tap. onCreate calls checkInternet, which stops with a toast when offline and
 * otherwise calls loadData. loadData configures a NetJSONAdapter for the list URL: it maps JSON
 * fields to row views, draws a rating label per row and toggles an empty-state view from the
 * response's total. itemClick reads the ID the adapter wrote into the tapped row and passes it to
 * InfoDetail.
 */
package cn.brivevan.outside.ui.xxsj;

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

public class InfoList extends BaseActivity {
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	NetJSONAdapter adapter;
	
	@InjectView(id=R.id.info_listview,itemClick="itemClick")
	RefreshListView listView;	
	@InjectView(id=R.id.info_list_back,click="toBack")
	View backBtn;
	@InjectView(id=R.id.none_text)
	RelativeLayout noneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_collect_list);
		checkInternet();
	}
	
	private void checkInternet(){
		if(!AppUtils.checkNetWorkStatus(this)){
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			return ;
		}
		
		loadData();
	}
	
	private void loadData() {

		adapter = new NetJSONAdapter(AppUtils.getUrl("collect_List"), this,
				R.layout.adapter_collect);
		// The SysUsers row with the latest createtime is the user whose records are requested
		// through the CREATEUSER parameter.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("CREATEUSER", user.getUserid());
		// The record ID is bound into each row so that itemClick can read it back later.
		adapter.addField("ID", R.id.collect_id);
		adapter.addField("TITLE", R.id.collect_title);
		adapter.addField("SENDNAME", R.id.collect_send);
		adapter.addField("CREATEDATE", R.id.collect_time);
		
		// fix runs per row: it reads STATUS from the row's JSON item and sets the collect_values
		// label and background with the same 0 to 4 mapping as the detail screen; the value is
		// returned unchanged.
		adapter.addField(new FieldMap("STATUS",1){

			@Override
			public Object fix(View itemV, Integer position, Object value,
					Object item) {
				 JSONObject object = (JSONObject)item;
				try {
					int falg = object.getInt("STATUS");
					TextView tv = (TextView) itemV.findViewById(R.id.collect_values);
					if(falg == 0){
						tv.setText("暂未评定");
						tv.setBackgroundResource(R.drawable.worthstyle);
					}else if(falg == 1){
						tv.setText("暂无价值 ");
						tv.setBackgroundResource(R.drawable.cancelstyle);
					}else if(falg == 2){
						tv.setText("价值较小");
						tv.setBackgroundResource(R.drawable.cancelstyle);
					}else if(falg == 3){
						tv.setText("一般价值 ");
						tv.setBackgroundResource(R.drawable.cancelstyle);
					}else if(falg ==4){
						tv.setText("价值较高");
						tv.setBackgroundResource(R.drawable.cancelstyle);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return value;
			}
			
		});
		// Only a successful response is inspected: total 0 shows the empty-state layout and
		// anything else hides it; a missing total is only logged.
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			
			@Override
			public void callBack(Response response) {
				boolean success = response.isSuccess();
				int total;
				try {
					if (success) {
						JSONObject object = new JSONObject(response.result);
						total = object.getInt("total");
						if (total == 0) {
							noneText.setVisibility(View.VISIBLE);
						} else {
							noneText.setVisibility(View.GONE);
						}
						dialoger.showToastShort(InfoList.this, "加载成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// refresh starts the request; a progress indicator is shown on the first load, and the
		// adapter is then attached to the list.
		adapter.refresh();
		// 首次加载时显示进度
		adapter.showProgressOnFrist(true);
		listView.setAdapter(adapter);

	}
	public void itemClick(AdapterView<?> parent, View view,
			int position, long id){
		// The ID comes from the row's collect_id text, which the ID field mapping filled; the
		// extra key must match InfoDetail's "collectId".
		TextView collectId = (TextView) view.findViewById(R.id.collect_id);

		String icollectId = collectId.getText().toString();
		Intent intent = new Intent(InfoList.this, InfoDetail.class);
		intent.putExtra("collectId", icollectId);
		startActivity(intent);
	}
	
	public void toBack(){
		finish();
	}
}
