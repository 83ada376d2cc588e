/*
 * Shows a server-fed list of notices filtered by the newest locally stored user and TYPE 1, and
 * opens a detail screen when a row is tapped. onCreate sets the layout and calls loadData, which
 * builds a NetJSONAdapter, adds request parameters and column-to-view bindings, registers a
 * success callback and starts the load. itemClick reads the text already shown in the tapped row
 * and hands it on as intent extras, so the detail screen can show the notice without a second
 * request.
 */
package cn.brivevan.outside.ui.wdxx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

/**
 * 
 * @ClassName ItemInfoNoticeGZZD
 * @description 通知公告
 */
public class ItemInfoNoticeGZZD extends BaseActivity {
	/**
	 * 自定义适配器，自带实现从网络加载json数据并填充到listview中
	 */
	NetJSONAdapter adapter;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	/**
	 * The framework routes row taps to itemClick by its name, so renaming that method silently
	 * breaks the link.
	 */
	@InjectView(id = R.id.info_notice_gzzdList, itemClick = "itemClick")
	ListView info_notice_gzzdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_info_notice_gzzd);
		loadData();
	}

	private void loadData() {
		// 初始化adapter
		adapter = new NetJSONAdapter(AppUtils.getUrl("outside_info_notice_client_List"), this,
				R.layout.item_info_notice_gzzd_detail);
		// Takes the newest SysUsers row by createtime. Its company id, user id and user name go
		// into every list request, so a stored user must exist before this screen opens.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("COMPANYID", user.getCompanyId());
		// The sibling list screens send the same request with TYPE 2 and TYPE 3 and their own row
		// layouts.
		adapter.addparam("TYPE", 1);
		adapter.addparam("ENABLED", 1);
		adapter.addparam("userid", user.getUserid());
		adapter.addparam("username", user.getUsername());
		// 把数据中的列名和列表项的id对应,后台返回的列表数据具有对应列名的话,就可以自动填充到列表子项中
		adapter.addField("TITLE", R.id.info_notice_title_gzzd);
		adapter.addField("UPDATEDATE", R.id.info_notice_time_gzzd);
		adapter.addField("CONTENT", R.id.info_notice_content_gzzd);
		// 数据加载完成回调接口，做一些操作。加载一定要放在接口设置之后。

		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response resp) {
				if (resp.isSuccess()) {
					dialoger.showToastShort(ItemInfoNoticeGZZD.this, "加载成功");
				}
			}
		});
		adapter.refresh();// 开始加载列表数据

		adapter.showProgressOnFrist(true);// 第一次自动加载的时候显示进度条
		info_notice_gzzdList.setAdapter(adapter);// 设置列表适配器
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Values come from the rendered row views, not from the adapter's data, so the detail
		// screen receives the trimmed text as displayed.
		String title = ((TextView) view.findViewById(R.id.info_notice_title_gzzd)).getText().toString().trim();
		String time = ((TextView) view.findViewById(R.id.info_notice_time_gzzd)).getText().toString().trim();
		String content = ((TextView) view.findViewById(R.id.info_notice_content_gzzd)).getText().toString().trim();
		Intent intent = new Intent(this, ItemInfoNoticeGZZDDetail.class);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		// The key is "context", matching the key the detail screen reads. Changing only one side
		// leaves the content empty.
		intent.putExtra("context", content);
		startActivity(intent);
	}

}
