/*
 * Shows one leave request and, when it is still unreviewed, lets the user pick an approval state
 * and an opinion and submit them. onCreate wires the state selector, then loadData fetches the
 * record by the id passed in from the list and switches between the read-only and editable panels
 * according to the server's status text. The selector opens CommonSelectActivity, and the id it
 * returns is kept in selectId. submitData later posts selectId as STATUS together with the opinion
 * text and the current user. A successful submit closes the screen, and the list screen then
 * refreshes in its onResume.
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

public class ItemWorkOffDetail extends BaseActivity {
	//请假详情
	@InjectView(id=R.id.workoff_detail_person)
	TextView psersontv;
	@InjectView(id=R.id.workoff_detail_stime)
	TextView stimetv;
	@InjectView(id=R.id.workoff_detail_etime)
	TextView etimetv;
	@InjectView(id=R.id.workoff_detail_type)
	TextView typetv;
	@InjectView(id=R.id.workoff_detail_content)
	TextView contenttv;

	@InjectView(id=R.id.workoff_detail_status)
	TextView statustv;
	/**
	 * Filled from the extra set by the list's itemClick and sent as ID in both requests.
	 */
	@InjectExtra(name="WorkOffId")
	String WorkOffId;
	/**
	 * The status label of the list row that was tapped.
	 */
	@InjectExtra(name="statu")
	String statu;
    @InjectView(click="submitData",id=R.id.workoffdetail_submit)
    Button subutton;
    @Inject
	DhDB db;
    @InjectView(id=R.id.workoffyijian)  //已审批时显示，意见不可编辑
    LinearLayout yjno;
    @InjectView(id=R.id.workoffyijian_yes)  //未审核时显示，意见可编辑
    LinearLayout yjyes;
	@InjectView(id=R.id.workoffflag_no)    //已审批时显示审批结果
	RelativeLayout no;
    @InjectView(id=R.id.workoffflag_yes_ll)  //未审核时显示，可选择审批状态
    RelativeLayout yes;
    @InjectView(id=R.id.workoff_yijian) //审批意见不可编辑
    TextView yijian;
    @InjectView(id=R.id.workoff_yijian_yes) //审批意见可编辑
    EditText yijianyes;
  	@Inject
	IDialog dialoger;
  	@InjectView(id=R.id.collect_send)                          //选择审批状态
	TextView mSelect;
  	/**
  	 * Stays 0 until the selector returns a choice, and is posted as STATUS on submit.
  	 */
  	private int selectId;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_workoff_detail);
		initSpinner();
		loadData();
		
	}

	private void initSpinner() {
		mSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent commonSelect = new Intent(ItemWorkOffDetail.this, CommonSelectActivity.class);
				// The current label goes along under selectName.
				commonSelect.putExtra("selectName",mSelect.getText());

				// Request code 0 is the one onActivityResult handles.
				startActivityForResult(commonSelect, 0);
				}
		});

	}
	
	/* 处理回调消息 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The returned intent is null when the picker closes without setting a result, so the
		// current choice is kept; resultCode is not checked.
		if (intent != null) {			
			switch (requestCode) {
				case 0:
					// The id falls back to 0 when the picker returns no id extra.
					selectId = intent.getIntExtra("id", 0);
					String name = intent.getStringExtra("text");
					mSelect.setText(name);
					break;
				default:
					break;
			}
		}	
	}
	
	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, this.getResources().getString(R.string.app_network_bad));
		} else {
			DhNet network = new DhNet(AppUtils.getUrl("leave_initDetail"));
			network.addParam("ID", WorkOffId);
			// doInUI receives the response on the UI thread, so the views can be changed directly.
			NetTask netTask = new NetTask(ItemWorkOffDetail.this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					try {
						JSONObject jsonObject = new JSONObject(response.plain());
                    // A decided request shows the status and the opinion read-only and hides the
                    // submit button; 未审核 shows the editable selector and opinion. Any other status
                    // text leaves the visibility the layout defines.
                    if(jsonObject.getString("STATUS").equals("拒绝申请")||jsonObject.getString("STATUS").equals("同意申请")){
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
                  	  yjyes.setVisibility(View.VISIBLE);   //可编辑
                      subutton.setVisibility(View.VISIBLE);
                  	  no.setVisibility(View.GONE);
                  	  yjno.setVisibility(View.GONE);
                    }
                             // These fields are filled for every status. They are skipped if an
                             // earlier getString throws on a missing key.
                             psersontv.setText(StringUtils.nullToString(jsonObject.getString("CREATEUSERNAME")));
                             stimetv.setText(StringUtils.nullToString(jsonObject.getString("STARTTIME")));
                             etimetv.setText(StringUtils.nullToString(jsonObject.getString("ENDTIME")));
                             typetv.setText(StringUtils.nullToString(jsonObject.getString("TYPE")));
                             contenttv.setText(StringUtils.nullToString(jsonObject.getString("REASON")));
						} catch (Exception e) {
							dialoger.showToastLong(ItemWorkOffDetail.this, "读取数据失败！");
							e.printStackTrace();
						}						
					}
			};
			network.doGetInDialog(netTask);
		}
	}
	
	//提交数据
		public void submitData() {
			if(! AppUtils.checkNetWorkStatus(this)){
				dialoger.showToastLong(this, this.getResources().getString(R.string.app_network_bad));
			}else{
				
				// Submission is refused while the selector still shows 请选择, which means no state
				// has been picked.
				if (mSelect.getText().equals("请选择")) {
					dialoger.showToastLong(this, "请选择审批状态");
					return;
				}

				
				DhNet network = new DhNet(AppUtils.getUrl("leave_Update"));
				network.addParam("ID", WorkOffId);
				// The same newest-by-createtime user as the list supplies the updater id and the
				// approver name.
				SysUsers user=db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
				network.addParam("UPDATEUSER", user.getUserid());
				network.addParam("APPROVAL", yijianyes.getText());
				network.addParam("STATUS", selectId);
				network.addParam("APPROVEUSERNAME", user.getUsername());
				NetTask netTask = new NetTask(ItemWorkOffDetail.this) {
			         @Override
			         public void doInUI(Response response, Integer transfer) {
			         	try {
			         		JSONObject jo = new  JSONObject(response.plain());
			         		// Only flag 1 counts as success. Finishing here returns to the list,
			         		// whose onResume reloads it.
			         		int flag=jo.getInt("flag");
			         		if(flag==1){
			         			dialoger.showToastLong(ItemWorkOffDetail.this, "提交数据成功");
			         			ItemWorkOffDetail.this.finish();
			         		}else{
			         			dialoger.showToastLong(ItemWorkOffDetail.this, "提交数据失败");
			         		}
			         	} catch (Exception e) {
			         		// A response that is not JSON or has no flag ends up here.
			         		dialoger.showToastLong(ItemWorkOffDetail.this, "提交数据失败！");
							e.printStackTrace();
						}
			             
			         }
			     };
			     network.doPostInDialog(netTask);
			}
		
		}
		
		//返回
				@InjectView(id=R.id.item_workoffdetail_back,click="toBack")
				View backbutton;
				/**
				 * Closes the screen without submitting.
				 */
				public void toBack(){
					finish();
				}
	}
