/*
 * Shows one overtime request in full, looked up by the jbsqId extra that ItemJBSQHistroy puts on
 * the intent when a row is tapped. On creation it requests overtime_initDetail with that id, but
 * only if the network check passes; otherwise it shows a toast and leaves the labels empty. The
 * reply is read as a single JSON object, and seven of its keys fill the seven labels.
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

public class ItemJBSQDetail extends BaseActivity {

	@Inject
	IDialog dialoger;
	@InjectExtra(name = "jbsqId")
	String jbsqId;//接受传递过来的id
	@InjectView(click = "toBack", id = R.id.jbsq_detail_back)
	View backBtn;
	@InjectView(id = R.id.jbsq_type)  //类型
	TextView type;
	@InjectView(id = R.id.jbsq_status)  //状态
	TextView status;
	@InjectView(id = R.id.jbsq_approval)  //审批人
	TextView approval;
	@InjectView(id = R.id.jbsq_starttime)  //开始时间
	TextView starttime;
	@InjectView(id = R.id.jbsq_endtime)  //结束时间
	TextView endtime;
	@InjectView(id = R.id.jbsq_reason)  //原因
	TextView reason;
	@InjectView(id = R.id.jbsq_date)  //申请日期
	TextView date;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_jbsq_detail);
		System.out.println("=============加班申请");
		loadData();
	}
	private void loadData(){
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		}else{
			DhNet network = new DhNet(AppUtils.getUrl("overtime_initDetail"));
			network.addParam("ID", jbsqId);
			System.out.println(jbsqId+"------------加班id");
			NetTask netTask = new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response.plain());
						System.out.println(jsonObject+"--------");
						// JSONObject.getString throws when a key is absent. If that happens, the
						// catch shows the failure toast, the labels already set keep their values,
						// and the labels after the missing key stay unset.
						type.setText(StringUtils.nullToString(jsonObject.getString("TYPE")));
						status.setText(StringUtils.nullToString(jsonObject.getString("STATUS")));
						approval.setText(StringUtils.nullToString(jsonObject.getString("APPROVAL")));
						starttime.setText(StringUtils.nullToString(jsonObject.getString("STARTTIME")));
						endtime.setText(StringUtils.nullToString(jsonObject.getString("ENDTIME")));
						reason.setText(StringUtils.nullToString(jsonObject.getString("REASON")));
						date.setText(StringUtils.nullToString(jsonObject.getString("CREATEDATE")));
					} catch (Exception e) {
						dialoger.showToastLong(ItemJBSQDetail.this, "读取数据失败222222！");
						e.printStackTrace();
					}
					
				}
			};
			// Issued as a GET through doGetInDialog. The labels are filled only in doInUI, once
			// the reply has arrived.
			network.doGetInDialog(netTask);
			
		}
	}
	public void toBack(){
		this.finish();
	}
}
