/*
 * Shows a paged, network-loaded list of travel requests that wait for approval by the most
 * recently stored local user, and opens one request's detail on tap. loadData builds a
 * NetJSONAdapter for travel_TravelList, filtered by that user's id, and maps each row's JSON
 * fields to views. Custom FieldMaps turn date-time strings into month/day/time text and the
 * numeric status into an icon, colour and label. The load callback toggles the empty-list hint and
 * scrolls back to the top on page 1. onResume refreshes the adapter so a decision made in
 * ItemTravelDetail shows up on return.
 */
package cn.brivevan.outside.ui.pleaseapprove;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.RefreshListView;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @描述: 外勤-待我审批-出差申请审批列表
 */
public class ItemTravel extends BaseActivity {

	@Inject
	DhDB db;
	/**
	 * The framework calls itemClick by name on each row tap.
	 */
	@InjectView(id = R.id.travel_data, itemClick = "itemClick")
	RefreshListView listview;
	@InjectView(click = "toBack", id = R.id.item_travel_back)
	View backButton;//后退按钮
	@InjectView(id = R.id.traveltv)
	RelativeLayout traveltv; // 没有数据提示
	/**
	 * Stays null until loadData reaches its network branch; onResume relies on this null check.
	 */
	NetJSONAdapter adapter;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_travel);
		checkInternet();
	}

	/** ApiName：travel_TravelList 出差申请审批列表 (待我审批)。 **/
	private void checkInternet() {
		loadData();
	}

	public void loadData() {
		// With no network only a toast is shown and the adapter is never built, so onResume has
		// nothing to refresh until the screen is reopened.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		} else {
			adapter = new NetJSONAdapter(AppUtils.getUrl("travel_TravelList"), this, R.layout.adapter_travel);
			// 取本地保存的最新登录用户
			SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
			// The user comes from the query ordered by createtime desc, so the list is for the
			// latest stored login.
			adapter.addparam("APPROVEUSERID", user.getUserid());
			adapter.addField("ID", R.id.travel_id);// 列表序号
			// fix reads the raw STARTTIME from the row's JSON and writes the text view itself; for
			// "YYYY-MM-DD HH:MM" it shows "MM月DD日HH:MM ".
			adapter.addField(new FieldMap("STARTTIME", 2) {
				@Override
				public Object fix(View itemV, Integer po, Object value, Object jo) {
					JSONObject joo = (JSONObject) jo;
					try {
						String stime = joo.getString("STARTTIME");
						String[] stimes = stime.split(" ");
						String syear = "";
						String sday = "";
						// Every pass assigns the same two indices. A value with no space makes
						// stimes[1] throw, and the catch below leaves the view's old text.
						for (int i = 0; i < stimes.length; i++) {
							syear = stimes[0];
							sday = stimes[1];
						}
						String smonth = "";
						String sdy = "";
						String[] years = syear.split("-");
						for (int i = 0; i < years.length; i++) {
							smonth = years[1];
							sdy = years[2];
						}

						TextView tv = (TextView) itemV.findViewById(R.id.travel_stime);
						// The trailing space separates the start time from the end time, which
						// gets a leading space.
						tv.setText(smonth + "月" + sdy + "日" + sday + " ");

					} catch (Exception e) {
						e.printStackTrace();
					}
					return joo;
				}
			});
			//拆分时间字符串，截取月日和时间
			adapter.addField(new FieldMap("ENDTIME", 3) {
				@Override
				public Object fix(View itemV, Integer po, Object value, Object jo) {
					JSONObject joo = (JSONObject) jo;
					try {
						String stime = joo.getString("ENDTIME");
						String[] stimes = stime.split(" ");
						String syear = "";
						String sday = "";
						for (int i = 0; i < stimes.length; i++) {
							syear = stimes[0];
							sday = stimes[1];
						}
						String smonth = "";
						String sdy = "";
						String[] years = syear.split("-");
						for (int i = 0; i < years.length; i++) {
							smonth = years[1];
							sdy = years[2];
						}

						TextView tv = (TextView) itemV.findViewById(R.id.travel_etime);

						tv.setText(" " + smonth + "月" + sdy + "日" + sday);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return joo;
				}
			});
			// Plain mappings copy the field's value straight into the view.
			adapter.addField("REASON", R.id.travel_content);
			adapter.addField(new FieldMap("CREATEDATE", 4) {
				@Override
				public Object fix(View itemV, Integer po, Object value, Object jo) {
					JSONObject joo = (JSONObject) jo;
					try {
						String stime = joo.getString("CREATEDATE");
						String[] stimes = stime.split(" ");
						String syear = "";
						String sday = "";
						for (int i = 0; i < stimes.length; i++) {
							syear = stimes[0];
							sday = stimes[1];
						}
						String smonth = "";
						String sdy = "";
						String[] years = syear.split("-");
						for (int i = 0; i < years.length; i++) {
							smonth = years[1];
							sdy = years[2];
						}
						TextView tv = (TextView) itemV.findViewById(R.id.travel_submittime);

						tv.setText(smonth + "月" + sdy + "日" + sday);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return joo;
				}
			});
			adapter.addField("CREATEUSERNAME", R.id.travel_person);
			adapter.addField(new FieldMap("STATUS", 1) {
				@Override
				public Object fix(View itemV, Integer position, Object value, Object jo) {
					JSONObject object = (JSONObject) jo;
					try {
						String sStatus = object.getString("STATUS");
						// JSONObject.getString returns the text "null" for a JSON null, which
						// keeps the default 3.
						int falg = 3;
						if (!sStatus.equals("null")) {
							falg = Integer.parseInt(sStatus);
						}

						TextView tv = (TextView) itemV.findViewById(R.id.travel_status);
						ImageView iv = (ImageView) itemV.findViewById(R.id.traveliv);
						// 0 is shown as pending and 1 as approved. Any other value, including the
						// default 3, is shown as not approved.
						if (falg == 0) {
							iv.setBackgroundResource(R.drawable.examine_no);
							tv.setTextColor(getResources().getColor(R.color.blue));
							tv.setText("待审批");
						} else if (falg == 1) {
							iv.setBackgroundResource(R.drawable.examine_yes);
							tv.setTextColor(getResources().getColor(R.color.lvs));
							tv.setText("已通过");

						} else {
							iv.setBackgroundResource(R.drawable.examine_not);
							tv.setTextColor(getResources().getColor(R.color.red));
							tv.setText("未通过");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Unlike the date fields, this returns the incoming value unchanged.
					return value;
				}
			});

			adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

				@Override
				public void callBack(Response response) {
					boolean success = response.isSuccess();
					try {
						// The empty hint and the scroll are touched only when the response
						// succeeds.
						if (success) {
							dialoger.showToastShort(ItemTravel.this, "加载成功");
							JSONObject o = new JSONObject(response.result);
							// "total" comes from the response body; 0 shows the no-data hint and
							// any other value hides it.
							int total = o.getInt("total");
							if (total == 0) {
								traveltv.setVisibility(View.VISIBLE); // 没有数据提示
							} else {
								traveltv.setVisibility(View.GONE); // 没有数据提示
							}
							// Page 1 means a fresh load or refresh, so the list jumps back to the
							// first item.
							if (adapter.getPageNo() == 1) {
								listview.setSelection(0);// 跳到第一个item
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			adapter.refresh();
			listview.setAdapter(adapter);
		}
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// The detail screen gets whatever the row's views show: the id text and the status label,
		// not the raw status number.
		TextView tstr = (TextView) view.findViewById(R.id.travel_id);
		String TravelId = tstr.getText().toString();
		TextView staID = (TextView) view.findViewById(R.id.travel_status);
		String statu = staID.getText().toString();
		Intent intent = new Intent(this, ItemTravelDetail.class);
		intent.putExtra("TravelId", TravelId);
		intent.putExtra("statu", statu);
		startActivity(intent);
	}

	// 后退按钮
	public void toBack() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the list when returning from the detail screen after a submit.
		if (adapter != null) {
			adapter.refresh();
		}
	}
}
