package cn.brivevan.outside.ui.informationexamine;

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
 * 审批收集: lists the collected information that subordinates sent to the newest local user as
 * supervisor, with the value rating of each. Rows open InformationDetial, and the list reloads on
 * each resume so a rating just given shows.
 */
public class InformationList extends BaseActivity {
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	/**
	 * Stays null while offline, so onResume only refreshes after one successful setup.
	 */
	NetJSONAdapter adapter;

	@InjectView(id = R.id.informationexarmines_data, itemClick = "itemClick")
	RefreshListView listView;
	@InjectView(id = R.id.informationexamines_back, click = "toBack")
	View backBtn;
	@InjectView(id = R.id.info_mationexamines_title)
	TextView title;
	@InjectView(id = R.id.informationexarminestv)
	View noneText; // 无数据显示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_informationexamines_list);
		title.setText(getIntent().getStringExtra("title"));
		loadData();
	}

	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			return;
		}
		adapter = new NetJSONAdapter(AppUtils.getUrl("collect_ApproveList"), this,
				R.layout.adapter_informationexamines);
		// The newest local user by createtime is taken as the supervisor, so the list follows
		// whoever signed in last.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		// The supervisor is the SENDID that collect_add stored on each record.
		adapter.addparam("SENDID", user.getUserid());
		adapter.addField("ID", R.id.informationexamines_id);
		adapter.addField("TITLE", R.id.informationexamines_title);
		adapter.addField("CREATEUSERNAME", R.id.informationexamines_send);
		adapter.addField("CREATEDATE", R.id.informationexamines_time);
		// STATUS 0 to 4 is the value rating, labelled as in the sender's own history (InfoList).
		adapter.addField(new FieldMap("STATUS", R.id.informationexamines_status) {

			@Override
			public Object fix(View itemV, Integer position, Object value, Object item) {
				// optInt falls back to 0, so a missing or non-numeric STATUS shows as unrated with
				// the worthstyle background.
				JSONObject object = (JSONObject) item;
				TextView tv = (TextView) itemV.findViewById(R.id.informationexamines_status);
				int falg = object.optInt("STATUS", 0);
				// Only unrated records (0) get worthstyle; every rated value, 1 to 4, gets
				// cancelstyle.
				if (falg == 0) {
					tv.setBackgroundResource(R.drawable.worthstyle);
				} else {
					tv.setBackgroundResource(R.drawable.cancelstyle);
				}
				return valueName(falg);
			}
		});
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

			@Override
			public void callBack(Response response) {
				try {
					if (response.isSuccess()) {
						JSONObject object = new JSONObject(response.result);
						// The empty view depends on the server's "total", as in the other lists.
						if (object.getInt("total") == 0) {
							noneText.setVisibility(View.VISIBLE);
						} else {
							noneText.setVisibility(View.GONE);
						}
						// On the first page the list jumps back to the top, so a refresh after a
						// rating starts at the first row; later pages keep the scroll position.
						if (adapter.getPageNo() == 1) {
							listView.setSelection(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		adapter.refresh();
		adapter.showProgressOnFrist(true);
		listView.setAdapter(adapter);
	}

	/**
	 * 信息价值: 0 暂未评定, 1 暂无价值, 2 价值较小, 3 一般价值, 4 价值较高
	 */
	static String valueName(int status) {
		// Every value outside 1 to 4 falls to the default, so 0, 5 or -1 all read 暂未评定.
		switch (status) {
		case 1:
			return "暂无价值";
		case 2:
			return "价值较小";
		case 3:
			return "一般价值";
		case 4:
			return "价值较高";
		default:
			return "暂未评定";
		}
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// The record ID is read back from the hidden row view bound to "ID".
		String collectId = ((TextView) view.findViewById(R.id.informationexamines_id)).getText().toString();
		Intent intent = new Intent(InformationList.this, InformationDetial.class);
		intent.putExtra("collectId", collectId);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has just loaded the first page; later resumes come back from the detail.
		if (adapter != null && adapter.getCount() > 0) {
			adapter.refresh();
		}
	}

	public void toBack() {
		finish();
	}
}
