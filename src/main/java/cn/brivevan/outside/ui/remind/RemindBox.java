/*
 * Lists the reminders returned by the "remind_List" endpoint for the most recently created local
 * user. Tapping a reminder opens a detail screen chosen by its numeric type. onCreate calls
 * refreshList, which builds the NetJSONAdapter through loadData only when the network check
 * passes, and onResume reloads that adapter when it exists. When a row is bound, the adapter's
 * field hooks store its TYPE and ISCHECK values as view tags; itemClick reads those tags back
 * along with the hidden ID and PID text views. Tapping an unread row first posts a mark-read
 * request through checkRemind, then starts the matching activity.
 */
package cn.brivevan.outside.ui.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.MainFaceActivity;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.customer.ItemCustomer;
import cn.brivevan.outside.ui.informationexamine.InformationDetial;
import cn.brivevan.outside.ui.patroll.LineList;
import cn.brivevan.outside.ui.plan.WorkPlanDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemDaysOffDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemOverTimeDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemTravelDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemWorkOffDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemWorkOutDetail;
import cn.brivevan.outside.ui.visit.ItemVisitListDetil;
import cn.brivevan.outside.ui.wdrw.ItemWDRW;
import cn.brivevan.outside.ui.wdsq.ItemCCSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemJBSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemQJSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemTXSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemWCSQDetail;
import cn.brivevan.outside.ui.wdxx.ItemInfoNoticeGZZDDetail;
import cn.brivevan.outside.ui.wdxx.ItemInfoNoticeTZGGDetail;
import cn.brivevan.outside.ui.wdxx.ItemInfoNoticeZYGXDetail;
import cn.brivevan.outside.ui.xxsj.InfoDetail;
import cn.brivevan.outside.util.AppUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindBox extends BaseActivity {

	/**
	 * The injection framework sends row taps to the method named itemClick.
	 */
	@InjectView(id = R.id.listview, itemClick = "itemClick")
	ListView listView;
	/**
	 * Made visible when the server reports a total of zero reminders and hidden for any other
	 * total.
	 */
	@InjectView(id = R.id.none_text)
	View noneText;

	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;

	/**
	 * The injection framework sends back-button clicks to the method named toBack.
	 */
	@InjectView(click = "toBack", id = R.id.back)
	View backBtn;
	/**
	 * Stays null unless loadData has run, which is why onResume checks it before refreshing.
	 */
	NetJSONAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_box);
		refreshList();
	}

	/**
	 * Reloading on each resume picks up any ISCHECK change that checkRemind sent while a detail
	 * screen was open.
	 */
	protected void onResume() {
		super.onResume();
		// the adapter is only created when the network was available
		if (adapter != null) {
			adapter.refresh();
		}
	}

	private void loadData() {

		adapter = new NetJSONAdapter(AppUtils.getUrl("remind_List"), this,
				R.layout.adapter_remind);

		// Takes the SysUsers row with the latest createtime; "1 = 1" matches every row so that the
		// order by clause can follow as a complete condition.
		SysUsers user = db.queryFrist(SysUsers.class,
				" 1 = 1 order by createtime desc ");

		// That user's id is sent as the SENDID request parameter.
		adapter.addparam("SENDID", user.getUserid());
		adapter.addField("TITLE", R.id.title);
		adapter.addField("CONTENT", R.id.content);
		adapter.addField("CREATEDATE", R.id.time);
		// ID and PID are bound to views in the row layout so itemClick can read them back: ID
		// names the reminder for checkRemind, and PID is handed to the detail screen.
		adapter.addField("ID", R.id.remind_id);
		adapter.addField("PID", R.id.remind_pid);
		// ISCHECK is stored as a tag for itemClick and also drives the red dot: a value of 0 shows
		// it, and any other integer hides it.
		adapter.addField(new FieldMap("ISCHECK", R.id.isCheck) {
			@Override
			public Object fix(View view, Integer position, Object value,
					Object jo) {
				view.setTag(R.id.isCheck, value);
				ImageView redPoint = (ImageView) view
						.findViewById(R.id.redpoint);
				int isCheck = Integer.parseInt(value.toString());
				if (isCheck == 0) {
					redPoint.setVisibility(View.VISIBLE);
				} else {
					redPoint.setVisibility(View.GONE);
				}
				return value;
			}
		});
		// TYPE codes 1 to 20 each set an icon and a label here. The same codes pick the
		// destination in itemClick, so a new type must be added to both switches. A code outside 1
		// to 20 leaves both views untouched.
		adapter.addField(new FieldMap("TYPE", R.id.type) {

			@Override
			public Object fix(View view, Integer position, Object value,
					Object jo) {
				view.setTag(R.id.type, value);
				TextView keywordView = (TextView) view
						.findViewById(R.id.keyword);
				ImageView imgView = (ImageView) view
						.findViewById(R.id.type_img);
				// For example, the value "3" parses to 3 and shows the apply icon, which codes 3
				// to 7 share; only the label tells them apart.
				switch (Integer.parseInt(value.toString())) {
				case 1:
					imgView.setImageResource(R.drawable.main_task);
					keywordView.setText("普通任务");
					break;
				case 2:
					imgView.setImageResource(R.drawable.main_searchtask1);
					keywordView.setText("巡更任务");
					break;
				case 3:
					imgView.setImageResource(R.drawable.main_apply);
					keywordView.setText("加班审批");
					break;
				case 4:
					imgView.setImageResource(R.drawable.main_apply);
					keywordView.setText("请假审批");
					break;
				case 5:
					imgView.setImageResource(R.drawable.main_apply);
					keywordView.setText("调休审批");
					break;
				case 6:
					imgView.setImageResource(R.drawable.main_apply);
					keywordView.setText("外出审批");
					break;
				case 7:
					imgView.setImageResource(R.drawable.main_apply);
					keywordView.setText("出差审批");
					break;
				case 8:
					imgView.setImageResource(R.drawable.main_share);
					keywordView.setText("通知公告");
					break;
				case 9:
					imgView.setImageResource(R.drawable.main_share);
					keywordView.setText("规章制度");
					break;
				case 10:
					imgView.setImageResource(R.drawable.main_share);
					keywordView.setText("资源分享");
					break;
				case 11:
					imgView.setImageResource(R.drawable.main_collect);
					keywordView.setText("信息采集审批");
					break;
				case 12:
					imgView.setImageResource(R.drawable.main_visit);
					keywordView.setText("我的拜访");
					break;
				case 13:
					imgView.setImageResource(R.drawable.main_customer_info);
					keywordView.setText("我的客户");
					break;
				case 14:
					imgView.setImageResource(R.drawable.main_plan);
					keywordView.setText("工作计划");
					break;
				case 15:
					imgView.setImageResource(R.drawable.main_plan);
					keywordView.setText("加班申请");
					break;
				case 16:
					imgView.setImageResource(R.drawable.main_plan);
					keywordView.setText("请假申请");
					break;
				case 17:
					imgView.setImageResource(R.drawable.main_plan);
					keywordView.setText("调休申请");
					break;
				case 18:
					imgView.setImageResource(R.drawable.main_plan);
					keywordView.setText("外出申请");
					break;
				case 19:
					imgView.setImageResource(R.drawable.main_plan);
					keywordView.setText("出差申请");
					break;
				case 20:
					imgView.setImageResource(R.drawable.main_plan);
					keywordView.setText("信息采集");
					break;
				}
				return value;
			}
		});
		// Runs after a load. It acts only when the response reports success, and then sets the
		// empty-state view from the reply's total field.
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response res) {
				boolean success = res.isSuccess();
				try {
					if (success) {
						dialoger.showToastShort(RemindBox.this, "加载成功");
						// The raw result is parsed again here. A reply with no integer total
						// raises a JSONException, which is only printed, so noneText keeps its
						// previous visibility.
						JSONObject reply = new JSONObject(res.result);
						int total = reply.getInt("total");
						if (total == 0) {
							noneText.setVisibility(View.VISIBLE);
						} else {
							noneText.setVisibility(View.GONE);
						}
						adapter.getPageNo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The first request goes out with the user parameter and all field mappings already in
		// place, because they were registered above.
		adapter.refresh();
		adapter.showProgressOnFrist(true);
		// Attaching the adapter lets the list render rows as the adapter's loads deliver data.
		listView.setAdapter(adapter);
	}

	/**
	 * 加载信息
	 */
	public void refreshList() {
		// 判断网络状态
		if (!AppUtils.checkNetWorkStatus(this)) {
			// refreshList is called only from onCreate, so when it finds no network the adapter
			// stays null for this screen's lifetime, and onResume never loads the list.
			dialoger.showToastLong(this,
					getResources().getString(R.string.app_network_bad));
		} else {
			// 加载信息
			loadData();
		}
	}

	/**
	 * 返回
	 */
	public void toBack() {
		// Goes back to MainFaceActivity with the extra flag set to "1", and finishes this screen
		// so it does not stay on the back stack.
		Intent intent = new Intent(this, MainFaceActivity.class);
		intent.putExtra("flag", "1");
		startActivity(intent);
		finish();
	}

	/**
	 * item 点击
	 * 
	 * @param view
	 */
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both tags were written by the TYPE and ISCHECK field hooks when this row was bound, so
		// they hold the tapped row's values.
		int type = Integer.parseInt((view.getTag(R.id.type)).toString());
		String remindId = ((TextView) view.findViewById(R.id.remind_id))
				.getText().toString();
		String pid = ((TextView) view.findViewById(R.id.remind_pid)).getText()
				.toString();
		int isCheck = Integer.parseInt((view.getTag(R.id.isCheck)).toString());
		// Only unread rows (ISCHECK 0) send the mark-read request. The request runs in the
		// background, and the detail screen opens without waiting for it.
		if(isCheck == 0){
			checkRemind(remindId);
			
		}
		// Writes the type code to standard output.
		System.out.println(type + "--------------");
		switch (type) {
		// Types 1, 2 and 13 open screens with no extra. Each other type passes PID under a key
		// that its destination expects.
		case 1:
			Intent intenttask = new Intent(this, ItemWDRW.class);
			startActivity(intenttask);
			break;
		case 2:
			Intent intent = new Intent(this, LineList.class);
			startActivity(intent);
			break;
		case 3:
			Intent intentovertime = new Intent(this, ItemOverTimeDetail.class);
			intentovertime.putExtra("OverTimeId", pid);
			startActivity(intentovertime);
			break;
		case 4:
			Intent intentdaysoff = new Intent(this, ItemDaysOffDetail.class);
			intentdaysoff.putExtra("DaysOffId", pid);
			startActivity(intentdaysoff);
			break;
		case 5:
			Intent intentworkoff = new Intent(this, ItemWorkOffDetail.class);
			intentworkoff.putExtra("WorkOffId", pid);
			startActivity(intentworkoff);
			break;
		case 6:
			Intent intentworkout = new Intent(this, ItemWorkOutDetail.class);
			intentworkout.putExtra("WorkOutId", pid);
			startActivity(intentworkout);
			break;
		case 7:
			Intent intenttraverl = new Intent(this, ItemTravelDetail.class);
			intenttraverl.putExtra("TravelId", pid);
			startActivity(intenttraverl);
			break;
		case 8:
			Intent intenttzgg = new Intent(this, ItemInfoNoticeTZGGDetail.class);
			intenttzgg.putExtra("infoId", pid);
			startActivity(intenttzgg);
			break;
		case 9:
			Intent intentgzzd = new Intent(this, ItemInfoNoticeGZZDDetail.class);
			intentgzzd.putExtra("infoId", pid);
			startActivity(intentgzzd);
			break;
		case 10:
			Intent intentzygx = new Intent(this, ItemInfoNoticeZYGXDetail.class);
			intentzygx.putExtra("infoId", pid);
			startActivity(intentzygx);
			break;
		// Types 11 and 20 both send PID as collectId, but they open different screens.
		case 11:
			Intent intentsp = new Intent(this, InformationDetial.class);
			intentsp.putExtra("collectId", pid);
			startActivity(intentsp);
			break;
		case 12:
			Intent intentvisit = new Intent(this, ItemVisitListDetil.class);
			intentvisit.putExtra("visitId", pid);
			startActivity(intentvisit);
			break;
		case 13:
			Intent intentcustomer = new Intent(this, ItemCustomer.class);
			startActivity(intentcustomer);
			break;
		case 14:
			Intent intentplan = new Intent(this, WorkPlanDetail.class);
			intentplan.putExtra("planId", pid);
			startActivity(intentplan);
			break;
		case 15:
			Intent intentjb = new Intent(this, ItemJBSQDetail.class);
			intentjb.putExtra("jbsqId", pid);
			startActivity(intentjb);
			break;
		case 16:
			Intent intentqj = new Intent(this, ItemQJSQDetail.class);
			intentqj.putExtra("qjsqId", pid);
			startActivity(intentqj);
			break;
		case 17:
			Intent intenttx = new Intent(this, ItemTXSQDetail.class);
			intenttx.putExtra("txsqId", pid);
			startActivity(intenttx);
			break;
		case 18:
			Intent intentwc = new Intent(this, ItemWCSQDetail.class);
			intentwc.putExtra("wcsqId", pid);
			startActivity(intentwc);
			break;
		case 19:
			Intent intentcc = new Intent(this, ItemCCSQDetail.class);
			intentcc.putExtra("ccsqId", pid);
			startActivity(intentcc);
			break;
		case 20:
			Intent intentcollect = new Intent(this, InfoDetail.class);
			intentcollect.putExtra("collectId", pid);
			startActivity(intentcollect);
			break;
		}

	}

	/**
	 * 更新 消息 已读 状态
	 * 
	 */
	private void checkRemind(String ID) {
		// 判断网络
		if (AppUtils.checkNetWorkStatus(this)) {
			// 网络请求
			DhNet net = new DhNet(AppUtils.getUrl("remind_checkRemind"));
			// 封装参数
			net.addParam("ID", ID);
			// 请求接口
			NetTask netTask = new NetTask(this) {
				// The empty callback ignores the reply; the new read state becomes visible only
				// when the adapter next refreshes, for example in onResume.
				@Override
				public void doInUI(Response response, Integer transfer) {
				}
			};
			// 开始请求
			net.doPost(netTask);
		}

	}

}
