/*
 * Shows the current user's pending-approval list of leave requests and opens a detail screen for a
 * tapped row. loadData builds a paged NetJSONAdapter for the leave_ApproveList URL. The request is
 * filtered by the most recently created local SysUsers row and TYPE 6. FieldMap callbacks reformat
 * each row's times and style its status. onResume refreshes the same adapter, so the list reloads
 * on return from ItemDaysOffDetail, and itemClick reads the ID and status text back out of the row
 * views and passes them on as extras.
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

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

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
 * 请假申请详情列表页面
 */
public class ItemDaysOff extends BaseActivity {
	/**
	 * Empty-state view; the load callback shows it only when the server reports a total of zero.
	 */
	@InjectView(id = R.id.approvetv)
	RelativeLayout approvetv;
	/**
	 * Row taps go to the itemClick method named in this annotation.
	 */
	@InjectView(id=R.id.daysoff_data,itemClick="itemClick")  
	RefreshListView listview;  
	@InjectView(click = "toBack", id = R.id.item_daysoff_back)
	View buttonback;
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	
    /**
     * Created only in loadData, and left null when the network check fails at startup.
     */
    NetJSONAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_daysoff);
		checkInternet();
	}
	/**
	 * 刷新数据
	 */
	@Override  
	protected void onResume()
	{ 
		super.onResume();
		// A null adapter means the first load was skipped for lack of network; nothing is built
		// here, so the list stays empty until the activity is created again.
		if(adapter != null){
			adapter.refresh();  
		} 
	}
	private void checkInternet() {
		loadData();
	}
	public void loadData() {
		// With no network, only a toast is shown and no adapter is made.
		if(!AppUtils.checkNetWorkStatus(this)){
			dialoger.showToastLong(this,getResources().getString(R.string.app_network_bad));
		}else{
			adapter = new NetJSONAdapter(AppUtils.getUrl("leave_ApproveList"),ItemDaysOff.this,R.layout.adapter_daysoff);
			// The approver is the SysUsers row with the latest createtime; getUserid is called on
			// the result directly, so a stored user must exist before this screen opens.
			SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
			adapter.addparam("APPROVEUSERID", user.getUserid());
			adapter.addparam("TYPE", 6);
			// The ID is bound into a row view so itemClick can read it back when the row is
			// tapped.
			adapter.addField("ID", R.id.daysoff_id);	 
			// Turns a start time of the form year-month-day, a space, then a time of day into
			// month 月 day 日 time plus a trailing space; a failure is only logged, and the view
			// keeps whatever text it had.
			adapter.addField(new FieldMap("STARTTIME", 2) {
				@Override
				public Object fix(View itemView, Integer position, Object value,
						Object jo) {
					JSONObject jsonObject = (JSONObject) jo;
					try {
						String time=jsonObject.getString("STARTTIME");
						// stimes[0] is the date part and stimes[1] the time part; each loop pass
						// assigns the same two values, so the result is the same as a single
						// assignment.
						String[] stimes = time.split(" ");
						String syear = "";
						String sday = "";
						for (int i = 0; i < stimes.length; i++) {
							syear = stimes[0];
							sday = stimes[1];
								}
						String[] years = syear.split("-");
						String month = "";
						String day = "";
						for (int i = 0; i < years.length; i++) {
							month = years[1];
							day = years[2];
								}
						TextView tv = (TextView) itemView.findViewById(R.id.daysoff_stime);
						tv.setText(month + "月"  + day + "日" + sday + " ");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returns the whole row object rather than a display value, because the text
					// has already been set directly on the TextView above.
					return jsonObject;         
				}
				});
			// Same parsing as the start time, but the padding space goes before the month instead
			// of after the time.
			adapter.addField(new FieldMap("ENDTIME", 3) {
				@Override
				public Object fix(View itemView, Integer position, Object value,
						Object jo) {
					JSONObject jsonObject = (JSONObject) jo;
					try {
						String time=jsonObject.getString("ENDTIME");
						String[] stimes = time.split(" ");
						String syear = "";
						String sday = "";
						for (int i = 0; i < stimes.length; i++) {
							syear = stimes[0];
							sday = stimes[1];
								}
						String[] years = syear.split("-");
						String month = "";
						String day = "";
						for (int i = 0; i < years.length; i++) {
							month = years[1];
							day = years[2];
								}
						TextView tv = (TextView) itemView.findViewById(R.id.daysoff_etime);
						tv.setText( " " + month + "月" + day + "日" + sday);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					return jsonObject;         
				}
			});
			adapter.addField("REASON", R.id.daysoff_content);
			// Submission time, formatted like the start and end times but with no padding space.
			adapter.addField(new FieldMap("CREATEDATE", 4) {
				@Override
				public Object fix(View itemView, Integer position, Object value,
						Object jo) {
					JSONObject jsonObject = (JSONObject) jo;
					try {
						String time=jsonObject.getString("CREATEDATE");
						String[] stimes = time.split(" ");
						String syear = "";
						String sday = "";
						for (int i = 0; i < stimes.length; i++) {
							syear = stimes[0];
							sday = stimes[1];
								}
						String[] years = syear.split("-");
						String month = "";
						String day = "";
						for (int i = 0; i < years.length; i++) {
							month = years[1];
							day = years[2];
								}
						TextView tv = (TextView) itemView.findViewById(R.id.daysoff_submittime);
						tv.setText(month + "月" + day + "日" + sday);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return jsonObject;         
				}
			});	 
			adapter.addField("CREATEUSERNAME", R.id.daysoff_person);
			// Maps STATUS to an icon, a colour and a label: 0 gives 待审批 in blue, 1 gives 已通过, and
			// every other value gives 未通过 in red.
			adapter.addField(new FieldMap("STATUS", 1) {
				@Override
				public Object fix(View itemView, Integer position, Object value,
						Object jo) {
					JSONObject object = (JSONObject) jo;
					try {
						
						String sStatus = object.getString("STATUS");						
						// When the JSON value is the text "null", falg keeps 3 and the row falls
						// through to the 未通过 branch.
						int falg =3 ;
						if(!sStatus.equals("null")){
							falg =Integer.parseInt(sStatus);
						}
						TextView tv = (TextView) itemView.findViewById(R.id.daysoff_status);
						ImageView iv = (ImageView) itemView.findViewById(R.id.daysoffiv);
						if(falg==0){
							iv.setBackgroundResource(R.drawable.examine_no);
							tv.setTextColor(getResources().getColor(R.color.blue));
							tv.setText("待审批");
						}else if(falg==1){
							iv.setBackgroundResource(R.drawable.examine_yes);
							tv.setTextColor(getResources().getColor(R.color.lvs));
							tv.setText("已通过");
						}else {
							iv.setBackgroundResource(R.drawable.examine_not);
							tv.setTextColor(getResources().getColor(R.color.red));
							tv.setText("未通过");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					// Unlike the time fields, this returns the field's value rather than the JSON
					// row.
					return value;         
				}
			});	
			// Runs after each successful page load; a failed load skips both the toast and the
			// empty-view update.
			adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

				@Override
				public void callBack(Response response) {
					boolean success = response.isSuccess();
					try {
						if (success) {
							dialoger.showToastShort(ItemDaysOff.this, "加载成功");
							JSONObject jsono=new JSONObject(response.result);  
							// A total of zero shows the empty-state view; any other value hides
							// it.
							int total=jsono.getInt("total");
							if(total==0)
							{
								approvetv.setVisibility(View.VISIBLE);
							}else {
								approvetv.setVisibility(View.GONE);
							}
							// Scrolls back to the top only when the first page has just loaded,
							// and leaves the position alone for later pages.
							if (adapter.getPageNo() == 1) {
								listview.setSelection(0);   
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				 
				}
			 
			}); 
			adapter.refresh();
			adapter.showProgressOnFrist(true);
			listview.setAdapter(adapter);
		}
	}
	 
		/**
		 * Reads its data from the tapped row's views rather than the adapter, so it relies on the
		 * field bindings having filled daysoff_id and daysoff_status.
		 */
		public void itemClick( AdapterView<?> adapterView , View view, int position, long id) {  
			//数据  
			TextView DaysOffIdv=(TextView) view.findViewById(R.id.daysoff_id);
			String DaysOffId=DaysOffIdv.getText().toString();
			
			TextView statuv=(TextView) view.findViewById(R.id.daysoff_status);
			// statu is the displayed label (待审批, 已通过 or 未通过), not the numeric STATUS.
			String statu=statuv.getText().toString();
			
			Intent intent = new Intent(ItemDaysOff.this, ItemDaysOffDetail.class);  
			intent.putExtra("DaysOffId",DaysOffId);	 
			intent.putExtra("statu",statu);
			startActivity(intent);
		}
	  

	public void toBack() {
		finish();
	}
	/**
	 * Returns 星期 followed by the Chinese weekday of the current time. years is a SimpleDateFormat
	 * pattern, not a date. The current time is formatted with that pattern and parsed back, so
	 * fields the pattern omits are lost: with pattern yyyy-MM-dd the time of day is dropped but
	 * the weekday is unchanged.
	 */
	public String getWeek(String years){
        String Week = "星期";
        SimpleDateFormat   format   =   new   SimpleDateFormat(years);  
        Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间  
        String   pTime   =   format.format(curDate);
        Calendar c = Calendar.getInstance();
        try {
			// If parsing fails, the calendar keeps the current time set by Calendar.getInstance(),
			// so the weekday is still today's.
			c.setTime(format.parse(pTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
        // DAY_OF_WEEK is always one of the seven cases, so the bare 星期 is never returned.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            Week += "天";
            break;
        case Calendar.MONDAY:
            Week += "一";
            break;
        case Calendar.TUESDAY:
            Week += "二";
            break;
        case Calendar.WEDNESDAY:
            Week += "三";
            break;
        case Calendar.THURSDAY:
            Week += "四";
            break;
        case Calendar.FRIDAY:
            Week += "五";
            break;
        case Calendar.SATURDAY:
            Week += "六";
            break;
        }
        return Week;
	}
}
