/*
 * Shows one person's track segments for a time range and location method, and lets the user change
 * each of the three. The person, range and method arrive as extras in loadDate or come back
 * through onActivityResult from the person, time and method pickers, and every change ends in
 * loadTime, which queries the server and rebuilds the list. Two pairs of fields hold the range:
 * sTime and eTime are the chosen range, while start and end hold the single day reached with the
 * previous and next day buttons and, when set, take precedence. toBack hands the current person,
 * range and method back to the caller.
 */
package cn.brivevan.outside.ui.trajectory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.adapter.TrajectoryAdapter;
import cn.brivevan.outside.bean.Trajectory;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrajectoryDetailActivity extends BaseActivity {

	@InjectView(id = R.id.trajectory_detail_List)
	ListView detailList;
	
	@InjectView(click="toBack",id = R.id.trajectory_detail_back)
	View backBtn;
	
	/**
	 * The title text also closes the screen, the same as the back view.
	 */
	@InjectView(click="toBack",id = R.id.trajectory_detail)
	private TextView detail;
	
	@InjectView(click="chooseTime",id = R.id.history_detail_tv)
	private TextView history;
	
	@InjectView(click="toLuc",id = R.id.luc_detail_tv)
	private TextView luc;
	
	@InjectView(click="toAfter",id = R.id.after_detail_tv)
	private TextView after;
	
	@InjectView(click="toWay",id = R.id.locationway_detail_tv)
	private TextView locationway;
	
    /**
     * Its text is the chosen person's name; the day, time and method actions treat empty text as
     * no person chosen.
     */
    @InjectView(id = R.id.trajectory_detail_select_user)
    Button detailSelect;
    
	@Inject
	DhDB db;
	
	@Inject
	IDialog dialoger;
	
	Intent intent;
	
	/**
	 * Location method filter sent as UPLOADWAY; it comes from the extra or from the method
	 * picker's way result, and an empty value means no filter.
	 */
	private String away;
	
	/**
	 * Null until the first response arrives; each response replaces it with a new adapter.
	 */
	TrajectoryAdapter adapter;

	/**
	 * sTime and eTime hold the chosen range; the day buttons feed them to Timestamp.valueOf, first
	 * appending seconds unless the time part is exactly 00:00:00 for the start or 23:59:59 for the
	 * end.
	 */
	private String sTime;

	private String eTime;

	private String username;

	private String userid;

	/**
	 * loadTime clears and refills this same list object rather than creating a new one.
	 */
	List<Trajectory> list = new ArrayList<Trajectory>();

	/**
	 * start and end hold the one day reached by stepping, as 00:00:00 to 23:59:59 of that day;
	 * they stay null until a step is taken and go back to null when a new range is picked.
	 */
	private String start;

	private String end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trajectory_detail_activity);
		loadDate();
	}
	
	/**
	 * 加载起始时间与终止时间
	 */
	public void loadDate() { 
		intent = getIntent();
		if(intent != null){
			Bundle extras = intent.getExtras();
			// Extras are read only when at least one of userid, eTime or away is non-empty; then
			// all five values are copied and the list is loaded once.
			if(!StringUtils.isEmpty(extras.getString("userid"))||(!StringUtils.isEmpty(extras.getString("eTime")))||!StringUtils.isEmpty(extras.getString("away"))){
				userid = extras.getString("userid");
				username = extras.getString("username");
				sTime = extras.getString("sTime");
				eTime = extras.getString("eTime");
				away = extras.getString("away");
				loadTime(userid, username, sTime, eTime, away);
			}
			// The name is shown only when both id and name arrived, and non-empty button text is
			// what unlocks the time, day and method actions.
			if(!StringUtils.isEmpty(userid)&& !StringUtils.isEmpty(username)){
				detailSelect.setText(username);
			}
		}
		
		// Type 2 sends the picker down its path that checks the person's history before returning;
		// the choice comes back as request 0.
		detailSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrajectoryDetailActivity.this,TrajectorySelectActivity.class);
                intent.putExtra("type", 2);
				startActivityForResult(intent, 0);
			}
		});
	}
	/**
	 * 点击选择时间按钮
	 */
	public  void chooseTime(){
		// A non-empty button text stands for a chosen person; the picker's result comes back as
		// request 1.
		if(!StringUtils.isEmpty(detailSelect.getText().toString())){
			Intent intent = new Intent(this,TrajectoryTimeSelectActivity.class);
			if(!StringUtils.isEmpty(start)&&!StringUtils.isEmpty(end)){
				intent.putExtra("start", start);
				intent.putExtra("end", end);
			}else{
				    intent.putExtra("start", sTime);
				    intent.putExtra("end", eTime);
			}
			intent.putExtra("falg", 2);
			startActivityForResult(intent, 1);
		}else{
			dialoger.showToastLong(TrajectoryDetailActivity.this, "请先选择人员");
		}
	}
	
	/**
	 * 跳转前一天
	 */
	
	public void toLuc(){
		if(!StringUtils.isEmpty(detailSelect.getText().toString())){
			// With a range chosen, one day is subtracted from the stepped day or, before any step,
			// from the range start.
			if(!StringUtils.isEmpty(sTime)){
				String stime = null;
				// The day shown by an earlier step on this screen takes priority over sTime, so
				// repeated presses keep moving from the last shown day rather than from the range.
				if(!StringUtils.isEmpty(start)){
					stime = start;
				}else{
					String[] t = sTime.split(" ");
					// A start whose time part is not midnight gets ':00' appended, so an HH:mm
					// value such as 08:30 becomes 08:30:00 and Timestamp.valueOf accepts it.
					if(!t[1].equals("00:00:00")){
						stime = sTime+":"+"00";
					}else{
						stime = sTime;
					}
				}
				Timestamp time = Timestamp.valueOf(stime);
				// 24*60*60*1000 is one day in milliseconds; only the date part of the shifted time
				// is kept, so a start at 08:30:00 on day D yields day D-1 from 00:00:00 to
				// 23:59:59.
				long l = time.getTime()-24*60*60*1000;
				time.setTime(l);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String[] t = sdf.format(time).split(" ");
				// The new day is kept in start and end so the next press, in either direction,
				// steps from it.
				start = t[0]+" 00:00:00";
				end = t[0]+" 23:59:59";
				loadTime(userid, username, t[0]+" 00:00:00", t[0]+" 23:59:59", away);
			}else{
				// With no range chosen, stepping goes through loadTimes from the stepped day or,
				// before any step, from the current time.
				if(!StringUtils.isEmpty(start)){
					 loadTimes(start,1);
				}else{
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String times = sdf.format(date);
					loadTimes(times,1);
				}
			}
		}else{
			dialoger.showToastLong(TrajectoryDetailActivity.this, "请先选择人员");
		}
	}
	
	/**
	 * 跳转后一天
	 */
	public void toAfter(){
		if(!StringUtils.isEmpty(detailSelect.getText().toString())){
			// Mirror of toLuc: one day is added, starting from the stepped day or, before any
			// step, from the range end.
			if(!StringUtils.isEmpty(eTime)){
				String stime;
				// This uses the same shown day as toLuc, so the back and forward buttons share
				// one position.
				if(!StringUtils.isEmpty(start)){
					stime = start;
				}else{
					String[] t = eTime.split(" ");
					// Here the end's time part is compared with 23:59:59; any other value gets
					// ':00' appended before parsing.
					if(!t[1].equals("23:59:59")){
						stime = eTime+":"+"00";
					}else{
						stime = eTime;
					}
				}
				Timestamp time = Timestamp.valueOf(stime);
				long l = time.getTime()+24*60*60*1000;
				time.setTime(l);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String[] t = sdf.format(time).split(" ");
				start = t[0]+" 00:00:00";
				end = t[0]+" 23:59:59";
				loadTime(userid, username, t[0]+" 00:00:00", t[0]+" 23:59:59", away);
			}else{
				if(!StringUtils.isEmpty(start)){
					 loadTimes(start,2);
				}else{
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String times = sdf.format(date);
					loadTimes(times,2);
				}
			}
		}else{
			dialoger.showToastLong(TrajectoryDetailActivity.this, "请先选择人员");
		}
	}
	
	/**
	 * 加载前一天(falg为1)或后一天的轨迹
	 */
	public void loadTimes(String sdate,int falg){
		System.out.println(sdate);
		// sdate must parse with Timestamp.valueOf; both callers pass start or a time formatted as
		// yyyy-MM-dd HH:mm:ss. falg 1 moves one day back and any other value one day forward, so
		// falg 2 from a time on day D loads day D+1 from 00:00:00 to 23:59:59.
		Timestamp time = Timestamp.valueOf(sdate);
		long l;
		if(falg == 1){
			l = time.getTime()-24*60*60*1000;
		}else{
			l = time.getTime()+24*60*60*1000;
		}
		time.setTime(l);
		SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[] t = sdfs.format(time).split(" ");
		start = t[0]+" 00:00:00";
		end = t[0]+" 23:59:59";
		loadTime(userid, username, t[0]+" 00:00:00", t[0]+" 23:59:59", away);
	}
	
	
	/**
	 * 定位类型选择
	 */
	public void toWay(){
		if(!StringUtils.isEmpty(detailSelect.getText().toString())){
			Intent intent = new Intent(this,TrajectoryWayActivity.class);
			// An empty string is sent when no method is set; the picker replies under the key way,
			// handled as request 2.
			if(!StringUtils.isEmpty(away)){
				intent.putExtra("away", away);
			}else{
				intent.putExtra("away", "");
			}
			intent.putExtra("type", 2);
			startActivityForResult(intent, 2);
		}else{
			dialoger.showToastLong(TrajectoryDetailActivity.this, "请先选择人员");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A picker closed without setResult returns a null intent, which leaves every field and
		// the list unchanged; the person picker's own back button does this.
		if (intent != null) {
			switch (requestCode) {
			case 0:
				// Request 0: the person picker returns userid and username.
				userid  = intent.getStringExtra("userid");
				username = intent.getStringExtra("username");
				detailSelect.setText(username);
				// A new person is loaded for the range shown: the stepped day, else sTime and eTime.
				loadTime(userid, username, StringUtils.isEmpty(start) ? sTime : start, StringUtils.isEmpty(start) ? eTime : end, away);
				break;
			case 1:
				// Request 1: the time picker returns sTime and eTime.
				sTime  = intent.getStringExtra("sTime");
				eTime = intent.getStringExtra("eTime");
				// The chosen range replaces any stepped day.
				start = null;
				end = null;
				loadTime(userid, username, sTime, eTime, away);
				break;
			case 2:
				// Request 2: the method picker returns its choice under way, stored as away and
				// passed to every later load.
				away  = intent.getStringExtra("way");
				System.out.println(away+"=====详情里面的定位方式");
				loadTime(userid, username, StringUtils.isEmpty(start) ? sTime : start, StringUtils.isEmpty(start) ? eTime : end, away);
			default:
				break;
			}
		}
	}
	
	/**
	 * 按人员、时间段与定位方式加载轨迹列表
	 */
	
	public void loadTime(String userid,String username,String start,String end,String away){
		// The list is cleared before the request is sent, and the old adapter told so; it is
		// only replaced when the response arrives.
		list.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		DhNet net = new DhNet(AppUtils.getUrl("location_ListHistory"));
		// CREATEUSER is always sent, sdate and edate only when both bounds are non-empty, and
		// UPLOADWAY only when a method is set.
		net.addParam("CREATEUSER", userid);
		if((!StringUtils.isEmpty(start)) &&(!StringUtils.isEmpty(end))){
			net.addParam("sdate", start);
			net.addParam("edate", end);
		}
		if(!StringUtils.isEmpty(away)){
			net.addParam("UPLOADWAY", away);
		}
		NetTask netTask = new NetTask(this) {
			
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// The body must be a JSON object holding a list array and a total; a missing
					// key, a non-object entry or a non-integer type throws and ends in the retry
					// toast.
					JSONObject json = new JSONObject(response.plain());
					System.out.println(json);
					JSONArray data = json.getJSONArray("list");
					String total = json.getString("total");
					System.out.println(json.getString("total"));
					for(int i = 0; i < data.length(); i++){
						JSONObject o= (JSONObject) data.get(i);
						Trajectory t = new Trajectory();
						t.setsTime(o.getString("sTime"));
						t.setEndTime(o.getString("endTime"));
						t.setLOCATIONNAME(o.getString("LOCATIONNAME"));
						t.setPeriodTimes(o.getString("PeriodTimes"));
						t.setPeriodTime(o.getString("PeriodTime"));
						t.setType(o.getInt("type"));
						// The same total string is copied into every row.
						t.setTotal(total);
						list.add(t);
					}
					// A new adapter is set even for an empty result, so the cleared list is what
					// the user then sees.
					adapter = new TrajectoryAdapter(TrajectoryDetailActivity.this,list);
					detailList.setAdapter(adapter);
					if(data.length() == 0){
						dialoger.showToastLong(TrajectoryDetailActivity.this, "暂无该用户轨迹！");
						return;
					}else{
						dialoger.showToastLong(TrajectoryDetailActivity.this, "加载成功！");
					}
				} catch (Exception e) {
					dialoger.showToastLong(TrajectoryDetailActivity.this, "请求失败,请重试！");
					e.printStackTrace();
				}
				
			}
		};
		net.doGetInDialog(netTask);
	}
	
	/**
	 * onback
	 */
	
	public void toBack(){
		Intent intent = new Intent(TrajectoryDetailActivity.this, TrajectoryActivity.class);
		// The stepped day is returned in preference to the range; the first two branches put the
		// same values, and no range is sent when neither pair is complete.
		if(!StringUtils.isEmpty(start)&&!StringUtils.isEmpty(end) && ! StringUtils.isEmpty(sTime)&&!StringUtils.isEmpty(eTime) ){
			intent.putExtra("sTime",start);
			intent.putExtra("eTime",end);
		}else if((!StringUtils.isEmpty(start))&&(!StringUtils.isEmpty(end))){
			 intent.putExtra("sTime",start);
			 intent.putExtra("eTime",end);
		}else if(!StringUtils.isEmpty(sTime) && !StringUtils.isEmpty(eTime)){
				intent.putExtra("sTime",sTime);
				intent.putExtra("eTime",eTime);
		}
		// The person is returned only with both id and name, the same pair loadDate needs to show
		// the name.
		if(!(StringUtils.isEmpty(userid))&&!(StringUtils.isEmpty(username))){
			intent.putExtra("userid", userid);
			intent.putExtra("username", username);
		}
		if(!StringUtils.isEmpty(away)){
			intent.putExtra("away", away);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
