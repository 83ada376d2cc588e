/*
 * Lists the current user's tasks with status 1 in a pull-to-refresh list backed by a
 * NetJSONAdapter, and opens ItemWDRWEdit for a tapped task. ItemWDRW shows this activity's window
 * as its middle page and calls refresh on this list's adapter when a task's status changes.
 */
package cn.brivevan.outside.ui.wdrw;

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
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemWDRWDo extends BaseActivity {

	@InjectView(id = R.id.wdrwdo_listview, itemClick = "itemClick")
	RefreshListView listview;

	@InjectView(id = R.id.none_text)
	RelativeLayout noneText;

	@Inject
	DhDB db;

	NetJSONAdapter adapter;

	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdrw_do);
		checkInternet();
	}

	private void checkInternet() {
		loadData();
	}

	// 链接url，找到即将下载页面的json资源链接
	private void loadData() {
		adapter = new NetJSONAdapter(AppUtils.getUrl("task_List"), this,
				R.layout.adapter_task);
		// The current user is taken to be the most recently created SysUsers row; its id limits
		// the list to tasks assigned to that user.
		SysUsers user = db.queryFrist(SysUsers.class,
				" 1 = 1 order by createtime desc ");
		adapter.addparam("ASSIGNEEID", user.getUserid());
		adapter.addparam("STATUS", 1);
		// ID is bound to a view in each row so that itemClick can read the task id back from the
		// tapped row.
		adapter.addField("ID", R.id.task_id);
		adapter.addField("TASKTITLE", R.id.task_title);
		adapter.addField("CONTENT", R.id.task_content);
		adapter.addField("LINKMAN", R.id.task_linkman);
		adapter.addField("CREATEDATE", R.id.task_time);

		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

			@Override
			public void callBack(Response response) {
				boolean success = response.isSuccess();
				try {
					if (success) {
						JSONObject jo = new JSONObject(response.result);
						// A total of 0 shows the empty placeholder and any other count hides it.
						// The placeholder therefore follows every reload, not just the first.
						if (jo.getInt("total") == 0) {
							noneText.setVisibility(View.VISIBLE);
						} else {
							noneText.setVisibility(View.GONE);
						}

						dialoger.showToastShort(ItemWDRWDo.this, "加载成功");
					}
				} catch (JSONException e) {
					// A reply without total is only logged, and the placeholder keeps its previous
					// state.
					e.printStackTrace();
				}

			}

		});

		adapter.refresh();

		adapter.showProgressOnFrist(true);

		listview.setAdapter(adapter);
	}

	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The id comes from the row's task_id text, which the ID field above fills.
		TextView taskIdTX = (TextView) view.findViewById(R.id.task_id);
		String taskId = taskIdTX.getText().toString();

		Intent i = new Intent(this, ItemWDRWEdit.class);
		i.putExtra("taskId", taskId);

		startActivity(i);
	}

}
