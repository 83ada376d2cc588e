/*
 * Lists the newest local user's business-trip applications from the "travel_List" endpoint and
 * opens ItemCCSQDetail for a tapped row. onCreate calls checkInternet. When offline, this only
 * toasts, and the list gets no adapter. Otherwise loadData binds the id, date, place and a
 * custom-drawn status badge to rows of adapter_ccsq. A success callback shows the ccsqtv
 * placeholder when total is 0 and scrolls to the top on the first page.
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

/**
 * 出差申请历史 
 */
public class ItemCCSQHistroy extends BaseActivity {

	@InjectView(click = "toBack", id = R.id.ccsq_list_back)
	View backBtn;
	@InjectView(id = R.id.ccsq_listview, itemClick = "itemClick")
	RefreshListView listview;
	@InjectView(id = R.id.ccsqtv)
	RelativeLayout ccsqtv;
	NetJSONAdapter adapter;
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_ccsq_list);
		checkInternet();
	}

	/** 检测网络连接 */
	private void checkInternet() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		} else {
			this.loadData();
		}
	}

	/** 加载数据 */
	private void loadData() {
		adapter = new NetJSONAdapter(AppUtils.getUrl("travel_List"), this, R.layout.adapter_ccsq);
		// The creator filter uses the first SysUsers row by descending createtime, the same user
		// ItemCCSQ submits as. getUserid is called directly, so a stored user must exist.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("CREATEUSER", user.getUserid());
		adapter.addField("ID", R.id.ccsq_id);
		adapter.addField("CREATEDATE", R.id.ccsq_date);
		// This binding sets the status badge itself rather than copying text. "未审核" keeps its text
		// with one background, and "审核通过" is shown as "已通过" with another. Every other value,
		// including unexpected ones, is shown as "未通过" with a third. All three use white text and
		// 2-pixel padding.
		adapter.addField(new FieldMap("STATUS", 3) {

			@Override
			public Object fix(View itemV, Integer po, Object o, Object jo) {
				JSONObject joo = (JSONObject) jo;

				try {
					String status = joo.getString("STATUS");
					TextView tv = (TextView) itemV.findViewById(R.id.ccsq_status);
					if (status.equals("未审核")) {
						tv.setText("未审核");
						tv.setBackgroundResource(R.drawable.worthstyle);
						tv.setTextColor(getResources().getColor(R.color.white));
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
		adapter.addField("PLACE", R.id.ccsq_place);

		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

			@Override
			public void callBack(Response response) {
				boolean flag = response.isSuccess();
				try {
					if (flag) {
						// Here the toast is shown before the result is parsed, so it still appears
						// when reading "total" fails.
						dialoger.showToastShort(ItemCCSQHistroy.this, "加载成功");
						JSONObject objs = new JSONObject(response.result);
						if (objs.getInt("total") == 0) {
							ccsqtv.setVisibility(View.VISIBLE);
						} else {
							ccsqtv.setVisibility(View.GONE);
						}
						// When the adapter reports page 1, the list is moved back to its first
						// row. A refresh then starts at the top, while later pages keep the scroll
						// position.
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

	/** 点击item跳转到详情页面 */
	public void itemClick(AdapterView<?> adapters, View view, int position, long id) {
		// The id is taken from the row's ccsq_id text, filled by the ID binding, and passed as the
		// "ccsqId" extra that ItemCCSQDetail injects.
		String ccsqId = ((TextView) view.findViewById(R.id.ccsq_id)).getText().toString();
		Intent intent = new Intent(this, ItemCCSQDetail.class);
		intent.putExtra("ccsqId", ccsqId);
		startActivity(intent);
	}
}
