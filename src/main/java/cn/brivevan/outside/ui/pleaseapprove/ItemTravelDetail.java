/*
 * Shows one travel request, fetched by the id passed from the list, and lets the approver submit a
 * decision. Tapping the selector opens CommonSelectActivity with request code 0, and its result
 * sets selectId and the selector's label. loadData fetches travel_initDetail and, from the STATUS
 * text, shows either a read-only decided layout or an editable pending one. submitData posts the
 * id, the latest stored user, the opinion text and selectId to travel_Update, and closes the
 * screen when "flag" is 1.
 */
package cn.brivevan.outside.ui.pleaseapprove;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.CommonSelectActivity;
import cn.brivevan.outside.ui.R;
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

/**
 * 
 * @描述: 外勤-待我审批-出差申请详情
 */
public class ItemTravelDetail extends BaseActivity {

	@Inject
	DhDB db;
	/**
	 * Filled from the extra that ItemTravel.itemClick puts in.
	 */
	@InjectExtra(name = "TravelId")
	String TravelId;
	@InjectExtra(name = "statu")
	String statu; //列表中的审批状态
	@InjectView(id = R.id.travel_detail_person)
	TextView psersontv;//申请人
	@InjectView(id = R.id.travel_detail_type)
	TextView typetv;//出差地
	@InjectView(id = R.id.travel_detail_stime)
	TextView stimetv;//开始时间
	@InjectView(id = R.id.travel_detail_etime)
	TextView etimetv;//结束时间
	@InjectView(id = R.id.travel_detail_budget_yes)
	TextView budgettv;//本次出差预算
	@InjectView(id = R.id.travel_detail_advance_yes)
	TextView advancetv;//预支费用
	@InjectView(id = R.id.travel_detail_plan_yes)
	TextView planttv;//出差计划备注
	@InjectView(id = R.id.travel_detail_content)
	TextView contenttv;//出差事由
	@InjectView(id = R.id.travel_detail_status)
	TextView statustv;//审批状态
	@InjectView(id = R.id.collect_send)
	TextView mSelect;
	@InjectView(id = R.id.travel_yijian_yes)
	EditText yijianyes;
	@InjectView(id = R.id.traveldetail_submit, click = "submitData")
	Button subutton;
	@Inject
	IDialog dialoger;

	@InjectView(id = R.id.travel_yijian)
	TextView yijian;
	@InjectView(id = R.id.travelflag_no)
	RelativeLayout no;
	@InjectView(id = R.id.travelyijian)
	LinearLayout yjno;
	@InjectView(id = R.id.travelflag_yes_ll)
	RelativeLayout yes;
	@InjectView(id = R.id.travelyijian_yes)
	LinearLayout yjyes;//审批意见
	@InjectView(click = "toBack", id = R.id.item_travel_back)
	View backbutton;//后退按钮
	/**
	 * Stays 0 until a selection returns; submitData sends it as STATUS.
	 */
	private int selectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_travel_detail);
		initSpinner();
		loadData();
	}

	//点击打开审批状态选择页
	private void initSpinner() {
		mSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ItemTravelDetail.this, CommonSelectActivity.class);
				// The current label is passed along so the selection page can see the existing
				// choice.
				intent.putExtra("selectName", mSelect.getText());
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A null intent leaves the earlier selection as it was. resultCode is not checked, so any
		// returned data updates it.
		if (intent != null) {
			switch (requestCode) {
			case 0:
				// Falls back to 0 if the "id" extra is absent.
				selectId = intent.getIntExtra("id", 0);
				String name = intent.getStringExtra("text");
				mSelect.setText(name);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * @描述:  ApiName：travel_initDetail 出差申请详情
	 */
	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		} else {
			DhNet network = new DhNet(AppUtils.getUrl("travel_initDetail"));
			network.addParam("ID", TravelId);
			NetTask task = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						JSONObject o = new JSONObject(response.plain());
						// A decided request hides the editing controls and shows the recorded
						// status and the approval opinion instead.
						if (o.getString("STATUS").equals("拒绝申请") || o.getString("STATUS").equals("同意申请")) {
							yes.setVisibility(View.GONE);
							yjyes.setVisibility(View.GONE);//审批意见
							subutton.setVisibility(View.GONE);//提交按钮
							no.setVisibility(View.VISIBLE);
							yjno.setVisibility(View.VISIBLE);
							subutton.setVisibility(View.GONE);//提交按钮
							statustv.setText(StringUtils.nullToString(o.getString("STATUS")));
							yijian.setText(StringUtils.nullToString(o.getString("APPROVAL")));
						} else if (o.getString("STATUS").equals("未审核")) {
							yes.setVisibility(View.VISIBLE);
							yjyes.setVisibility(View.VISIBLE);//审批意见
							subutton.setVisibility(View.VISIBLE);//提交按钮
							no.setVisibility(View.GONE);//审批状态
							yjno.setVisibility(View.GONE);//审批意见
						}
						psersontv.setText(StringUtils.nullToString(o.getString("CREATEUSERNAME")));
						stimetv.setText(StringUtils.nullToString(o.getString("STARTTIME")));
						etimetv.setText(StringUtils.nullToString(o.getString("ENDTIME")));
						typetv.setText(StringUtils.nullToString(o.getString("PLACE")));
						contenttv.setText(StringUtils.nullToString(o.getString("REASON")));
						planttv.setText(StringUtils.nullToString(o.getString("PLAN")));
						// A JSON null comes back as the text "null", so a missing budget shows
						// only the unit "元".
						if (!o.getString("BUDGET").equals("null")) {
							budgettv.setText(o.getString("BUDGET") + "元");
						} else {
							budgettv.setText("元");
						}
						if (!o.getString("ADVANCE").equals("null")) {
							advancetv.setText(o.getString("ADVANCE") + "元");
						} else {
							advancetv.setText("元");
						}

					} catch (Exception e) {
						// Any parse or missing-key error lands here. Views set before the failing
						// key keep their new text.
						dialoger.showToastLong(ItemTravelDetail.this, "读取数据失败！");
						e.printStackTrace();
					}
				}
			};
			network.doGetInDialog(task);
		}
	}

	/**
	 * @描述: 提交数据 (修改 出差)
	 */
	public void submitData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		} else if (mSelect.getText().equals("请选择")) {
			dialoger.showToastLong(this, "请选择审批状态");
		} else {
			DhNet network = new DhNet(AppUtils.getUrl("travel_Update"));
			network.addParam("ID", TravelId);
			// This is the same latest-user query as the list screen, so the updater and approver
			// name match the list filter.
			SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
			network.addParam("UPDATEUSER", user.getUserid());
			network.addParam("APPROVAL", yijianyes.getText());
			// This is the id chosen on the selection page, or 0 if none returned.
			network.addParam("STATUS", selectId);
			network.addParam("APPROVEUSERNAME", user.getUsername());
			// 数据提交的网络请求
			NetTask task = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						JSONObject o = new JSONObject(response.plain());
						int flag = o.getInt("flag");
						// On success the screen closes, and the list's onResume refresh shows the
						// new status.
						if (flag == 1) {
							dialoger.showToastLong(ItemTravelDetail.this, "提交数据成功");
							finish();
						} else {
							// Any other flag, or an unparsable body below, only shows a toast and
							// the screen stays open for a retry.
							dialoger.showToastLong(ItemTravelDetail.this, "提交数据失败");
						}
					} catch (Exception e) {
						dialoger.showToastLong(ItemTravelDetail.this, "提交数据失败！");
						e.printStackTrace();
					}
				}
			};
			network.doPostInDialog(task);
		}
	}

	// 后退按钮
	public void toBack() {
		finish();
	}

}
