/*
 * Lists the overtime requests that the current user is to approve, and opens one in
 * ItemOverTimeDetail when its row is tapped. loadData builds a NetJSONAdapter for the list
 * endpoint and passes the newest locally stored user as approver. It maps JSON keys to row views,
 * and custom FieldMaps turn the three timestamps into a month/day/time form and STATUS into an
 * icon, colour and label. After each successful load the callback shows or hides the empty-state
 * layout from the reported total. onResume refreshes the same adapter, so a decision made in the
 * detail screen shows on return.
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

public class ItemOverTime extends BaseActivity {

	@InjectView(click = "toBack", id = R.id.item_overtime_back)
	View backButton;
	@Inject
	DhDB db;

	@InjectView(id = R.id.overtimetv)
	RelativeLayout overtimetv; // 无数据显示
	@InjectView(id = R.id.overtime_data, itemClick = "itemClick")
	RefreshListView listview;

	@Inject
	IDialog dialoger;
	/**
	 * Stays null when the network check failed in onCreate, which is why onResume tests it before
	 * refreshing.
	 */
	NetJSONAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_overtime);
		checkInternet();
	}

	private void checkInternet() {

		loadData();
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		} else {
			adapter = new NetJSONAdapter(AppUtils.getUrl("overtime_OverTimeList"), this, R.layout.adapter_overtime);
			// The query takes the user with the latest createtime. If it returns null, the
			// getUserid call below throws NullPointerException.
			SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
			adapter.addparam("APPROVEUSERID", user.getUserid());
			adapter.addField("ID", R.id.overtime_id);
			
			adapter.addField(new FieldMap("STARTTIME", 2) {

				@Override
				public Object fix(View itemV, Integer po, Object o, Object jo) {
					JSONObject joo = (JSONObject) jo;
					try {
						// Expects a "yyyy-MM-dd time" string. The year is dropped and month and
						// day are joined with 月 and 日, then the time part is added. A value with
						// no space or fewer than three date parts throws
						// ArrayIndexOutOfBoundsException, which is caught below, and the TextView
						// keeps its earlier text.
						String stime[] = joo.getString("STARTTIME").split(" ");
						String syear = "";
						String sday = "";
						for (int i = 0; i < stime.length; i++) {
							syear = stime[0];
							sday = stime[1];
						}
						String[] years = syear.split("-");
						String month = "";
						String day = "";
						for (int i = 0; i < years.length; i++) {
							month = years[1];
							day = years[2];
						}
						TextView tv = (TextView) itemV.findViewById(R.id.overtime_stime);
						// The trailing space separates the start time from the end time, which
						// carries a leading space instead.
						tv.setText(month + "月" + day + "日" + sday+" ");

						return joo;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return joo;
				}
			});
			adapter.addField(new FieldMap("ENDTIME", 3) {

				@Override
				public Object fix(View itemV, Integer po, Object o, Object jo) {
					JSONObject joo = (JSONObject) jo;
					try {
						String stime[] = joo.getString("ENDTIME").split(" ");
						String syear = "";
						String sday = "";
						for (int i = 0; i < stime.length; i++) {
							syear = stime[0];
							sday = stime[1];
						}
						String[] years = syear.split("-");
						String month = "";
						String day = "";
						for (int i = 0; i < years.length; i++) {
							month = years[1];
							day = years[2];
						}
						TextView tv = (TextView) itemV.findViewById(R.id.overtime_etime);
						tv.setText(" "+month + "月" + day + "日" + sday);
						return joo;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return joo;
				}
			});
			adapter.addField("REASON", R.id.overtime_content);
			// Parsed the same way as STARTTIME, but without padding, because the submit time
			// stands alone.
			adapter.addField(new FieldMap("CREATEDATE", 4) {

				@Override
				public Object fix(View itemV, Integer po, Object o, Object jo) {
					JSONObject joo = (JSONObject) jo;
					try {
						String stime[] = joo.getString("CREATEDATE").split(" ");
						String syear = "";
						String sday = "";
						for (int i = 0; i < stime.length; i++) {
							syear = stime[0];
							sday = stime[1];
						}
						String[] years = syear.split("-");
						String month = "";
						String day = "";
						for (int i = 0; i < years.length; i++) {
							month = years[1];
							day = years[2];
						}
						TextView tv = (TextView) itemV.findViewById(R.id.overtime_submittime);
						tv.setText(month + "月" + day + "日" + sday);
						return joo;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return joo;
				}
			});
			adapter.addField("CREATEUSERNAME", R.id.overtime_person);
			adapter.addField(new FieldMap("STATUS", 1) {

				@Override
				public Object fix(View itemV, Integer po, Object o, Object jo) {
					JSONObject object = (JSONObject) jo;
					try {
						// For a JSON null, org.json's getString returns the string "null". That
						// case keeps the default 3, so it takes the else branch.
						String sStatus = object.getString("STATUS");
						int falg = 3;
						if (!sStatus.equals("null")) {
							falg = Integer.parseInt(sStatus);
						}
						TextView tv = (TextView) itemV.findViewById(R.id.overtime_status);
						ImageView iv = (ImageView) itemV.findViewById(R.id.overtimeiv);
						// 0 gives the blue pending label and 1 the approved label. Every other
						// value, including 2 and the default 3, gives the red not-approved label.
						// A non-numeric STATUS raises NumberFormatException, which the
						// JSONException catch does not handle.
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
					// Returns o, unlike the date fields, which return the row's JSON object.
					return o;
				}
			});

			adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

				@Override
				public void callBack(Response response) {
					// Runs only on success. total is read from the raw response body, so the empty
					// view appears only when the server reports zero rows.
					boolean success = response.isSuccess();
					try {
						if (success) {
							dialoger.showToastShort(ItemOverTime.this, "加载成功");
							JSONObject jo = new JSONObject(response.result);
							int total = jo.getInt("total");
							if (total == 0) {
								overtimetv.setVisibility(View.VISIBLE);
							} else {
								overtimetv.setVisibility(View.GONE);
							}
							int selPage = adapter.getPageNo();
							// On page 1, for example after the onResume refresh, the list jumps
							// back to the top instead of keeping the old scroll position.
							if (selPage == 1) {
								listview.setSelection(0);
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

	/**
	 * 列表项点击事件
	 */
	public void itemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Reads the ID and the displayed status label from the row's own views, which the field
		// mappings filled. The extra keys must match the @InjectExtra names in ItemOverTimeDetail.
		String OverTimeId = ((TextView) view.findViewById(R.id.overtime_id)).getText().toString();
		String statu = ((TextView) view.findViewById(R.id.overtime_status)).getText().toString();
		Intent intent = new Intent(ItemOverTime.this, ItemOverTimeDetail.class);
		intent.putExtra("OverTimeId", OverTimeId);
		intent.putExtra("statu", statu);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page data each time the screen returns, including after the detail screen
		// finishes following a submit.
		if (adapter != null) {
			adapter.refresh();
		}
	}

	public void toBack() {
		finish();
	}
}
