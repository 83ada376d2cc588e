/*
 * Shows one request record fetched from the server. When the network check passes, loadData sends
 * a GET to "leave_initDetail" with the id from the "txsqId" extra. The callback then copies six
 * keys of the JSON reply into text views, or shows a failure toast.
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

public class ItemTXSQDetail extends BaseActivity {
	/**
	 * Receives the id that ItemTXSQHistroy.itemClick puts under this same key.
	 */
	@InjectExtra(name = "txsqId")
	String txsqId;
	@Inject
	IDialog dialoger;
	@InjectView(id = R.id.txsq_status)
	TextView status;
	@InjectView(id = R.id.txsq_approval)
	TextView approval;
	@InjectView(id = R.id.txsq_starttime)
	TextView starttime;
	@InjectView(id = R.id.txsq_endtime)
	TextView endtime;
	@InjectView(id = R.id.txsq_reason)
	TextView reason;
	@InjectView(id = R.id.txsq_date)
	TextView date;
	@InjectView(id = R.id.txsq_detail_back, click = "toBack")
	View backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_txsq_detail);
		loadData();
	}

	private void loadData() {

		// Without a connection only a toast is shown; no request is made and the views keep their
		// layout defaults.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(
					R.string.app_network_bad));
		} else {
			DhNet network = new DhNet(AppUtils.getUrl("leave_initDetail"));
			network.addParam("ID", txsqId);
			NetTask netTask = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					// Each getString throws when its key is missing, so the views are filled in
					// order up to the first missing key. The remaining views stay unchanged, and
					// the failure toast is shown.
					try {
						JSONObject jsonObject = new JSONObject(response.plain());
						status.setText(StringUtils.nullToString(jsonObject
								.getString("STATUS")));
						approval.setText(StringUtils.nullToString(jsonObject
								.getString("APPROVAL")));
						starttime.setText(StringUtils.nullToString(jsonObject
								.getString("STARTTIME")));
						endtime.setText(StringUtils.nullToString(jsonObject
								.getString("ENDTIME")));
						reason.setText(StringUtils.nullToString(jsonObject
								.getString("REASON")));
						date.setText(StringUtils.nullToString(jsonObject
								.getString("CREATEDATE")));

					} catch (Exception e) {
						dialoger.showToastLong(ItemTXSQDetail.this, "读取数据失败！");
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
