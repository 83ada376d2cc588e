/*
 * Shows a month calendar of one user's plans and colours each day the server reports. A day is
 * blue where REPLYNUM is above zero and green otherwise, with a bordered variant for today. The
 * user comes from the userId extra or, when that is missing or empty, from the newest stored
 * SysUsers row. setCustomResourceForDates fetches one month and paints it; it runs from
 * initCalendar, from onResume and on every month change. Tapping a day opens WorkHistory, and a
 * non-empty type hides the add-plan button.
 */
package cn.brivevan.outside.ui.plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.Logger;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划管理,日历界面
 */
public class PlanCalendar extends FragmentActivity {

    private CaldroidFragment caldroidFragment;
    /**
     * Set once in initView and sent with every month request and every day tap.
     */
    private String userId;
    private TextView title;
    /**
     * Non-empty when opened from PlanApprove. It decides whether the add button shows and is
     * forwarded to WorkHistory.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_calendar);

        //初始化页面元素
        initView();
        //初始日历
        initCalendar();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //重设时间为当前
        Date d = new Date();
        // onResume also runs right after onCreate and when returning from WorkPlan or WorkHistory.
        // Each time, the calendar jumps back to today's month and that month is requested again.
        caldroidFragment.setCalendarDate(d);

        //重新绑定显示内容
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        // yyyy-MM gives the same year-month text as the date4j YYYY-MM format used in
        // initCalendar.
        String month = sdf.format(d);
        setCustomResourceForDates(month);

    }

    //初始化页面元素(查日期、返回、添加计划、计划标题)
    private void initView() {
        title = (TextView) findViewById(R.id.plan_calendar_title);

        userId = getIntent().getStringExtra("userId");
        title.setText(getIntent().getStringExtra("title"));

        // An empty or missing extra means the user's own calendar. The stored user id is turned
        // into text by concatenation.
        if (userId == null || userId.equals("")) {
            DhDB db = IocContainer.getShare().get(DhDB.class);
            //先获取登陆用户信息
            SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
            userId = "" + user.getUserid();
        }

        //返回按钮
        View backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlanCalendar.this.finish();
            }
        });

        type = getIntent().getStringExtra("type");
        //添加计划按钮
        View addPlanBtn = findViewById(R.id.addPlan);
        addPlanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent workPlan = new Intent(PlanCalendar.this, WorkPlan.class);
                startActivity(workPlan);
            }
        });

        //查看审核记录时隐藏添加按钮
        if (type != null && !type.equals("")) {
            addPlanBtn.setVisibility(View.GONE);
        } else {
            addPlanBtn.setVisibility(View.VISIBLE);
        }

    }

    //初始日历
    private void initCalendar() {
        caldroidFragment = new CaldroidFragment();

        // Setup arguments
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so + 1 turns it into the 1-to-12 month number passed to
        // the fragment.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean("sixWeeksInCalendar", true);
        caldroidFragment.setArguments(args);


        FragmentTransaction t = getSupportFragmentManager()
                .beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        // The listener routes month changes and day taps back into this activity.
        caldroidFragment.setCaldroidListener(new CustomListener());
        t.commit();

        DateTime dt = DateTime.today(TimeZone.getDefault());
        String month = dt.format("YYYY-MM");
        setCustomResourceForDates(month);
    }

    //添加计划显示部分
    private void setCustomResourceForDates(final String month) {

        DhNet net = new DhNet(AppUtils.getUrl("work_client_monthDetail"));//请求地址
        net.addParam("userId", userId);//用户id
        net.addParam("monthStr", month);//月份日期，如：2015-10
        NetTask task = new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                try {
                    Logger.i("PlanCalendar", "------------" + response.plain());
                    JSONObject reply = new JSONObject(response.plain());
                    boolean success = reply.getBoolean("success");
                    if (success) {
                        JSONArray details = reply.getJSONArray("details");
                        DateTime today = CalendarHelper.convertDateToDateTime(new Date());
                        for (int i = 0; i < details.length(); i++) {
                            JSONObject detail = details.getJSONObject(i);
                            // STATDATE supplies the date part. The midnight time suffix makes a
                            // full date-time string for the DateTime parser and for the comparison
                            // with today.
                            DateTime dateTime = new DateTime(detail.getString("STATDATE") + " 00:00:00.000000000");

                            //判断是否有当天的计划方案
                            if (detail.getInt("REPLYNUM") > 0) {
                                if (today.equals(dateTime)) {
                                    caldroidFragment.setBackgroundResourceForDateTime(R.drawable.red_border_blue_bg, dateTime);
                                } else {
                                    caldroidFragment.setBackgroundResourceForDateTime(R.color.blue, dateTime);
                                }
                                caldroidFragment.setTextColorForDateTime(R.color.white, dateTime);
                            } else {//没有当天的计划方案

                                if (today.equals(dateTime)) {
                                    caldroidFragment.setBackgroundResourceForDateTime(R.drawable.red_border_green_bg, dateTime);
                                } else {
                                    caldroidFragment.setBackgroundResourceForDateTime(R.color.green, dateTime);
                                }

                                caldroidFragment.setTextColorForDateTime(R.color.white, dateTime);
                            }
                        }
                        // refreshView redraws the grid once, after every date of the month has
                        // been given its colours.
                        caldroidFragment.refreshView();
                    } else {
                        // A reply with success false and an unparseable body show the same toast,
                        // and nothing is repainted.
                        Toast.makeText(PlanCalendar.this, "获取远程数据失败", Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    Toast.makeText(PlanCalendar.this, "获取远程数据失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        };
        net.doGetInDialog(task);

    }

    //点击日历项时的响应事件
    private class CustomListener extends CaldroidListener {

        @Override
        public void onSelectDate(Date date, View view) {
            Intent work = new Intent(PlanCalendar.this, WorkHistory.class);
            // day carries only the date, while date also carries hours and minutes. Both come from
            // the same tapped Date.
            work.putExtra("day", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
            work.putExtra("userId", userId);
            work.putExtra("type", type);
            work.putExtra("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date));
            startActivity(work);
        }

        //月改变事件
        @Override
        public void onChangeMonth(int month, int year) {
            // Pads one-digit months so the text matches yyyy-MM: month 3 becomes -03 after the
            // year, and month 11 stays -11.
            String text = "" + year;
            if (("" + month).length() == 1) {
                text = text + "-0" + month;
            } else {
                text = text + "-" + month;
            }

            setCustomResourceForDates(text);
        }

    }

}
