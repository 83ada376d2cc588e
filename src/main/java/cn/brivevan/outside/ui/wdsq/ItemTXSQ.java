/*
 * Lets the user file a request of type 6 through the "leave_Add" endpoint, then opens
 * ItemTXSQHistroy. onCreate loads the newest local user into the user field, and toSubmit later
 * sends that user's id and name. toSubmit runs three gates in order: daystime checks the time
 * order, checkData checks for placeholder or empty input, and then the network is checked. Only
 * after all three pass is the form posted. A "flag" of 1 in the reply clears the form and opens
 * the history screen.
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

public class ItemTXSQ extends BaseActivity {
	/**
	 * Set once in onCreate and read on every submission; it is not reloaded while this screen
	 * stays open.
	 */
	SysUsers user;
	@InjectView(id = R.id.txsq_start_time)
	TextView startTime;
	@InjectView(id = R.id.txsq_end_time)
	TextView endTime;
	@InjectView(id = R.id.txsq_reason)
	EditText reason;
	@InjectView(id = R.id.txsq_submit, click = "toSubmit")
	View submitBtn;
	@InjectView(id = R.id.item_txsq_back, click = "toBack")
	View backBtn;
	@InjectView(id = R.id.item_txsq_history, click = "toHistory")
	View historyBtn;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_txsq);
		loadData();
	}

	private void loadData() {
		user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
	}

	/**
	 * Parses both time views with "yyyy-MM-dd HH:mm" and rejects equal or reversed times with an
	 * alert, because Calendar.before is strict. If either text does not parse, such as the "选择时间"
	 * placeholder, the ParseException is caught and true is returned, leaving checkData to report
	 * the missing time.
	 */
	private boolean daystime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String starttime = startTime.getText().toString();
		String endtime = endTime.getText().toString();
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(sdf.parse(starttime));
			c2.setTime(sdf.parse(endtime));
			Boolean isBefore = c1.before(c2);
			if (!isBefore) {
				new AlertDialog.Builder(this).setTitle("提示")// 设置对话框标题
						.setMessage("结束时间小于开始时间，请重新选择")// 设置显示的内容
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 添加确定按钮
									@Override
									public void onClick(DialogInterface dialog,
											int which) {// 确定按钮的响应事件
									}
								}).show();
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	};

	// 提交
	public void toSubmit() {
		if (daystime()) {
			if (checkData()) {
				if (!AppUtils.checkNetWorkStatus(this)) {
					dialoger.showToastLong(this, getResources().getString(
							R.string.app_network_bad));
				} else {
					DhNet network = new DhNet(AppUtils.getUrl("leave_Add"));
					network.addParam("CREATEUSER", user.getUserid());
					network.addParam("STARTTIME", startTime.getText());
					network.addParam("ENDTIME", endTime.getText());
					network.addParam("TYPE", 6);
					network.addParam("REASON", reason.getText());
					network.addParam("CREATEUSERNAME", user.getUsername());
					NetTask netTask = new NetTask(this) {
						@Override
						public void doInUI(Response response, Integer transfer) {
							try {
								JSONObject jsonObject = new JSONObject(response
										.plain());
								// Only a "flag" of exactly 1 counts as success; any other value
								// gets the failure toast, and a reply that is not JSON or lacks
								// "flag" throws into the catch.
								if (jsonObject.getInt("flag") == 1) {
									dialoger.showToastLong(ItemTXSQ.this, "提交数据成功");
									showDialog();
								} else {
									dialoger.showToastLong(ItemTXSQ.this, "提交数据失败");
								}
							} catch (Exception e) {
								dialoger.showToastLong(ItemTXSQ.this, "提交数据失败！");
								e.printStackTrace();
							}
						}
					};
					network.doPostInDialog(netTask);
				}
			}
		}
	}


	// 验证数据合法性
	private boolean checkData() {
		boolean isAlready = false;
		// "选择时间" is the placeholder clearData writes, so an untouched time view counts as empty.
		// The reason is rejected only when its text is exactly empty, so whitespace passes.
		if (startTime.getText().equals("选择时间")) {
			dialoger.showToastLong(this, "开始时间不能为空");
		} else if (endTime.getText().equals("选择时间")) {
			dialoger.showToastLong(this, "结束时间不能为空");
		} else if (reason.getText().toString().equals("")) {
			dialoger.showToastLong(this, "调休原因不能为空");
		} else {
			isAlready = true;
		}
		return isAlready;
	}

	// 清空数据
	private void clearData() {
		startTime.setText("选择时间");
		endTime.setText("选择时间");
		reason.setText("");

	}

	/**
	 * Clears the form before opening the history list, so coming back to this screen shows no
	 * values from the request just sent.
	 */
	private void showDialog() {
		Toast.makeText(getApplicationContext(), "调休申请提交成功！", Toast.LENGTH_LONG)
				.show();
		clearData();
		Intent intent = new Intent(ItemTXSQ.this, ItemTXSQHistroy.class);
		this.startActivity(intent);
	}

	public void toBack() {
		this.finish();
	}

	public void toHistory() {
		Intent intent = new Intent(ItemTXSQ.this, ItemTXSQHistroy.class);
		this.startActivity(intent);
	}
}
