/*
 * Lists the current user's type-6 requests, the kind ItemTXSQ submits, and opens ItemTXSQDetail
 * for a tapped row. loadData sets up a NetJSONAdapter on "leave_List" with the newest local user's
 * id, binds the ID and date keys, and restyles each status label. A load callback shows or hides
 * an empty-list view based on the server's total.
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

public class ItemTXSQHistroy extends BaseActivity {
	NetJSONAdapter adapter;
	@InjectView(id = R.id.txsq_listview, itemClick = "itemClick")
	RefreshListView listview;
	@InjectView(id = R.id.txsq_list_back, click = "toBack")
	View backBtn;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	@InjectView(id = R.id.txsqtv)
	RelativeLayout txsqtv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_txsq_list);
		checkInternet();
	}

	// 检查网络
	private void checkInternet() {
		// Without a connection the adapter is never built, so nothing is requested or listed.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this,
					getResources().getString(R.string.app_network_bad));
		} else {
			loadData();
		}

	}

	// 列表数据加载
	private void loadData() {
		adapter = new NetJSONAdapter(AppUtils.getUrl("leave_List"), this,
				R.layout.adapter_txsq);
		// Uses the SysUsers row with the latest createtime in the local database as the current
		// user.
		SysUsers sysUsers = db.queryFrist(SysUsers.class,
				" 1 = 1 order by createtime desc ");
		adapter.addparam("CREATEUSER", sysUsers.getUserid());
		adapter.addparam("TYPE", 6);
		adapter.addField("ID", R.id.txsq_id);
		adapter.addField("CREATEDATE", R.id.txsq_date);
		adapter.addField(new FieldMap("STATUS", 3) {
			@Override
			public Object fix(View itemV, Integer po, Object o, Object jo) {
				JSONObject joo = (JSONObject) jo;
				try {
					String status = joo.getString("STATUS");
					TextView tv = (TextView) itemV
							.findViewById(R.id.txsq_status);
					// "未审核" stays as is with worthstyle, and "审核通过" shows as "已通过" with
					// arrivestyle. Every other value falls to "未通过" with cancelstyle. Each branch
					// sets all four properties, so a recycled row does not carry over another
					// row's style.
					if (status.equals("未审核")) {
						tv.setText("未审核");
						tv.setBackgroundResource(R.drawable.worthstyle);
						tv.setTextColor(getResources().getColor(R.color.white));
						// Padding follows the background because setting a background drawable can
						// replace the view's padding.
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
					if (success) {
						dialoger.showToastShort(ItemTXSQHistroy.this, "加载成功");
						JSONObject jsonObject = new JSONObject(response.result);
						// The empty-list view appears only when "total" is exactly 0. A reply
						// lacking "total" throws into the catch and leaves the view unchanged.
						if (jsonObject.getInt("total") == 0) {
							txsqtv.setVisibility(View.VISIBLE);
						} else {
							txsqtv.setVisibility(View.GONE);
						}
						// Scrolls to the top only when page one loads, so appending later pages
						// does not jump the list.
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

	public void toBack() {
		finish();
	}

	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Takes the id from the row view bound to "ID" and passes it under "txsqId", the extra
		// name ItemTXSQDetail injects.
		String txsqId = ((TextView) view.findViewById(R.id.txsq_id)).getText()
				.toString();
		Intent intent = new Intent(this, ItemTXSQDetail.class);
		intent.putExtra("txsqId", txsqId);
		this.startActivity(intent);
	}
}
