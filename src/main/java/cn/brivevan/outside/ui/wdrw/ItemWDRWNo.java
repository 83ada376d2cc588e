/*
 * Shows a pull-to-refresh list of tasks for the newest locally stored user and opens ItemWDRWEdit
 * for a tapped row. onCreate sets the layout and calls checkInternet, which goes straight to
 * loadDate. loadDate builds a NetJSONAdapter on the "task_List" endpoint filtered by assignee and
 * STATUS 0, binds JSON keys to row views, and installs a callback that toggles the empty-state
 * view. It then attaches the adapter to the list.
 */
package cn.brivevan.outside.ui.wdrw;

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
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未开始页面
 */
public class ItemWDRWNo extends BaseActivity {
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	@InjectView(id = R.id.wdrwno_listview, itemClick = "itemClick")
	RefreshListView listview;
	NetJSONAdapter adapter;
	@InjectView(id = R.id.none_text)
	View noneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdrw_no);
		checkInternet();

	}

	private void checkInternet() {

		loadDate();
	}

	/**
	 * 加载数据
	 */

	private void loadDate() {

		adapter = new NetJSONAdapter(AppUtils.getUrl("task_List"), ItemWDRWNo.this,
				R.layout.adapter_task);
		// Takes the first SysUsers row ordered by createtime descending, which is the most
		// recently created local user. getUserid is called with no check, so at least one stored
		// user is required.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("ASSIGNEEID", user.getUserid());
		adapter.addparam("STATUS", 0);
		// Each addField binds a JSON key of a result row to a view id in adapter_task. The ID
		// binding is what itemClick reads back to find the task.
		adapter.addField("ID", R.id.task_id);
		adapter.addField("TASKTITLE", R.id.task_title);
		adapter.addField("CONTENT", R.id.task_content);
		adapter.addField("LINKMAN", R.id.task_linkman);
		adapter.addField("CREATEDATE",R.id.task_time);
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
		
			@Override
			public void callBack(Response response) {
				// Only a successful response is parsed, and its result must be a JSON object with
				// an integer "total". A total of 0 shows none_text and any other total hides it. A
				// JSONException is only printed, so the view keeps its previous state and no toast
				// appears.
				boolean	flag = response.isSuccess();
				try {
					if(flag)
					{
						JSONObject objs = new JSONObject(response.result);
						if (objs.getInt("total") == 0) {
							noneText.setVisibility(View.VISIBLE);
						} else {
							noneText.setVisibility(View.GONE);
						}
						dialoger.showToastShort(ItemWDRWNo.this, "加载成功");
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

	/**
	 * 点击item
	 */
	public void itemClick(final AdapterView<?> adapters, final View view, final int position, final long id) {
		// The id comes from the row's task_id text, filled by the ID binding, rather than from
		// position. It travels as the "taskId" extra.
		String taskId = ((TextView) view.findViewById(R.id.task_id)).getText().toString();
		Intent intent = new Intent(ItemWDRWNo.this, ItemWDRWEdit.class);
		intent.putExtra("taskId", taskId);
		startActivity(intent);

	}
}
