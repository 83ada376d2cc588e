/*
 * Shows one request record fetched from the server. onCreate inflates the layout and calls
 * loadData, which first checks the network. It then sends a GET to the "leave_initDetail" endpoint
 * with the id received in the "qjsqId" extra. The response callback parses the body as a JSON
 * object and copies seven of its keys into the matching text views, or shows a failure toast
 * instead.
 */
package cn.brivevan.outside.ui.wdsq;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public class ItemQJSQDetail extends BaseActivity {
	/**
	 * Filled from the intent extra that ItemQJSQHistroy.itemClick puts under this same key; if the
	 * two names drift apart, this field will not receive the tapped row's id.
	 */
	@InjectExtra(name = "qjsqId")
	String qjsqId;
	@Inject
	IDialog dialoger;
	@InjectView(id = R.id.qjsq_type)
	TextView type;
	@InjectView(id = R.id.qjsq_status)
	TextView status;
	@InjectView(id = R.id.qjsq_approval)
	TextView approval;
	@InjectView(id = R.id.qjsq_starttime)
	TextView starttime;
	@InjectView(id = R.id.qjsq_endtime)
	TextView endtime;
	@InjectView(id = R.id.qjsq_reason)
	TextView reason;
	@InjectView(id = R.id.qjsq_date)
	TextView date;
	@InjectView(id = R.id.qjsq_detail_back, click = "toBack")
	View backBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_qjsq_detail);
		loadData();
	}
	
	private void loadData() {
        
		// Without a connection only a toast is shown; no request is made and the views keep their
		// layout defaults.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this,
					getResources().getString(R.string.app_network_bad));
		} else {
			 DhNet network = new DhNet(AppUtils.getUrl("leave_initDetail"));
			 network.addParam("ID", qjsqId);
			 NetTask netTask = new NetTask(this){
				@Override
				public void doInUI(Response response, Integer transfer) {
					 // Keys are read one at a time with getString, which throws when a key is
					 // absent. A reply missing "REASON", for example, still fills type, status,
					 // approval and both times before the catch shows the failure toast.
					 try {
						 JSONObject jsonObject = new JSONObject(response.plain());
						 type.setText(StringUtils.nullToString(jsonObject.getString("TYPE")));
						 status.setText(StringUtils.nullToString(jsonObject.getString("STATUS")));
						 approval.setText(StringUtils.nullToString(jsonObject.getString("APPROVAL")));
						 starttime.setText(StringUtils.nullToString(jsonObject.getString("STARTTIME")));
						 endtime.setText(StringUtils.nullToString(jsonObject.getString("ENDTIME")));
						 reason.setText(StringUtils.nullToString(jsonObject.getString("REASON")));
						 date.setText(StringUtils.nullToString(jsonObject.getString("CREATEDATE")));
					} catch (Exception e) {
						dialoger.showToastLong(ItemQJSQDetail.this,"读取数据失败！");
						e.printStackTrace();
					}
				}
			 };
			 network.doGetInDialog(netTask);
		}
	}
	 
	public void toBack() {
		this.finish();
	}
}
