/*
 * Shows one outing application. Its id arrives as the wcsqId extra, which the history list puts on
 * its intent. loadData, called from onCreate after the layout is set, fetches the record from
 * off_initDetail with an ID parameter and writes seven JSON fields into the text views. Without a
 * network connection only a toast is shown, and the views keep their layout defaults.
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
 * @Description: 外出申请详情
 */
public class ItemWCSQDetail extends BaseActivity {

	@InjectView(id = R.id.wcsq_place)
	TextView place;

	@InjectView(id = R.id.wcsq_status)
	TextView status;

	@InjectView(id = R.id.wcsq_approval)
	TextView approval;

	@InjectView(id = R.id.wcsq_starttime)
	TextView starttime;

	@InjectView(id = R.id.wcsq_endtime)
	TextView endtime;

	@InjectView(id = R.id.wcsq_reason)
	TextView reason;

	@InjectView(id = R.id.wcsq_date)
	TextView date;

	// 返回
	@InjectView(id = R.id.wcsq_detail_back, click = "toBack")
	View backBtn;

	@Inject
	IDialog dialoger;

	/**
	 * Filled from the intent extra of the same name. ItemWCSQHistroy sets it from the tapped row's
	 * ID.
	 */
	@InjectExtra(name = "wcsqId")
	String wcsqId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wcsq_detail);
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {// 检查网络状态
			dialoger.showToastLong(this, this.getResources().getString(
					R.string.app_network_bad));
		} else {
			DhNet network = new DhNet(AppUtils.getUrl("off_initDetail"));
			network.addParam("ID", wcsqId);
			NetTask netTask = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						// Each value passes through StringUtils.nullToString before display.
						// getString throws on a missing key, so the fields are filled in order up
						// to the first missing one, the rest keep their earlier text, and a
						// failure toast shows. The same toast appears when the body is not JSON.
						JSONObject jsonObject = new JSONObject(response.plain());
						place.setText(StringUtils
								.nullToString(jsonObject.getString("PLACE")));
						status.setText(StringUtils
								.nullToString(jsonObject.getString("STATUS")));
						approval.setText(StringUtils
								.nullToString(jsonObject.getString("APPROVAL")));
						starttime
								.setText(StringUtils.nullToString(jsonObject
										.getString("STARTTIME")));
						endtime.setText(StringUtils.nullToString(jsonObject
								.getString("ENDTIME")));
						reason.setText(StringUtils.nullToString(jsonObject
								.getString("REASON")));
						date.setText(StringUtils
								.nullToString(jsonObject.getString("CREATEDATE")));

					} catch (Exception e) {

						dialoger.showToastLong(ItemWCSQDetail.this, "读取数据失败！");
						e.printStackTrace();
					}
				}
			};
			// Sends a GET through doGetInDialog, and the result reaches doInUI above.
			network.doGetInDialog(netTask);
		}
	}

	/*
	 * 返回按钮
	 */
	public void toBack() {
		finish();
	}

}
