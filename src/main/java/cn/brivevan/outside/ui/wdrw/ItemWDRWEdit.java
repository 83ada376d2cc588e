/*
 * Lets the user update one task. onCreate loads the task's contact details and execution text by
 * the taskId extra, and tapping the status label opens CommonSelectActivity to pick a new status.
 * submitData posts the task id, the current user, the execution text and the chosen status id. On
 * success it sends one of two broadcasts that ItemWDRW listens to so its lists reload, then
 * closes. selectId and the label text, set in onActivityResult, carry the choice from selecting to
 * submitting.
 */
package cn.brivevan.outside.ui.wdrw;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.CommonSelectActivity;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.photo.Camera;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public class ItemWDRWEdit extends BaseActivity {

	@InjectView(id = R.id.collect_send)
	TextView mSelect;

	@InjectExtra(name = "taskId")
	String taskId;

	@InjectView(id = R.id.task_linkman)
	TextView linkman;

	@InjectView(id = R.id.task_linknumber)
	TextView linknumber;

	@InjectView(id = R.id.task_executioncontent)
	EditText executioncontent;

	@InjectView(id = R.id.item_wdrw_back, click = "back")
	View backBtn;

	@InjectView(id = R.id.btn_photo, click = "toPhoto")
	View photoBtn;

	@InjectView(id = R.id.btn_submit, click = "submitData")
	View submitBtn;

	@Inject
	IDialog dialoger;

	@Inject
	DhDB db;

	/**
	 * Status label read at submit time; the reply handler compares it to decide which broadcast to
	 * send.
	 */
	private String text;
	/**
	 * Status id from the selection screen; it stays 0 if no status was chosen before submitting.
	 */
	private int selectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdrw_edit);

		loadData();

		initSpinner();
	}

	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(
					R.string.app_network_bad));
		} else {
			DhNet network = new DhNet(AppUtils.getUrl("task_initEdit"));
			network.addParam("ID", taskId);

			NetTask netTask = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						JSONObject jo = new JSONObject(response.plain());
						linkman.setText(StringUtils.nullToString(jo
								.getString("LINKMAN")));
						linknumber.setText(StringUtils.nullToString(jo
								.getString("LINKNUMBER")));
						executioncontent.setText(StringUtils.nullToString(jo
								.getString("EXECUTIONCONTENT")));

					} catch (Exception e) {
						dialoger.showToastLong(ItemWDRWEdit.this, "读取数据失败！");
						e.printStackTrace();
					}
				}
			};

			network.doGetInDialog(netTask);
		}
	}

	private void initSpinner() {
		mSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ItemWDRWEdit.this,
						CommonSelectActivity.class);
				// Request code 0 is matched in onActivityResult, and the current label is passed
				// along to the selection screen.
				i.putExtra("type", 1);
				i.putExtra("selectName", mSelect.getText());
				startActivityForResult(i, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent leaves the earlier selection unchanged. resultCode is not checked, so
		// any returned data is taken.
		if (data != null) {
			switch (requestCode) {
			case 0:
				// A missing id extra falls back to 0.
				selectId = data.getIntExtra("id", 0);
				final String name = data.getStringExtra("text");
				mSelect.setText(name);
				break;
			}
		}
	}

	public void back() {
		finish();
	}

	public void toPhoto() {
		Intent i = new Intent(this, Camera.class);
		i.putExtra("pid", taskId);
		i.putExtra("type", "1");
		startActivity(i);
	}

	public void submitData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(
					R.string.app_network_bad));
		} else {
			// The label is captured before the request, so the handler uses the status shown when
			// submit was pressed.
			text = mSelect.getText().toString().trim();
			DhNet network = new DhNet(AppUtils.getUrl("task_Update"));

			network.addParam("ID", taskId);

			// Same current-user lookup as in ItemWDRWDo: the newest SysUsers row by createtime.
			network.addParam("UPDATEUSER", db.queryFrist(SysUsers.class,
					" 1 = 1 order by createtime desc ").getUserid());

			network.addParam("EXECUTIONCONTENT", executioncontent.getText());

			network.addParam("STATUS", selectId);

			NetTask netTask = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						JSONObject jo = new JSONObject(response.plain());

						int result = jo.getInt("flag");

						// Only flag 1 counts as accepted. Any other value shows the failure toast
						// and keeps the screen open for another try.
						if (result == 1) {
							dialoger.showToastLong(ItemWDRWEdit.this, "提交数据成功");

							// Only the label 已执行 sends refreshExecute, which moves ItemWDRW to
							// page 1. Every other label, including an empty one, sends
							// refreshComplete and moves it to page 2.
							if (!StringUtils.isEmpty(text)
									&& text.equals("已执行")) {
								// 发送广播，刷新执行中的列表
								Intent intent = new Intent();
								intent.setAction("action.task.refreshExecute");
								sendBroadcast(intent);
							} else {
								// 发送广播，刷新已完成的列表
								Intent intent = new Intent();
								intent.setAction("action.task.refreshComplete");
								sendBroadcast(intent);
							}
							// The screen closes only on success, so the entered text survives a
							// failed submit.
							finish();
						} else {
							dialoger.showToastLong(ItemWDRWEdit.this, "提交数据失败");
						}

					} catch (Exception e) {
						// An unparseable reply or a missing flag also ends here, without closing
						// the screen.
						dialoger.showToastLong(ItemWDRWEdit.this, "提交数据失败！");
						e.printStackTrace();
					}
				}

			};
			network.doPostInDialog(netTask);
		}
	}
}
