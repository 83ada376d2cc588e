/*
 * Edits one field of the current user's profile: mobile number, landline, email or birthday.
 * init() reads the "falge" extra (1 to 4) to choose the title, hint and input type; mode 4 hides
 * the text box and shows a calendar whose clicks store a yyyy-MM-dd string in time. update()
 * chooses the field again by comparing the title text with fixed literals, then validates it and
 * posts it with the user id. When the reply's flag is 1, the value the server returns is written
 * into the locally stored user row and the screen closes.
 */
package cn.brivevan.outside.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.CalendarView;
import cn.brivevan.outside.util.VationRulesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号、固话、邮箱以及生日
 */
public class UpdateOther extends BaseActivity{

	/**
	 * The click attribute names toBack, so the injector calls that method by name when the back
	 * view is tapped.
	 */
	@InjectView(click="toBack",id=R.id.password_update_back_other)
	View back;
	@InjectView(id=R.id.update_title)
	TextView title;//标题
	@InjectView(id=R.id.update_other_et)
	EditText et;
	@InjectView(id=R.id.upate_other_save)
	TextView save;//保存
	@Inject
	IDialog dialoger;
	@Inject
	DhDB db;
	/**
	 * Set in init() to the newest SysUsers row by createtime; update() sends its id and, after a
	 * successful save, writes the new value back into it.
	 */
	SysUsers user=null;
	@InjectView(id=R.id.update_other_tv_time)
	TextView timeTv;
	@InjectView(id=R.id.update_other_et_layout)
	LinearLayout etLayout;
	@InjectView(id=R.id.layout_calendar)
	RelativeLayout calendarLayout;

	/**
	 * One yyyy-MM-dd format parses the calendar's starting date and also formats the picked
	 * birthday, so the value sent always has that shape.
	 */
	private SimpleDateFormat format;
	private CalendarView calendar;
	private ImageButton calendarLeft,calendarRight;
	private TextView calendarCenter;
	/**
	 * Filled only by a calendar click; until a day is picked it is null, and update() sends it
	 * unchanged as BIRTHDAY.
	 */
	String time;
	String biaoshi = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_other);

		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar=(CalendarView) findViewById(R.id.calendar);
		// Single selection means isSelectMore() is false in the item listener, so its else branch,
		// which uses downDate, is the one that runs.
		calendar.setSelectMore(false); //单选
		
		calendarLeft=(ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter=(TextView) findViewById(R.id.calendarCenter);
		calendarRight=(ImageButton) findViewById(R.id.calendarRight);

		// The calendar opens on the month of this fixed date; a parse failure is only logged and
		// the calendar keeps its own default.
		try {
			Date date=format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The split expects a "year-month" string, and parts 0 and 1 fill the header label; the
		// two arrow listeners rebuild the label the same way.
		String[] yearMonth = calendar.getYearAndmonth().split("-");

		calendarCenter.setText(yearMonth[0]+"年"+yearMonth[1]+"月");

		calendarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header is redrawn from the string the calendar returns after moving, so the
				// label always matches the month on screen.
				String leftYearAndmonth = calendar.clickLeftMonth();
				String[] yearMonth = leftYearAndmonth.split("-");   
				calendarCenter.setText(yearMonth[0]+"年"+yearMonth[1]+"月");

			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				String rightYearAndmonth = calendar.clickRightMonth();
				String[] yearMonth = rightYearAndmonth.split("-");
				calendarCenter.setText(yearMonth[0]+"年"+yearMonth[1]+"月");  
			}  
		});

		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate,Date selectedEndDate, Date downDate) {
				if(calendar.isSelectMore()){
				}else{
					// The clicked day becomes the birthday value for a later save and is echoed in
					// timeTv so the user sees it.
					time = format.format(downDate);
					timeTv.setText(time);
				}
			}
		});
		// init() runs last because it uses the injected views and db.
		init();
	}
	
	public void init(){
		// The newest row by createtime stands for the logged-in user; if the table is empty this
		// is null.
		user = db.queryFrist(SysUsers.class," 1 = 1 order by createtime desc");
		Intent intent=getIntent();
		// The caller must pass "falge" and "values" as strings, because equals is called on both
		// directly.
		String mode=intent.getStringExtra("falge");
		if(mode.equals("1")){
			String value=intent.getStringExtra("values");
			// An empty value leaves the box blank so the hint shows instead.
			if(!value.equals("")){
				et.setText(value);
			}else{
				et.setHint(getResources().getString(R.string.update_phone_et));
			}
			title.setText(getResources().getString(R.string.update_phone_text));
			et.setInputType(InputType.TYPE_CLASS_PHONE);
		}else if(mode.equals("2")){
			String value=intent.getStringExtra("values");
			if(!value.equals("")){
				et.setText(value);
			}else{
				et.setHint(getResources().getString(R.string.update_phone_et));
			}
			title.setText(getResources().getString(R.string.update_tel_text));
			// This second setHint replaces the hint set just above, so mode 2 ends with the
			// landline hint (mode 3 likewise ends with the email hint).
			et.setHint(getResources().getString(R.string.update_tel_et));
			et.setInputType(InputType.TYPE_CLASS_PHONE);
		}else if(mode.equals("3")){
			String value=intent.getStringExtra("values");
			if(!value.equals("")){
				et.setText(value);
			}else{
				et.setHint(getResources().getString(R.string.update_phone_et));
			}
			title.setText(getResources().getString(R.string.update_emial_text));
			et.setHint(getResources().getString(R.string.update_emial_et));
		}else if(mode.equals("4")){
			String value=intent.getStringExtra("values");
			if(!value.equals("")){
				et.setText(value);
			}else{
				et.setHint(getResources().getString(R.string.update_phone_et));
			}
			// In birthday mode the text box is hidden and the calendar plus timeTv take its place,
			// so the value sent comes from time, not from et.
			calendarLayout.setVisibility(View.VISIBLE);
			etLayout.setVisibility(View.GONE);
			timeTv.setVisibility(View.VISIBLE);
			title.setText(getResources().getString(R.string.update_brithday_text));
			et.setHint(getResources().getString(R.string.update_brithday_et));
			et.setEnabled(true);
		}
		//保存数据（编辑文本）
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update();
			}
		});
	}
	
	public void update(){//修改（编辑文本）
		DhNet  net=	new DhNet(AppUtils.getUrl("updateusermess_update"));
		// With no network the method stops after a toast and sends nothing.
		if(!AppUtils.checkNetWorkStatus(UpdateOther.this)){
			Toast.makeText(UpdateOther.this, "网络不可用！", Toast.LENGTH_SHORT).show();
			return;
		}
		//判断修改哪个
		if(title.getText().equals("修改手机号")){
			boolean valid=VationRulesUtils.isphone(et.getText().toString());
			if(!valid){
				dialoger.showToastLong(this, "您输入的手机号不合法，请重新输入");
				return;
			}
			net.addParam("phone", et.getText());
		}else if(title.getText().equals("修改电话")){
			// A landline is only checked for being non-empty, unlike the mobile and email checks.
			if(et.getText().toString().equals("")){
				dialoger.showToastLong(this, "请输入电话号码");
				return;
			}
			net.addParam("TELEPHONE", et.getText());
		}else if(title.getText().equals("修改邮箱")){
			boolean valid=VationRulesUtils.isEmail(et.getText().toString());
			if(!valid){
				dialoger.showToastLong(this, "您输入的邮箱不合法，请重新输入");
				return;
			}
			net.addParam("email", et.getText());
		}else if(title.getText().equals("修改生日")){
			net.addParam("BIRTHDAY", time);
		}
		// user must not be null here; it identifies whose record the server changes.
		net.addParam("CREATEUSER", user.getUserid());
		
		NetTask netTask = new NetTask(UpdateOther.this){

			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// The reply must be JSON with an int flag; flag 1 means success and the saved
					// value comes back under an upper-case key (PHONE, TELEPHONE, EMAIL or
					// BIRTHDAY).
					JSONObject dataJson = new JSONObject(response.plain());
					if(dataJson.getInt("flag")==1){
						if(title.getText().equals("修改手机号")){
							user.setPhone(dataJson.getString("PHONE"));
						}else if(title.getText().equals("修改电话")){
							user.setTelephone(dataJson.getString("TELEPHONE"));
						}else if(title.getText().equals("修改邮箱")){
							user.setEmail(dataJson.getString("EMAIL"));
						}else if(title.getText().equals("修改生日")){
							user.setBirthday(dataJson.getString("BIRTHDAY"));
						}
						// Saving the changed row locally lets later screens that read the newest
						// user see the new value without reloading it.
						db.update(user);
						Toast.makeText(UpdateOther.this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(UpdateOther.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UpdateOther.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
		net.doPostInDialog(netTask);
	}
	
	/**
	 * 确保textview不能输入任何东西
	 */
	private void lock(){
		// For typing, source is non-empty and the filter returns "", so nothing is inserted; for a
		// deletion, source is empty and the removed range dest[dstart, dend) is returned as its
		// own replacement. Either way the text never changes.
		et.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
			}
		}});
	}
	
	
	/**
	 * Closes the screen without saving.
	 */
	public void toBack(){
		finish();
	}
}
