package cn.brivevan.outside.ui.newinfocollect;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.adapter.NewInfocollectListAdapter;
import cn.brivevan.outside.bean.InfoNotice;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * 公用资源: the company's notices as grouped cards. Each group of the reply is one row of
 * NewInfocollectListAdapter (one notice: a single card, more: a header with sub-rows); rows open
 * NewInfocollectDetail. A failed load shows the error view with a retry button.
 */
public class NewInfocollectListActivity extends BaseActivity {

	@InjectView(id = R.id.newinfolist_back, click = "toBack")
	View backBtn;
	@InjectView(id = R.id.new_info_collect_list_title)
	TextView title;
	@InjectView(id = R.id.errornewinfo)
	View errorLayout; // 加载失败
	@InjectView(id = R.id.error_buttonnewinfo, click = "loadData")
	View retryBtn;
	@InjectView(id = R.id.none_text_newinfo)
	View noneText; // 无数据显示
	@InjectView(id = R.id.new_infocollect_listview)
	ListView listView;

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	/**
	 * This list is filled and cleared in place, and the adapter was built with it, so
	 * notifyDataSetChanged is enough to show new groups.
	 */
	private List<List<InfoNotice>> lists = new ArrayList<List<InfoNotice>>();
	private NewInfocollectListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newinfocollectlist);
		title.setText(getIntent().getStringExtra("title"));
		adapter = new NewInfocollectListAdapter(lists, this);
		listView.setAdapter(adapter);
		loadData();
	}

	/**
	 * 加载数据; also the retry button's handler
	 */
	public void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			// Offline also shows the error view, so the retry button is reachable.
			showError();
			return;
		}
		// The notices are requested for the newest local user's company.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		DhNet net = new DhNet(AppUtils.getUrl("outside_info_notice_client_newList"));
		net.addParam("COMPANYID", user.getCompanyId());
		net.addParam("userid", user.getUserid());
		net.addParam("username", user.getUsername());
		NetTask task = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONObject json = new JSONObject(response.plain());
					// "list" holds the groups, each an array of notices with the InfoNotice keys.
					List<List<InfoNotice>> groups = new Gson().fromJson(json.getJSONArray("list").toString(),
							new TypeToken<List<List<InfoNotice>>>() {
							}.getType());
					// Clearing happens only after the reply parsed, so a bad reply leaves the old
					// groups in place behind the error view.
					lists.clear();
					// An empty group has no first notice to show, so it is left out.
					for (List<InfoNotice> group : groups) {
						if (group != null && !group.isEmpty()) {
							lists.add(group);
						}
					}
					adapter.notifyDataSetChanged();
					errorLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// The empty text shows when the reply had no groups or only empty ones.
					noneText.setVisibility(lists.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					showError();
				}
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
				// A failed request also ends on the error view, as a failed parse does.
				showError();
			}
		};
		net.doGetInDialog(task);
	}

	private void showError() {
		// Only the error view stays visible: the list and the empty text are hidden.
		errorLayout.setVisibility(View.VISIBLE);
		noneText.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	public void toBack() {
		finish();
	}
}
