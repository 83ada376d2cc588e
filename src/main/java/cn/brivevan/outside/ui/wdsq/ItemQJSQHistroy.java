/*
 * Lists the current user's requests page by page and opens a detail screen for a tapped row.
 * loadDate builds a NetJSONAdapter on the "leave_List" endpoint, filtered by the newest locally
 * stored user and a type filter of 6. It binds the ID, date and type keys to row views and
 * restyles each row's status label. A load callback toggles an empty-list view from the server's
 * total, and itemClick hands the row's id to ItemQJSQDetail.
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

public class ItemQJSQHistroy extends BaseActivity {
	NetJSONAdapter adapter;
	@InjectView(id = R.id.qjsq_listview, itemClick = "itemClick")
	RefreshListView listview;
	@InjectView(id = R.id.qjsq_list_back, click = "toBack")
	View backBtn;
	@InjectView(id = R.id.qjsqtv)
	RelativeLayout qjsqtv;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_qjsq_list);
		// Without a connection the adapter is never created, so the list stays empty and nothing
		// else is loaded.
		checkInternet();
	}

	// 检查网络
	private void checkInternet() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this,
					getResources().getString(R.string.app_network_bad));
		} else {
			loadDate();
		}

	}

	// 列表数据加载
	private void loadDate() {

		adapter = new NetJSONAdapter(AppUtils.getUrl("leave_List"), this,
				R.layout.adapter_qjsq);
		// Picks the SysUsers row with the latest createtime in the local database; its id limits
		// the list to that user's requests.
		SysUsers users = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("CREATEUSER",users.getUserid());
		adapter.addparam("TYPEFILTER", 6);
		adapter.addField("ID", R.id.qjsq_id);
		adapter.addField("CREATEDATE", R.id.qjsq_date);
		adapter.addField("TYPE", R.id.qjsq_type);
		adapter.addField(new FieldMap("STATUS", 3) {
			@Override
			public Object fix(View itemV, Integer po, Object o, Object jo) {
				JSONObject joo = (JSONObject) jo;
				try {
					String status = joo.getString("STATUS");
					TextView tv = (TextView) itemV
							.findViewById(R.id.qjsq_status);
					// A "未审核" status keeps its text with worthstyle, and "审核通过" becomes "已通过" with
					// arrivestyle. Any other value, unknown ones included, becomes "未通过" with
					// cancelstyle. Every branch sets text, background, color and padding, so a
					// reused row never keeps an earlier row's look.
					if (status.equals("未审核")) {
						tv.setText("未审核");
						tv.setBackgroundResource(R.drawable.worthstyle);
						tv.setTextColor(getResources().getColor(R.color.white));
						// Padding is applied after the background because setting a background
						// drawable can replace the view's padding.
						tv.setPadding(2, 2, 2, 2);

					} else if (status.equals("审核通过")) {
						tv.setText("已通过");
						tv.setBackgroundResource(R.drawable.arrivestyle);
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setPadding(2, 2, 2, 2);
					} else {
						tv.setText("未通过");
						tv.setBackgroundResource(R.drawable.cancelstyle);
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setPadding(2, 2, 2, 2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return joo;
			}
		});
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				boolean success = response.isSuccess();
				try {
					if(success)
					{
						dialoger.showToastShort(ItemQJSQHistroy.this, "加载成功");
						JSONObject jsonObject = new JSONObject(response.result);
					    // "total" is read from the whole reply, so the empty-list view shows only
					    // when it is exactly 0. A reply without "total" throws into the catch and
					    // leaves the view as it was.
					    if(jsonObject.getInt("total") ==0){
					    	qjsqtv.setVisibility(View.VISIBLE);
					    }else{
					    	qjsqtv.setVisibility(View.GONE);
					    }
					    // Only the first page resets the scroll position; later pages keep the
					    // list where the user left it.
					    if (adapter.getPageNo() == 1) {
						listview.setSelection(0);}
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		adapter.refresh();
		adapter.showProgressOnFrist(true);
		listview.setAdapter(adapter);
	}

	public void toBack() {
		finish();
	}

	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id is read back from the row view bound to "ID" rather than from position, then sent
		// under "qjsqId", the key ItemQJSQDetail injects.
		String qjsqId = ((TextView) view.findViewById(R.id.qjsq_id))
				.getText().toString();
		Intent intent = new Intent(this, ItemQJSQDetail.class);
		intent.putExtra("qjsqId", qjsqId);
		this.startActivity(intent);
	}
}
