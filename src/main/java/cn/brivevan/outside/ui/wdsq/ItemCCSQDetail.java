/*
 * Loads one business-trip application and fills read-only text views with its fields. onCreate
 * sets the layout and calls loadData. loadData shows a toast when the network is down; otherwise
 * it issues a GET to "travel_initDetail" with the injected id, with a progress dialog. The
 * callback parses the plain response as a JSON object and writes each field to its view, adding a
 * currency sign to the money fields.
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

/**
 * 出差申请Detail
 */
public class ItemCCSQDetail extends BaseActivity {
	/**
	 * Filled from the "ccsqId" intent extra that ItemCCSQHistroy puts when a row is tapped. It is
	 * sent as the ID parameter.
	 */
	@InjectExtra(name = "ccsqId")
	String ccsqId;
	@InjectView(click = "toBack", id = R.id.ccsq_detail_back)
	View backBtn;
	@InjectView(id = R.id.ccsq_status)
	TextView status;
	@InjectView(id = R.id.ccsq_approval)
	TextView approval;
	@InjectView(id = R.id.ccsq_place)
	TextView place;
	@InjectView(id = R.id.ccsq_starttime)
	TextView starttime;
	@InjectView(id = R.id.ccsq_reason)
	TextView reason;
	@InjectView(id = R.id.ccsq_date)
	TextView date;
	@InjectView(id = R.id.ccsq_endtime)
	TextView endTime;
	@InjectView(id = R.id.ccsq_plan)
	TextView plan;
	@InjectView(id = R.id.ccsq_budget)
	TextView budget;
	@InjectView(id = R.id.ccsq_advance)
	TextView advance;
	@InjectView(id = R.id.ccsq_remark)
	TextView remark;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_ccsq_detail);
		loadData();
	}

	/**
	 * 获取item数据
	 */
	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			// When offline, only a toast is shown and no request is made, so the views keep their
			// layout text.
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		} else {
			DhNet network = new DhNet(AppUtils.getUrl("travel_initDetail"));
			network.addParam("ID", ccsqId);
			NetTask netTask = new NetTask(this) {

				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						// JSONObject.getString throws for an absent key, so a single missing field
						// stops filling at that point. Views set before it keep their values,
						// later ones keep their layout text, and the failure toast appears.
						JSONObject jsonObject = new JSONObject(response.plain());
						place.setText(StringUtils.nullToString(jsonObject.getString("PLACE")));
						status.setText(StringUtils.nullToString(jsonObject.getString("STATUS")));
						approval.setText(StringUtils.nullToString(jsonObject.getString("APPROVAL")));
						starttime.setText(StringUtils.nullToString(jsonObject.getString("STARTTIME")));
						reason.setText(StringUtils.nullToString(jsonObject.getString("REASON")));
						date.setText(StringUtils.nullToString(jsonObject.getString("CREATEDATE")));
						endTime.setText(StringUtils.nullToString(jsonObject.getString("ENDTIME")));
						plan.setText(StringUtils.nullToString(jsonObject.getString("PLAN")));

						// The currency sign is prefixed only to a non-empty value. A blank budget
						// stays blank instead of showing a lone sign, while "1200" becomes
						// "￥1200".
						String budgetStr = StringUtils.nullToString(jsonObject.getString("BUDGET"));
						if (!budgetStr.equals("")) {
							budgetStr = "￥" + budgetStr;
						}
						budget.setText(budgetStr);
						// The advance amount follows the same rule as the budget: the sign is
						// added only when the text is not empty.
						String advanceStr = StringUtils.nullToString(jsonObject.getString("ADVANCE"));
						if (!advanceStr.equals("")) {
							advanceStr = "￥" + advanceStr;
						}
						advance.setText(advanceStr);
						remark.setText(StringUtils.nullToString(jsonObject.getString("REMARK")));

					} catch (Exception e) {
						dialoger.showToastLong(ItemCCSQDetail.this, "读取数据失败！");
						e.printStackTrace();
					}
				}

			};
			network.doGetInDialog(netTask);
		}

	}

	public void toBack() {
		finish();
	}
}
