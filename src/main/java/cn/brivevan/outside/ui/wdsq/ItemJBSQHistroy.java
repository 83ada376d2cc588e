/*
 * Lists the current user's overtime requests and opens one request's detail screen when a row is
 * tapped. The list is loaded only when the network check at creation passes; otherwise a toast is
 * shown and no adapter is set. A NetJSONAdapter fetches overtime_List for the newest stored
 * SysUsers row and binds ID, CREATEDATE and TYPE straight to row views. STATUS is styled by a
 * custom FieldMap. A load-success callback shows or hides an empty-state view depending on the
 * reply's total.
 */
package cn.brivevan.outside.ui.wdsq;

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

public class ItemJBSQHistroy extends BaseActivity{
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	@InjectView(click="toBack", id = R.id.jbsq_list_back)
	View backBtn;
	@InjectView(itemClick="itemClick", id = R.id.jbsq_listview)
	RefreshListView listview;
	
	/**
	 * Created in loadData. The success callback reads its page number, so it must exist before the
	 * callback can run.
	 */
	NetJSONAdapter adapter;
	@InjectView(id = R.id.jbsqtv)  
	RelativeLayout jbsqtv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_jbsq_list);
		checkInternet();
	}
	private void checkInternet(){
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			
		}else{
			loadData();
		}
	}
	private void loadData(){
		
		adapter = new NetJSONAdapter(AppUtils.getUrl("overtime_List"), this, R.layout.adapter_jbsq);
		// The same user lookup as on the submit screens: the most recently created SysUsers row.
		// Its id filters the list through CREATEUSER.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("CREATEUSER", user.getUserid());
		// The row keeps the request id in its jbsq_id view, and itemClick reads it back from
		// there.
		adapter.addField("ID", R.id.jbsq_id);
		adapter.addField("CREATEDATE", R.id.jbsq_date);
		adapter.addField("TYPE", R.id.jbsq_type);
		adapter.addField(new FieldMap("STATUS", 3) {

			@Override
			public Object fix(View itemView, Integer position, Object value, Object data) {
				JSONObject json = (JSONObject) data;
				try {
					String status = json.getString("STATUS");
					TextView tv = (TextView) itemView.findViewById(R.id.jbsq_status);
							if(status.equals("未审核")){
								tv.setText("未审核");
								tv.setBackgroundResource(R.drawable.worthstyle);
								tv.setTextColor(getResources().getColor(R.color.white));
								tv.setPadding(2, 2, 2, 2);
							}else if(status.equals("审核通过")){
								tv.setText("已通过");
								tv.setBackgroundResource(R.drawable.arrivestyle);
								tv.setTextColor(getResources().getColor(R.color.white));
								tv.setPadding(2, 2, 2, 2);
							}else{
								tv.setText("未通过");
								tv.setBackgroundResource(R.drawable.cancelstyle);
								tv.setTextColor(getResources().getColor(R.color.white));
								tv.setPadding(2, 2, 2, 2);
							}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return json;
			}
		});
		
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			public void callBack(Response response) {
				// Only a successful response is read. For example, a reply with total 0 shows
				// jbsqtv, and a reply with total 5 hides it.
				boolean success = response.isSuccess();
				try {
					if (success == true) {
						dialoger.showToastShort(ItemJBSQHistroy.this, "加载成功");
						JSONObject json = new JSONObject(response.result);
						int total = json.getInt("total");
						if(total == 0){
							jbsqtv.setVisibility(View.VISIBLE);
						}else{
							jbsqtv.setVisibility(View.GONE);
						}
						// A load of page 1 also scrolls the list back to its top.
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
	public void toBack(){
		this.finish();
	}
	public void itemClick(AdapterView<?> parent, View view, int position, long id){
		// The id comes from the row's jbsq_id text, not from the position or id arguments. It is
		// passed on as a string, and ItemJBSQDetail receives it as jbsqId.
		String jbsqId = ((TextView)view.findViewById(R.id.jbsq_id)).getText().toString();
     	Intent intent = new Intent(this,ItemJBSQDetail.class);
     	intent.putExtra("jbsqId", jbsqId); 
     	startActivity(intent); 
	}
}
