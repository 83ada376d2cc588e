/*
 * Shows the newest local user's tasks that match STATUS 5 in a pull-to-refresh list, and opens
 * ItemWDRWDetail for a tapped row. onCreate sets the layout and then calls checkInternet, which
 * only delegates to loadData. loadData creates a NetJSONAdapter on "task_List", adds the assignee
 * and status parameters, and binds row fields. It also registers a success callback that shows or
 * hides the empty-state view, then sets the adapter on the list.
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
 * 完成页面
 */

public class ItemWDRWYes extends BaseActivity {

	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	@InjectView(id = R.id.wdrwyes_listview, itemClick = "itemClick")
	RefreshListView listview;
	NetJSONAdapter adapter;
	@InjectView(id = R.id.none_text)
	View noneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdrw_yes);
		checkInternet();
	}

	private void checkInternet() {

		loadData();
	}

	/**
	 * 加载数据
	 */

	private void loadData() {

		adapter = new NetJSONAdapter(AppUtils.getUrl("task_List"), ItemWDRWYes.this,
				R.layout.adapter_task);
		// The user is the first SysUsers row by descending createtime, that is, the latest one
		// stored locally. Its id is read directly, so the table must not be empty here.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("ASSIGNEEID", user.getUserid());
		// Only this STATUS value and the target activity opened in itemClick differ from the
		// not-started list, which uses STATUS 0.
		adapter.addparam("STATUS", 5);
		adapter.addField("ID", R.id.task_id);
		adapter.addField("TASKTITLE", R.id.task_title);
		adapter.addField("CONTENT", R.id.task_content);
		adapter.addField("LINKMAN", R.id.task_linkman);
		adapter.addField("CREATEDATE",R.id.task_time);
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
		
			@Override
			public void callBack(Response response) {
				boolean	flag = response.isSuccess();
				try {
					if(flag)
					{
						// The success result must be a JSON object carrying an integer "total",
						// and none_text is visible only when it equals 0. If parsing fails, the
						// exception is printed, and both the visibility change and the toast are
						// skipped.
						JSONObject objs = new JSONObject(response.result);
						if (objs.getInt("total") == 0) {
							noneText.setVisibility(View.VISIBLE);
						} else {
							noneText.setVisibility(View.GONE);
						}
						dialoger.showToastShort(ItemWDRWYes.this, "加载成功");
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
		// The task id is read from the task_id text of the tapped row, set through the ID field
		// binding. It is handed on as the "taskId" extra.
		String taskId = ((TextView) view.findViewById(R.id.task_id)).getText().toString();
		Intent intent = new Intent(ItemWDRWYes.this, ItemWDRWDetail.class);
		intent.putExtra("taskId", taskId);
		startActivity(intent);

	}

}
