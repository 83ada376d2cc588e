/*
 * Shows one overtime request chosen by the OverTimeId extra and lets the approver submit a
 * decision on it. onCreate wires the status selector first and then fetches the detail. The
 * returned STATUS decides whether the read-only result layouts or the editable approval layouts
 * and submit button are visible. Tapping the selector opens CommonSelectActivity with request code
 * 0, and its result fills selectId and the selector label. submitData posts the ID, the approver,
 * the comment and selectId, and closes the screen when the server answers with flag 1.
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

public class ItemOverTimeDetail extends BaseActivity {
	
	@InjectView(id = R.id.overtime_detail_type)
	TextView typetv;
	@InjectView(id = R.id.overtime_detail_etime)
	TextView etimetv;
	@InjectView(id = R.id.overtime_detail_stime)
	TextView stimetv;
	
	@InjectView(id = R.id.overtime_detail_status)
	TextView statustv;
	
	@InjectView(id = R.id.overtime_detail_person)
	TextView psersontv;
	@InjectView(id = R.id.overtime_detail_content)
	TextView contenttv;

	@InjectView(id = R.id.overtime_yijian_yes)
	EditText yijianyes;
	
	@InjectView(id = R.id.collect_send)
	TextView mSelect;
	/**
	 * Stays 0 until a selection returns. submitData guards against no selection by checking the
	 * label text, not this value.
	 */
	private int selectId ;
	
	@InjectView(id = R.id.overtime_yijian)
	TextView yijian;
	@InjectExtra(name = "OverTimeId")
	String OverTimeId;
	@InjectExtra(name="statu")
	String statu;
	
	@InjectView(id = R.id.overtimeflag_no)
	LinearLayout no;
	@InjectView(id = R.id.overtimeyijian)
	LinearLayout yjno;
	
	@InjectView(id = R.id.overtimeyijian_yes)
	LinearLayout yjyes;
	//底部是否按钮布局
	@InjectView(id = R.id.overtimeflag_yes_ll)
	RelativeLayout yes;

	@InjectView(id = R.id.overtimedetail_submit, click = "submitData")
	Button subutton;
	
	@InjectView(click = "toBack", id = R.id.item_overtimedetail_back)
	View backbutton;
	

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_overtime_detail);
		initSpinner();
		loadData();
	}

	private void initSpinner() {
				mSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ItemOverTimeDetail.this, CommonSelectActivity.class);
				intent.putExtra("selectName", mSelect.getText());
				startActivityForResult(intent, 0);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent, such as when the picker is left without a result, leaves both the
		// selection and the label unchanged.
		if (intent != null) {
			switch (requestCode) {

			case 0:
				// Falls back to 0 when the picker sets no "id" extra.
				selectId = intent.getIntExtra("id", 0);
				String name = intent.getStringExtra("text");
				
				mSelect.setText(name);
				break;
			}
		}
	}
	
	
	/**
	 * 初始化
	 */
	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		} else {
			DhNet network = new DhNet(AppUtils.getUrl("overtime_initDetail"));
			network.addParam("ID", OverTimeId);
			NetTask netTask = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						JSONObject jsonObject = new JSONObject(response.plain());
						
						// A final status (refused or agreed) hides the approval inputs and the
						// submit button and shows the stored decision and comment. An unreviewed
						// status shows the inputs. Any other value changes no visibility, so the
						// layout defaults apply.
						if (jsonObject.getString("STATUS").equals("拒绝申请")||jsonObject.getString("STATUS").equals("同意申请")) {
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
						
						// These fields are filled in every branch, including an unrecognised
						// status.
						psersontv.setText(StringUtils.nullToString(jsonObject.getString("CREATEUSERNAME")));
						stimetv.setText(StringUtils.nullToString(jsonObject.getString("STARTTIME")));
						etimetv.setText(StringUtils.nullToString(jsonObject.getString("ENDTIME")));
						etimetv.setText(StringUtils.nullToString(jsonObject.getString("ENDTIME")));

						typetv.setText(StringUtils.nullToString(jsonObject.getString("TYPE")));
						contenttv.setText(StringUtils.nullToString(jsonObject.getString("REASON")));
					} catch (Exception e) {
						dialoger.showToastLong(ItemOverTimeDetail.this, "读取数据失败！");
						e.printStackTrace();
					}
				}
			};
			network.doGetInDialog(netTask);
		}
	}
	
	/**
	 * 底部按钮处理事件
	 */
	public void submitData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		} else {
			// The placeholder label means the picker has not returned a choice yet, so nothing is
			// sent.
			if(mSelect.getText().equals("请选择")){
				dialoger.showToastLong(this, "请选择审批状态");
			}else{
			DhNet network = new DhNet(AppUtils.getUrl("overtime_Update"));
			network.addParam("ID", OverTimeId);
			// Uses the same newest-user lookup as the list screen. If it returns null, getUserid
			// throws.
			SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
			network.addParam("UPDATEUSER", user.getUserid());
			network.addParam("APPROVAL", yijianyes.getText());
			network.addParam("STATUS", selectId);
			network.addParam("APPROVEUSERNAME", user.getUsername());
			NetTask netTask = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						JSONObject jsonObject = new JSONObject(response.plain());
						Integer flag = jsonObject.getInt("flag");
						// Only flag 1 counts as success. Finishing returns to the list, whose
						// onResume reloads it.
						if (flag == 1) {
							dialoger.showToastLong(ItemOverTimeDetail.this, "提交数据成功");
							finish();
						}else{
							dialoger.showToastLong(ItemOverTimeDetail.this, "提交数据失败");
						}
					} catch (Exception e) {
						dialoger.showToastLong(ItemOverTimeDetail.this, "提交数据失败！");
						e.printStackTrace();
					}
				}
			};
			network.doPostInDialog(netTask);
			}
		}
	}
	

	public void toBack() {
		finish();
	}
}
