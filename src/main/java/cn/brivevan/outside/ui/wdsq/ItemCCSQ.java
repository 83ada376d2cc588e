/*
 * Collects a business-trip application form and posts it to the "travel_Add" endpoint for the
 * newest local user. toSubmit passes three gates in order: checkData for required fields, the
 * network status, and daystime for the start and end times. Only after these does it build the
 * request. A response whose flag is 1 leads to showDialog, which toasts, clears the form and opens
 * ItemCCSQHistroy. Separate buttons finish the screen or open the history list directly.
 */
package cn.brivevan.outside.ui.wdsq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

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
 * 出差申请
 */
public class ItemCCSQ extends BaseActivity {

	@InjectView(click = "toBack", id = R.id.item_ccsq_back)
	View backBtn;
	@InjectView(click = "toHistory", id = R.id.item_ccsq_history)
	View historyBtn;
	@InjectView(id = R.id.ccsq_starttime)
	TextView startTime;
	/**
	 * Despite its id, this view holds the end time that daystime parses and that is sent as
	 * ENDTIME.
	 */
	@InjectView(id = R.id.ccsq_days)
	TextView endtime;
	@InjectView(id = R.id.ccsq_place)
	EditText place;
	@InjectView(id = R.id.ccsq_reason)
	EditText reason;
	@InjectView(id = R.id.ccsq_plan)
	EditText plan;
	@InjectView(id = R.id.ccsq_budget)
	EditText budget;
	@InjectView(id = R.id.ccsq_advance)
	EditText advance;
	@InjectView(id = R.id.ccsq_remark)
	EditText remark;
	@InjectView(click = "toSubmit", id = R.id.ccsq_submit)
	View submitBtn;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_ccsq);
	}

	public void toSubmit() {
		// Field checks come first, so the network is tested only for a complete form. daystime
		// runs last, so its alert appears only when all else passes.
		if (checkData()) {
			if (!AppUtils.checkNetWorkStatus(this)) {
				dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			} else {
				if (daystime()) {
					// The submitting user is the first SysUsers row by descending createtime. Its
					// id and name are sent as CREATEUSER and CREATEUSERNAME.
					SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
					DhNet network = new DhNet(AppUtils.getUrl("travel_Add"));
					network.addParam("PLACE", place.getText());
					network.addParam("CREATEUSER", user.getUserid());
					network.addParam("STARTTIME", startTime.getText());
					network.addParam("ENDTIME", endtime.getText());
					network.addParam("REASON", reason.getText());
					network.addParam("PLAN", plan.getText());
					network.addParam("BUDGET", budget.getText());
					network.addParam("ADVANCE", advance.getText());
					network.addParam("REMARK", remark.getText());
					network.addParam("CREATEUSERNAME", user.getUsername());
					NetTask netTask = new NetTask(this) {
						@Override
						public void doInUI(Response response, Integer transfer) {
							try {
								// The plain response body must be JSON with an integer "flag".
								// Only 1 counts as success. Any other value, or any exception
								// while parsing, shows a failure toast and keeps the form as
								// entered.
								JSONObject jsonObject = new JSONObject(response.plain());
								if (jsonObject.getInt("flag") == 1) {
									// daystime is checked again here and once more inside
									// showDialog. Both checks read the same unchanged fields, so
									// they pass whenever the first one did.
									if (daystime()) {
										dialoger.showToastLong(ItemCCSQ.this, "提交数据成功");
										showDialog();
									}
								} else {
									dialoger.showToastLong(ItemCCSQ.this, "提交数据失败");
								}
							} catch (Exception e) {
								dialoger.showToastLong(ItemCCSQ.this, "提交数据失败！");
								e.printStackTrace();
							}
						}
					};
					network.doPostInDialog(netTask);
				}
			}
		}

	}

	private boolean daystime() {
		// Both texts are parsed with the pattern yyyy-MM-dd HH:mm. before is strict, so an end
		// equal to the start is rejected as well as an earlier one, and false is returned after
		// the alert.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String starttime = startTime.getText().toString();
		String endtimes = endtime.getText().toString();
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(sdf.parse(starttime));
			c2.setTime(sdf.parse(endtimes));
			Boolean isBefore = c1.before(c2);
			if (!isBefore) {
				new AlertDialog.Builder(ItemCCSQ.this).setTitle("提示")
						.setMessage("结束时间小于开始时间，请重新选择").setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				return false;
			}
		} catch (ParseException e) {
			// If either text does not match the pattern, the exception is printed and the method
			// falls through to return true. The time order then goes unchecked.
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * 检查必填字段
	 */
	private boolean checkData() {
		// Fields are tested in order, and only the first missing one is reported. Time views count
		// as unset while they still show the placeholder "选择时间". Place and reason must be
		// non-empty, while plan, budget, advance and remark may stay blank.
		boolean flag = false;

		if (startTime.getText().toString().equals("选择时间")) {
			dialoger.showToastLong(this, "开始时间不能为空");
		} else if (endtime.getText().toString().equals("选择时间")) {
			dialoger.showToastLong(this, "结束时间不能为空");
		} else if (place.getText().toString().equals("")) {
			dialoger.showToastLong(this, "出差地址不能为空");
		} else if (reason.getText().toString().equals("")) {
			dialoger.showToastLong(this, "出差事由不能为空");
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 提交完成后清空数据
	 */
	private void clearData() {
		// Restores the same placeholder text that checkData treats as an unset time, so the next
		// submission has to pick times again.
		startTime.setText("选择时间");
		endtime.setText("选择时间");
		place.setText("");
		reason.setText("");
		plan.setText("");
		budget.setText("");
		advance.setText("");
		remark.setText("");
	}

	/**
	 * 出差申请提交成功后提示并跳转到历史记录
	 */
	private void showDialog() {
		if (daystime()) {
			Toast toast = Toast.makeText(getApplicationContext(), "出差申请提交成功！", Toast.LENGTH_LONG);
			toast.show();
			// The form is cleared before the history screen starts, so returning to this activity
			// shows the empty placeholder state.
			clearData();
			Intent intent = new Intent(this, ItemCCSQHistroy.class);
			startActivity(intent);
		}
	}

	public void toBack() {
		finish();
	}

	/**
	 * 出差申请历史记录
	 */
	public void toHistory() {
		// Opens the history list without submitting anything or clearing the form.
		Intent intent = new Intent();
		intent.setClass(this, ItemCCSQHistroy.class);
		startActivity(intent);
	}
}
