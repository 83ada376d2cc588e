/*
 * Lists the patrol lines assigned to the current user and decides, on tap, whether a line may be
 * patrolled right now. loadData fetches the lines using the newest local user's id and binds their
 * schedule fields into row views. itemClick reads those views back and checks today's weekday
 * against the line's DAYS text and the current time against its start and end timestamps. Only
 * when both checks pass does it open LineLocationList with lineId and scheduleId. The title comes
 * from the launching intent, and the history button opens LineHistory.
 */
package cn.brivevan.outside.ui.patroll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.RefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class LineList extends BaseActivity {
	@Inject
	IDialog dialoger;

	@Inject
	DhDB db;

	@InjectView(id = R.id.line_List, itemClick = "itemClick")
	RefreshListView listView;
	@InjectView(id = R.id.none_text)
	RelativeLayout noneText;
	@InjectView(click = "toHistory", id = R.id.line_history)
	View historyBtn;
	@InjectView(click = "toBack", id = R.id.back)
	View backBtn;
	
	@InjectView(id = R.id.patroll_line_title)
	TextView title;

	NetJSONAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patroll_line_list);

		title.setText(this.getIntent().getStringExtra("title"));
		
		this.checkInternet();

	}

	private void loadData() {
		adapter = new NetJSONAdapter(AppUtils.getUrl("patrol_execute_lineList"),LineList.this, R.layout.adapter_patroll_line);
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");

		// 参数配置
		adapter.addparam("PATROLID", user.getUserid());
		// 列表数据的字段填充
		adapter.addField("STIME", R.id.start_time);
		adapter.addField("ETIME", R.id.end_time);
		// The full timestamps are bound so that itemClick can parse them. They must be in
		// yyyy-MM-dd HH:mm:ss form, or the line is refused as having bad times.
		adapter.addField("STIMESTR", R.id.start_full_time);
		adapter.addField("ETIMESTR", R.id.end_full_time);
		adapter.addField("LINEID", R.id.line_id);
		adapter.addField("ID", R.id.schedule_id);
		adapter.addField("LINENAME", R.id.line_name);
		adapter.addField("DAYS", R.id.line_days);

		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

			@Override
			public void callBack(Response response) {
				boolean flag = response.isSuccess();
				try {
					if (flag) {
						// 如果没数据显示
						JSONArray dataJson = new JSONArray(response.result);
						if (dataJson.length() == 0) {
							noneText.setVisibility(View.VISIBLE);
						} else {
							noneText.setVisibility(View.GONE);
						}
						dialoger.showToastShort(LineList.this, "加载成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// 啓動
		adapter.refresh();
		adapter.showProgressOnFrist(true);

		listView.setAdapter(adapter);
	}

	/**
	 * 描述：检查网络
	 */
	private void checkInternet() {
		final boolean netWorkStatus = AppUtils.checkNetWorkStatus(LineList.this);

		if (!netWorkStatus) {
			dialoger.showToastLong(LineList.this, LineList.this.getResources().getString(R.string.app_network_bad));
		} else {
			// 加载数据
			this.loadData();
		}
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		String lineId = ((TextView) view.findViewById(R.id.line_id)).getText().toString();
		String days = ((TextView) view.findViewById(R.id.line_days)).getText().toString();
		String scheduleId = ((TextView) view.findViewById(R.id.schedule_id)).getText().toString();

		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the switch always sets today to one
		// weekday character. On a Wednesday, 4 gives 三.
		int weekday = c.get(Calendar.DAY_OF_WEEK);

		String today = null;

		switch (weekday) {
		case 1:
			today = "日";
			break;
		case 2:
			today = "一";
			break;
		case 3:
			today = "二";
			break;
		case 4:
			today = "三";
			break;
		case 5:
			today = "四";
			break;
		case 6:
			today = "五";
			break;
		case 7:
			today = "六";
			break;
		}

		// These texts come from STIMESTR and ETIMESTR, not from the shorter STIME and ETIME shown
		// in the row.
		String stimeStr = ((TextView) view.findViewById(R.id.start_full_time)).getText().toString();
		String etimeStr = ((TextView) view.findViewById(R.id.end_full_time)).getText().toString();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date stime = null;
		Date etime = null;

		try {
			// If parsing fails the date stays null, and the line is refused below.
			stime = simpleDateFormat.parse(stimeStr);
			etime = simpleDateFormat.parse(etimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date now = new Date();

		// 如果当日对应的为空
		if (days.indexOf(today) < 0) {
			dialoger.showToastLong(this, "今日该路线不用巡");
		} else if (stime == null || etime == null) {
			dialoger.showToastLong(this, "该路线时间有误");
		} else if (now.before(stime)) {
			dialoger.showToastLong(this, "今日该路线尚未开始");
		} else if (now.after(etime)) {
			dialoger.showToastLong(this, "今日该路线已经结束");
		} else {
			Intent intent = new Intent(this, LineLocationList.class);
			intent.putExtra("lineId", lineId);
			intent.putExtra("scheduleId", scheduleId);
			startActivity(intent);
		}

	}
	
	//巡更历史
	public void toHistory(){
		Intent intent = new Intent(this, LineHistory.class);
		startActivity(intent);
	}
	
	public void toBack(){
		this.finish();
	}

}
