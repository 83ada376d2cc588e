/*
 * Lists notices of TYPE 2 for the newest locally stored user, and opens ItemInfoNoticeTZGGDetail
 * with the tapped row's text. onCreate sets the layout and calls loadData, which configures a
 * NetJSONAdapter with request parameters and field bindings, registers a success toast and starts
 * the load. itemClick copies the displayed title, time and content into intent extras. A back view
 * closes the screen through toBack.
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
 * @ClassName ItemInfoNoticeTZGG
 * @description 通知公告
 */
public class ItemInfoNoticeTZGG extends BaseActivity {
	/**
	 * 自定义适配器，自带实现从网络加载json数据并填充到listview中
	 */
	NetJSONAdapter adapter;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	/**
	 * The click is bound by name to toBack, so the method name must stay as written.
	 */
	@InjectView(click = "toBack", id = R.id.item_wdxx_back)
	View backBtn;
	/**
	 * Row taps are dispatched to itemClick by name.
	 */
	@InjectView(id = R.id.info_notice_tzggList, itemClick = "itemClick")
	ListView info_notice_tzggList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_info_notice_tzgg);
		loadData();
	}

	public void toBack() {
		finish();
	}

	private void loadData() {
		// 初始化adapter
		adapter = new NetJSONAdapter(AppUtils.getUrl("outside_info_notice_client_List"), this,
				R.layout.item_info_notice_list_detail);
		// Needs at least one SysUsers row. The newest one by createtime supplies company, id and
		// name for the request.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("COMPANYID", user.getCompanyId());
		// This value is the only request parameter that differs from the other two list screens,
		// which send 1 and 3.
		adapter.addparam("TYPE", 2);
		adapter.addparam("ENABLED", 1);
		adapter.addparam("userid", user.getUserid());
		adapter.addparam("username", user.getUsername());
		// 把数据中的列名和列表项的id对应,后台返回的列表数据具有对应列名的话,就可以自动填充到列表子项中
		adapter.addField("TITLE", R.id.info_notice_title_tzgg);
		adapter.addField("UPDATEDATE", R.id.info_notice_time_tzgg);
		adapter.addField("CONTENT", R.id.info_notice_content_tzgg);
		// 数据加载完成回调接口，做一些操作。加载一定要放在接口设置之后。
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response resp) {
				if (resp.isSuccess()) {
					dialoger.showToastShort(ItemInfoNoticeTZGG.this, "加载成功");
				}
			}
		});
		adapter.refresh();// 开始加载列表数据

		adapter.showProgressOnFrist(true);// 第一次自动加载的时候显示进度条
		info_notice_tzggList.setAdapter(adapter);// 设置列表适配器

	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// The view ids read here must match those in addField above, or findViewById finds no view
		// in the row.
		String title = ((TextView) view.findViewById(R.id.info_notice_title_tzgg)).getText().toString().trim();
		String time = ((TextView) view.findViewById(R.id.info_notice_time_tzgg)).getText().toString().trim();
		String content = ((TextView) view.findViewById(R.id.info_notice_content_tzgg)).getText().toString().trim();
		Intent intent = new Intent(this, ItemInfoNoticeTZGGDetail.class);
		intent.putExtra("title", title);
		intent.putExtra("time", time);
		// Uses the key "content", which ItemInfoNoticeTZGGDetail reads. The GZZD pair uses
		// "context" instead.
		intent.putExtra("content", content);
		startActivity(intent);
	}

}
