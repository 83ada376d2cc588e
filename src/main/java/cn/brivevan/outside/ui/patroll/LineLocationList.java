/*
 * Lists the locations of one scheduled line and opens the execution screen for a location not yet
 * patrolled. lineId and scheduleId come from LineList. loadData sends them together with the
 * newest local user's id and binds each location's name, id and status into its row. itemClick
 * decides from the status text alone, and onResume refreshes the list so that a location finished
 * in LocationExecute shows as done when the user comes back.
 */
package cn.brivevan.outside.ui.patroll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.RefreshListView;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LineLocationList extends BaseActivity {
	@Inject
	IDialog dialoger;

	@Inject
	DhDB db;

	@InjectExtra(name = "lineId")
	String lineId;
	@InjectExtra(name = "scheduleId")
	String scheduleId;

	@InjectView(id = R.id.location_list, itemClick = "itemClick")
	RefreshListView listView;
	@InjectView(id = R.id.none_text)
	View noneText;
	@InjectView(click = "toBack", id = R.id.back)
	View backBtn;

	NetJSONAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patroll_location_list);

		this.checkInternet();

	}

	private void loadData() {
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");

		adapter = new NetJSONAdapter(AppUtils.getUrl("patrol_execute_locationList"), this, R.layout.adapter_patroll_location);

		// 添加参数
		adapter.addparam("LINEID", lineId);
		adapter.addparam("SCHEDULEID", scheduleId);
		// The newest SysUsers row by createtime supplies the user id sent as CREATEUSER.
		adapter.addparam("CREATEUSER", user.getUserid());
		// 加载对应的字段
		adapter.addField("NAME", R.id.location_name);
		adapter.addField("LOCATIONID", R.id.location_id);
		// itemClick reads the STATUS text bound here to tell whether the location was already
		// patrolled.
		adapter.addField("STATUS", R.id.location_status);
		
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

			@Override
			public void callBack(Response response) {
				boolean flag = response.isSuccess();
				try {
					if (flag) {
						// A total of 0 shows the empty view. An unparsable result is only logged,
						// and a failed response changes nothing.
						if (new JSONObject(response.result).getInt("total") == 0) {
							noneText.setVisibility(View.VISIBLE);
						} else {
							noneText.setVisibility(View.GONE);
						}
						dialoger.showToastShort(LineLocationList.this, "加载成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// 啓動
		adapter.refresh();
		adapter.showProgressOnFrist(true);

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 描述：检查网络
	 */
	private void checkInternet() {
		final boolean netWorkStatus = AppUtils.checkNetWorkStatus(LineLocationList.this);

		if (!netWorkStatus) {
			dialoger.showToastLong(LineLocationList.this, LineLocationList.this.getResources().getString(R.string.app_network_bad));
		} else {
			// 加载数据
			this.loadData();
		}
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		String locationId = ((TextView) view.findViewById(R.id.location_id)).getText().toString();
		String status = ((TextView) view.findViewById(R.id.location_status)).getText().toString();

		// Any non-empty status text means the location is done today, so only a toast appears. An
		// empty status passes lineId, locationId and scheduleId on to LocationExecute.
		if (!status.equals("")) {
			dialoger.showToastLong(this, "该位置今日已巡");
		} else {
			Intent intent = new Intent(this, LocationExecute.class);
			intent.putExtra("lineId", lineId);
			intent.putExtra("locationId", locationId);
			intent.putExtra("scheduleId", scheduleId);
			startActivity(intent);
		}
	}

	public void toBack() {
		this.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// adapter is only created when the network was available
		if (adapter != null) {
			// onResume also runs right after onCreate, so on first open the list is requested both
			// from loadData and from here.
			adapter.refresh();
		}
	}

}
