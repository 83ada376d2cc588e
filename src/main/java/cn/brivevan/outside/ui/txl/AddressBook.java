/*
 * Shows the address book of the current user's company in a ListView. onCreate warns when offline,
 * then still requests the list for the company of the most recently created stored user. The whole
 * JSON response goes to an AddressAdapter, which also handles moving between levels. Back asks the
 * adapter to step up, and the activity closes only at the top level or before any adapter exists.
 */
package cn.brivevan.outside.ui.txl;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.brivevan.outside.adapter.AddressAdapter;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public class AddressBook extends BaseActivity {
	@InjectView(id = R.id.address_list)
	ListView listView;
	@InjectView(id = R.id.back, click = "onBackPressed")
	View backBtn;
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	AddressAdapter listadapter;

	/**
	 * 初始化构造
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.address_book);
		// This only warns; the request below is sent whether or not the network check passes.
		checkNet();
		initListView();
	}

	/**
	 * 检查网络
	 */
	private void checkNet() {
		if(!AppUtils.checkNetWorkStatus(this)){
			dialoger.showToastLong(this,getResources().getString(R.string.app_network_bad));
		}
	}

	/**
	 * 返回显示上一级
	 */
	@Override
	public void onBackPressed() {
		// listadapter stays null until a response has been parsed, so back closes the screen
		// straight away.
		if(listadapter == null){
			finish();
		}else{
			// A true result from backData is treated as "already at the top level", and only then
			// does the activity finish.
			boolean isTop = listadapter.backData();
			if(isTop){
				finish();
			}
		}
		}

	/**
	 * 初始化（根据所属公司加载通讯录）
	 */
	private void initListView(){
		DhNet net = new DhNet(AppUtils.getUrl("addressBook_client_queyrSaler"));
		// A stored SysUsers row must exist, because user is dereferenced on the next line.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		net.addParam("COMPANYID",user.getCompanyId());
		NetTask netTask = new NetTask(this){
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// Any parse or adapter failure leaves the list empty and shows a toast.
					JSONObject tree = new JSONObject(response.plain());
					 listadapter = new AddressAdapter(AddressBook.this, tree);
					listView.setAdapter(listadapter);

				} catch (Exception e) {
					e.printStackTrace();
					dialoger.showToastLong(AddressBook.this, "读取数据失败！");
				}
			}
		};
		net.doGetInDialog(netTask);
	}
}
