package cn.brivevan.outside.ui.workattence;

import android.os.Bundle;
import android.view.View;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;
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
 * 考勤记录: the newest local user's attendance records, newest first as the server sends them:
 * the day, sign-in time and place, sign-out time and place, and the late / early reasons when
 * there are any.
 */
public class ItemWorkAttenceList extends BaseActivity {

	@InjectView(id = R.id.item_wdkq_toback, click = "toBack")
	View backBtn;
	@InjectView(id = R.id.wdkq_kqList)
	RefreshListView listView;

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	NetJSONAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdkq_list);
		loadData();
	}

	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			return;
		}
		// The same endpoint gives ItemWorkAttence its last record (page 1, one row).
		adapter = new NetJSONAdapter(AppUtils.getUrl("outside_work_Attend_client_List"), this,
				R.layout.item_wdkq_list_detail);
		// The records are those of the newest local user, sent as CREATEUSER.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		adapter.addparam("CREATEUSER", user.getUserid());
		// STIME and ETIME are "yyyy-MM-dd HH:mm:ss": the day comes from STIME, each row shows the
		// times only.
		adapter.addField(new FieldMap("STIME", R.id.wdkq_date) {
			@Override
			public Object fix(View itemV, Integer position, Object value, Object jo) {
				return datePart(((JSONObject) jo).optString("STIME"));
			}
		});
		adapter.addField(new FieldMap("STIME", R.id.wdkq_sb_time) {
			@Override
			public Object fix(View itemV, Integer position, Object value, Object jo) {
				return timePart(((JSONObject) jo).optString("STIME"));
			}
		});
		adapter.addField(new FieldMap("ETIME", R.id.wdkq_xb) {
			@Override
			public Object fix(View itemV, Integer position, Object value, Object jo) {
				String etime = timePart(((JSONObject) jo).optString("ETIME"));
				// A missing ETIME, or one without a time part such as "2015-03-08", shows 未签退.
				return etime.length() == 0 ? "未签退" : etime;
			}
		});
		adapter.addField(new FieldMap("PLACENAME", R.id.kq_address) {
			@Override
			public Object fix(View itemV, Integer position, Object value, Object jo) {
				// nullToString keeps a missing place from showing as "null".
				return StringUtils.nullToString(((JSONObject) jo).optString("PLACENAME"));
			}
		});
		adapter.addField(new FieldMap("EPLACENAME", R.id.sign_out_address) {
			@Override
			public Object fix(View itemV, Integer position, Object value, Object jo) {
				return StringUtils.nullToString(((JSONObject) jo).optString("EPLACENAME"));
			}
		});
		// The late and early rows show only when the record has that reason.
		adapter.addField(new FieldMap("SREMARK", R.id.cd_bz) {
			@Override
			public Object fix(View itemV, Integer position, Object value, Object jo) {
				String remark = StringUtils.nullToString(((JSONObject) jo).optString("SREMARK"));
				// Visibility is set both ways on every bind because rows are reused; otherwise a
				// row with no reason could show an old one.
				itemV.findViewById(R.id.cdll).setVisibility(remark.length() == 0 ? View.GONE : View.VISIBLE);
				return remark;
			}
		});
		adapter.addField(new FieldMap("EREMARK", R.id.zt_bz) {
			@Override
			public Object fix(View itemV, Integer position, Object value, Object jo) {
				String remark = StringUtils.nullToString(((JSONObject) jo).optString("EREMARK"));
				itemV.findViewById(R.id.ztll).setVisibility(remark.length() == 0 ? View.GONE : View.VISIBLE);
				return remark;
			}
		});
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				try {
					if (response.isSuccess()) {
						JSONObject jo = new JSONObject(response.result);
						// No records shows a toast; this screen has no empty view.
						if (jo.getInt("total") == 0) {
							dialoger.showToastShort(ItemWorkAttenceList.this, "暂无考勤记录");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		adapter.refresh();
		adapter.showProgressOnFrist(true);
		listView.setAdapter(adapter);
	}

	/**
	 * "2015-03-08 09:30:00" gives "2015-03-08"; empty or "null" gives "".
	 */
	static String datePart(String dateTime) {
		// Trimming first keeps a leading space from producing an empty date.
		String s = StringUtils.nullToString(dateTime).trim();
		int space = s.indexOf(' ');
		// With no space the whole value is the day: "2015-03-08" stays "2015-03-08".
		return space < 0 ? s : s.substring(0, space);
	}

	/**
	 * "2015-03-08 09:30:00" gives "09:30:00"; a value without a time gives "".
	 */
	static String timePart(String dateTime) {
		String s = StringUtils.nullToString(dateTime).trim();
		int space = s.indexOf(' ');
		// The second trim drops extra spaces: "2015-03-08  09:30" gives "09:30".
		return space < 0 ? "" : s.substring(space + 1).trim();
	}

	public void toBack() {
		finish();
	}
}
