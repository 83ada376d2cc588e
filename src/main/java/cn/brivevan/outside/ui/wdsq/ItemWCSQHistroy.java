/*
 * Lists the outing applications of the most recently created stored user. loadData builds a
 * NetJSONAdapter on off_List with that user's id as CREATEUSER. It binds the ID, CREATEDATE,
 * STATUS and PLACE fields of each row into adapter_wcsq views, then refreshes the adapter and
 * attaches it to the list. A load callback shows the empty-state view when the server total is
 * zero. Tapping a row reads the id bound into that row and opens ItemWCSQDetail with it as the
 * wcsqId extra. Without a network connection no adapter is created and only a toast is shown.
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
 * @Description: 外出申请记录列表
 */
public class ItemWCSQHistroy extends BaseActivity {

	@Inject
	IDialog dialoger;

	@Inject
	DhDB db;

	@InjectView(id = R.id.wcsqtv)
	RelativeLayout wcsqtv;

	@InjectView(id = R.id.wcsq_listview, itemClick = "itemClick")
	RefreshListView listview;
	
	// 返回按钮
	@InjectView(id = R.id.wcsq_list_back, click = "toBack")
	View backBtn;

	/**
	 * Created in loadData, and stays null when the network check fails.
	 */
	NetJSONAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wcsq_list);
		checkInternet();
	}

	/**
	 * 检查网络状态
	 */
	private void checkInternet() {
		if (!AppUtils.checkNetWorkStatus(this)) {// 检查网络状态
			dialoger.showToastLong(this, this.getResources().getString(
					R.string.app_network_bad));
		} else {
			loadData();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		adapter = new NetJSONAdapter(AppUtils.getUrl("off_List"), this,
				R.layout.adapter_wcsq);
		
		SysUsers user=db.queryFrist(SysUsers.class," 1 = 1 order by createtime desc ");
		adapter.addparam("CREATEUSER",user.getUserid());//用户id
	
		// The id is written into a view of each row so that itemClick can read it back when the
		// row is tapped.
		adapter.addField("ID", R.id.wcsq_id);

		adapter.addField("CREATEDATE", R.id.wcsq_date);

		adapter.addField(new FieldMap("STATUS", 3) {
			@Override
			public Object fix(View itemView, Integer position, Object value,
					Object json) {
				// Styles the wcsq_status view directly from the row JSON. 未审核 keeps its text with
				// the worthstyle background, and 审核通过 is shown as 已通过 with arrivestyle. Any other
				// value, including an empty one, is shown as 未通过 with cancelstyle. A row without
				// STATUS only prints the exception and leaves the view unchanged.
				JSONObject jsonObject = ((JSONObject) json);
				try {
					String statusText = jsonObject.getString("STATUS");
					TextView tv = (TextView) itemView
							.findViewById(R.id.wcsq_status);
					if (statusText.equals("未审核")) {
						tv.setText("未审核");
						tv.setBackgroundResource(R.drawable.worthstyle);
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setPadding(2, 2, 2, 2);
					} else if (statusText.equals("审核通过")) {
						tv.setText("已通过");
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setBackgroundResource(R.drawable.arrivestyle);
						tv.setPadding(2, 2, 2, 2);
					} else {
						tv.setText("未通过");
						tv.setTextColor(getResources().getColor(R.color.white));
						tv.setBackgroundResource(R.drawable.cancelstyle);
						tv.setPadding(2, 2, 2, 2);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				return jsonObject;
			}
		});
		adapter.addField("PLACE", R.id.wcsq_place);
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				boolean success = response.isSuccess();
				try {
					if (success) {
						dialoger.showToastShort(ItemWCSQHistroy.this, "加载成功");
						// total is read from the whole response body. With total 0 the wcsqtv view
						// is shown, otherwise it is hidden, and on page 1 the list scrolls back to
						// its first row. A failed response changes nothing.
						int total = new JSONObject(response.result)
								.getInt("total");
						if (total == 0) {
							wcsqtv.setVisibility(View.VISIBLE);
						} else {
							wcsqtv.setVisibility(View.GONE);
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
	
	 /*
	    * 返回按钮
	    */
	   public void toBack(){ 
		   finish();
	   }

	/**
	 * 列表 item点击
	 */
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This text was bound from the row's ID field. The extra name must match the wcsqId that
		// the detail screen injects.
		String wcsqId = ((TextView) view.findViewById(R.id.wcsq_id)).getText()
				.toString();
		Intent intent = new Intent(this, ItemWCSQDetail.class);
		intent.putExtra("wcsqId", wcsqId);
		startActivity(intent);
	}

}
