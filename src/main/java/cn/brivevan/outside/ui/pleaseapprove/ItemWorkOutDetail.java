/*
 * Shows one outing request and lets the approver decide on it. loadData fetches the record for the
 * WorkOutId extra from "off_initDetail". Depending on its STATUS text, it either shows the stored
 * decision and opinion read-only, or shows the opinion input, the status picker and the submit
 * button. The picker is CommonSelectActivity, started with request code 0, and its result fills
 * selectId and the picker label. submitData posts the chosen status, the opinion and the newest
 * stored user to "off_Update" and closes the screen when the server answers flag 1.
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
 * 我审批的外出详情
 *
 */
public class ItemWorkOutDetail extends BaseActivity {
	/**
	 * 外出ID
	 */
	@InjectExtra(name = "WorkOutId")
	String WorkOutId;
	/**
	 * 数据库
	 */
	@Inject
	DhDB db;
	
	/**
	 * Dialog
	 */
	@Inject
	IDialog dialoger;
	
	/**
	 * 外出人
	 */
	@InjectView(id = R.id.workout_detail_person)
	TextView psersontv;
	/**
	 * 开始时间
	 */
	@InjectView(id = R.id.workout_detail_stime)
	TextView stimetv;
	/**
	 * 结束时间
	 */
	@InjectView(id = R.id.workout_detail_etime)
	TextView etimetv;
	/**
	 * 外出地点
	 */
	@InjectView(id = R.id.workout_detail_type)
	TextView typetv;
	/**
	 * 外出事由
	 */
	@InjectView(id = R.id.workout_detail_content)
	TextView contenttv;
	
	/**
	 * 审批状态
	 */
	@InjectView(id = R.id.workout_detail_status)
	TextView statustv;
	/**
	 * 审批意见
	 */
	@InjectView(id = R.id.workout_yijian)
	TextView yijian;
	
	/**
	 * Approver's opinion input; its text is sent as APPROVAL on submit.
	 */
	@InjectView(id = R.id.workout_yijian_yes)
	EditText yijianyes;
	/**
	 * 审批意见是否显示
	 */
	@InjectView(id = R.id.workoutyijian)
	LinearLayout yjno;
	/**
	 * 审批意见是否显示
	 */
	@InjectView(id = R.id.workoutyijian_yes)
	LinearLayout yjyes;
	/**
	 * 已审批提示是否显示
	 */	
	@InjectView(id = R.id.workoutflag_no)
	RelativeLayout no;
	/**
	 * 未审批提示是否显示
	 */	
	@InjectView(id = R.id.workoutflag_yes_ll)
	RelativeLayout yes;
	/**
	 * 提交
	 */
	@InjectView(id = R.id.workoutdetail_submit,click = "submitData")
	Button subutton;
	/**
	 * 返回
	 */
	@InjectView(id = R.id.item_workoutdetail_back,click = "toBack")
	View backbutton;
	
	@InjectExtra(name = "statu")
	String statu;
	/**
	 * Status code returned by the picker and sent as STATUS; it stays 0 until a choice comes back.
	 */
	private int selectId;
	/**
	 * 审批状态选择
	 */
	@InjectView(id = R.id.collect_send)
	TextView mSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.item_workout_detail);
		initSpinner();
		loadData();
		
	}
	/**
	 * 
	 * 自定义下拉框
	 * 
	 */
	private void initSpinner() {
		mSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 被点击之后 启动另一个界面进行选择item
				Intent intent = new Intent(ItemWorkOutDetail.this,
						CommonSelectActivity.class);
				intent.putExtra("selectName", mSelect.getText());
				ItemWorkOutDetail.this.startActivityForResult(intent, 0);

			}
		});

	}
	/**
	 * 接收 选择值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null result intent keeps the previous selection and label unchanged.
		if (intent != null) {
			switch (requestCode) {
			case 0:
				// If the picker returns no "id" extra, this yields 0.
				selectId = intent.getIntExtra("id",0);
				String name = intent.getStringExtra("text");
				mSelect.setText(name);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(ItemWorkOutDetail.this)) {
			dialoger.showToastLong(ItemWorkOutDetail.this, getResources().getString(R.string.app_network_bad));
		} else {
			DhNet network = new DhNet(AppUtils.getUrl("off_initDetail"));
			network.addParam("ID", WorkOutId);
			NetTask netTask = new NetTask(ItemWorkOutDetail.this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						JSONObject jsonObject = new JSONObject(response.plain());
						// Only the two decided texts and 未审核 switch the panels. Any other STATUS
						// leaves the layout's default visibility while the detail fields below are
						// still filled.
						if(jsonObject.getString("STATUS").equals("拒绝申请") || jsonObject.getString("STATUS").equals("同意申请")){
							yes.setVisibility(View.GONE);
							yjyes.setVisibility(View.GONE);
							subutton.setVisibility(View.GONE);
							no.setVisibility(View.VISIBLE);
							yjno.setVisibility(View.VISIBLE);
							subutton.setVisibility(View.GONE);
							statustv.setText(StringUtils.nullToString(jsonObject.getString("STATUS")));
							yijian.setText(StringUtils.nullToString(jsonObject.getString("APPROVAL")));
						}else if(jsonObject.getString("STATUS").equals("未审核")){
							yes.setVisibility(View.VISIBLE);
							yjyes.setVisibility(View.VISIBLE);
							subutton.setVisibility(View.VISIBLE);
							no.setVisibility(View.GONE);
							yjno.setVisibility(View.GONE);		
						}
						// A missing key or an unparsable body jumps to the catch, which shows
						// 读取数据失败！ and leaves the remaining fields unset.
						psersontv.setText(StringUtils.nullToString(jsonObject.getString("CREATEUSERNAME")));
						stimetv.setText(StringUtils.nullToString(jsonObject.getString("STARTTIME")));
						etimetv.setText(StringUtils.nullToString(jsonObject.getString("ENDTIME")));
						typetv.setText(StringUtils.nullToString(jsonObject.getString("PLACE")));
						contenttv.setText(StringUtils.nullToString(jsonObject.getString("REASON")));
					} catch (Exception e) {
						dialoger.showToastLong(ItemWorkOutDetail.this,"读取数据失败！");
						e.printStackTrace();
					}
				}
			};
			network.doGetInDialog(netTask);

		}
	}
	/**
	 * 提交数据
	 */
	public void submitData(){
		if (!AppUtils.checkNetWorkStatus(ItemWorkOutDetail.this)) {
			dialoger.showToastLong(ItemWorkOutDetail.this, getResources().getString(R.string.app_network_bad));
		} else {
			// If the picker label still reads the placeholder 请选择, no status was chosen, so the
			// request is not sent and a prompt is shown instead.
			if(!(mSelect.getText().equals("请选择"))){
				DhNet network = new DhNet(AppUtils.getUrl("off_Update"));
				network.addParam("ID", WorkOutId);
				// The approver is the most recently created SysUsers row, the same lookup the list
				// screen uses.
				SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
				network.addParam("UPDATEUSER", user.getUserid());
				network.addParam("APPROVAL",yijianyes.getText());
				network.addParam("STATUS", selectId);
				network.addParam("APPROVEUSERNAME", user.getUsername());
				NetTask netTask = new NetTask(ItemWorkOutDetail.this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						try{
							JSONObject jb = new JSONObject(response.plain());
							int flag = jb.getInt("flag");
							// Only flag 1 counts as success. Finishing returns to ItemWorkOut,
							// whose onResume reloads the list. Any other flag, or a body without
							// flag, shows a failure toast and keeps the screen open.
							if(flag == 1){
								dialoger.showToastLong(ItemWorkOutDetail.this,"提交数据成功");
								ItemWorkOutDetail.this.finish();
							}else{
								dialoger.showToastLong(ItemWorkOutDetail.this,"提交数据失败");
							}
						}catch(Exception e){
							dialoger.showToastLong(ItemWorkOutDetail.this,"提交数据失败！");
							e.printStackTrace();
						}
					}
				};
				network.doPostInDialog(netTask);
			}else{
				dialoger.showToastLong(ItemWorkOutDetail.this,"请选择审批状态");
			}
		}
	}
	
	
	/**
	 * 返回
	 */
	public void toBack(){
		this.finish();
	}
}
