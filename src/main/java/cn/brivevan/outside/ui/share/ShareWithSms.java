/*
 * Lists contacts fetched from the server for the current user's company, lets the user check some,
 * and hands their phone numbers with a preset text to the device's messaging app. initListView
 * fills listadapter from the reply. toSendSms and onBackPressed both read that adapter and treat a
 * null one as nothing loaded.
 */
package cn.brivevan.outside.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.brivevan.outside.adapter.ChooseAddressAdapter;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWithSms extends BaseActivity {
    
    @InjectView(id = R.id.back,click="onBackPressed")
	View backBtn;
    
    @InjectView(id = R.id.choose_list)
	ListView listView;
    
    ChooseAddressAdapter listadapter;
    
    @Inject
    IDialog dialoger;
	@Inject
	DhDB db;
    
    @InjectView(id = R.id.sure,click="toSendSms")
   	View sureBtn;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_with_sms);
		initListView();
	}
    @Override
    public void onBackPressed() {
    	// Before the list loads, back simply closes the screen; afterwards the screen closes only
    	// when backData returns true, so a false return keeps the user here.
    	if(listadapter == null){
    		this.finish();
    	}else{
	    	boolean isTop = listadapter.backData();
	    	if(isTop){
	    		this.finish();
	    	}
    	}
    }
    
    private void initListView(){
    	DhNet net = new DhNet(AppUtils.getUrl("addressBook_client_queyrSaler"));
    	// The company id comes from the newest SysUsers row by createtime; the request runs under
    	// a dialog and its reply reaches doInUI.
    	net.addParam("COMPANYID", db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ").getCompanyId());
    	NetTask netTask = new NetTask(this){
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// A malformed reply is swallowed here, leaving listadapter null, which toSendSms
					// takes as no one picked.
					JSONObject data = new JSONObject(response.plain());
					listadapter = new ChooseAddressAdapter(ShareWithSms.this, data);
					listView.setAdapter(listadapter);
				} catch (Exception e) {
					e.printStackTrace();
					dialoger.showToastLong(ShareWithSms.this, "读取数据失败！");
				}
			}
    	};
    	net.doGetInDialog(netTask);
    }
    
    public void toSendSms(){
    	// A null adapter and a null checked list both count as zero picks, so the toast shows
    	// instead of an empty send.
    	List<JSONObject> list = listadapter == null ? null : listadapter.getCheckedData();
    	int listsize = list == null ? 0 : list.size();
    	if(listsize==0){
    		dialoger.showToastLong(this, "没有选择人员");
    	}else{
    		StringBuilder phones = new StringBuilder("smsto://");
	    	String content = getString(R.string.share_sms_content);
	    	for (JSONObject jsonObject : list) {
				try {
					phones.append(jsonObject.getString("phone") + ";");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Uri uri = Uri.parse(phones.toString());
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", content);
			// Finishing first means that leaving the messaging app returns to the screen before
			// this one, not to this list.
			this.finish();
			startActivity(intent);
    	}
    }
}
