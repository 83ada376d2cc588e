package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.plan.PlanCalendar;
import cn.brivevan.outside.ui.plan.PlanCheck;
import cn.brivevan.outside.ui.plan.PlanCheckAndApprove;
import cn.brivevan.outside.ui.plan.WorkHistory;
import cn.brivevan.outside.ui.plan.WorkPlan;
import cn.brivevan.outside.ui.plan.WorkPlanDetail;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Work plans: the calendar, a day's list, a new plan, the detail and its replies, and the review of subordinates' plans. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest extends AppTestBase {

	/**
	 * Tables this class changes; each test runs on a copy of their rows.
	 */
	private static final String[] TABLES = { "plans", "planReplies", "reminds" };
	private final List<List<JsonObject>> saved = new ArrayList<List<JsonObject>>();

	@Before
	public void keepTables() {
		for (String t : TABLES) {
			// Only the row list is copied. The JsonObjects are shared, so changes to a row's
			// fields are not undone by restoreTables.
			saved.add(new ArrayList<JsonObject>(store().table(t)));
		}
	}

	@After
	public void restoreTables() {
		for (int i = 0; i < TABLES.length; i++) {
			// Rows are cleared and re-added, since screens may keep the table's list itself. The
			// index of saved follows TABLES.
			store().table(TABLES[i]).clear();
			store().table(TABLES[i]).addAll(saved.get(i));
		}
	}

	private static Store store() {
		return server().store();
	}

	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static Calendar today() {
		return Calendar.getInstance();
	}

	/**
	 * A plan at 09:00 of the day, in company 1, under the user's stored name.
	 */
	private static JsonObject plan(String user, Calendar day, String content) {
		JsonObject u = store().find("users", "ID", user);
		JsonObject p = new JsonObject();
		p.addProperty("STATDATE", day(day) + " 09:00");
		p.addProperty("PLANCONTENT", content);
		p.addProperty("REMARK", "");
		p.addProperty("CREATEUSER", user);
		p.addProperty("USERNAME", Store.str(u, "USERNAME"));
		p.addProperty("COMPANYID", "1");
		return store().insert("plans", p);
	}

	private static void reply(JsonObject plan, String user, String content) {
		JsonObject r = new JsonObject();
		r.addProperty("PLANID", Store.str(plan, "ID"));
		r.addProperty("CONTENT", content);
		r.addProperty("CREATEUSER", user);
		r.addProperty("CREATEUSERNAME", Store.str(store().find("users", "ID", user), "USERNAME"));
		r.addProperty("CREATEDATE", "2024-01-01 08:00:00");
		store().insert("planReplies", r);
	}

	private static GridView days(PlanCalendar calendar) {
		View v = calendar.findViewById(R.id.calendar1);
		while (!(v instanceof GridView)) {
			ViewGroup g = (ViewGroup) v;
			// The calendar's grid is the last child at every level. A leaf that is not a GridView
			// would fail the cast.
			v = g.getChildAt(g.getChildCount() - 1);
		}
		return (GridView) v;
	}

	/** The grid position of the date in its month's page (Sunday first). */
	private static int position(Calendar date) {
		Calendar first = (Calendar) date.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Sunday-first, with blanks before the 1st. For a month starting on Wednesday (DAY_OF_WEEK
		// 4), the 15th is at 4-1+15-1 = 17.
		return first.get(Calendar.DAY_OF_WEEK) - 1 + date.get(Calendar.DAY_OF_MONTH) - 1;
	}

	private static TextView cell(PlanCalendar calendar, Calendar date) {
		GridView grid = days(calendar);
		return (TextView) grid.getAdapter().getView(position(date), null, grid);
	}

	/** Whether the view's background is the drawable or colour resource. */
	private static boolean shows(Drawable d, int res) {
		Drawable want = RuntimeEnvironment.getApplication().getResources().getDrawable(res);
		// getDrawable returns a new instance each time, so colours are compared by value and other
		// drawables by their shared constant state.
		if (want instanceof ColorDrawable) {
			return d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == ((ColorDrawable) want).getColor();
		}
		return d != null && d.getConstantState() == want.getConstantState();
	}

	/** Taps the day in the calendar: the day list it opens. */
	private static Intent tapDay(PlanCalendar calendar, Calendar date) {
		GridView grid = days(calendar);
		grid.performItemClick(cell(calendar, date), position(date), position(date));
		Intent next = nextStarted();
		assertEquals(WorkHistory.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The rows of a list shown by its adapter (headers and footers left out). */
	private static List<View> rows(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		List<View> out = new ArrayList<View>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Disabled and null-item entries are skipped: headers, footers and blank cells.
			if (a.isEnabled(i) && a.getItem(i) != null) {
				out.add(a.getView(i, null, list));
			}
		}
		return out;
	}

	/** The rows of the list, once there are count of them. */
	private static List<View> rows(AdapterView<?> list, int count) {
		assertTrue(waitFor(() -> rows(list).size() == count));
		return rows(list);
	}

	/** The view with the id in the tree, looking into embedded windows too (findViewById stops at them). */
	private static View find(View v, int id) {
		if (v.getId() == id) {
			return v;
		}
		// Depth-first; the first match wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view with the id on a tab screen's pages, once they show (after a layout). */
	private static View page(Activity host, int id) {
		assertTrue(waitFor(() -> find(host.getWindow().getDecorView(), id) != null));
		return find(host.getWindow().getDecorView(), id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The adapter position of the row whose view shows the text, or -1. */
	private static int find(AdapterView<?> list, int id, String text) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.isEnabled(i) && a.getItem(i) != null && text.equals(text(a.getView(i, null, list), id))) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks the day list's row of the plan: the detail it opens. */
	private static Intent openPlan(WorkHistory history, String content) {
		AdapterView<?> list = (AdapterView<?>) history.findViewById(R.id.worksList);
		assertTrue(waitFor(() -> find(list, R.id.workcontents, content) >= 0));
		int i = find(list, R.id.workcontents, content);
		list.performItemClick(((ListAdapter) list.getAdapter()).getView(i, null, list), i, i);
		Intent next = nextStarted();
		assertEquals(WorkPlanDetail.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static boolean mine(View replyRow) {
		// Own replies are laid out to the right.
		return (((LinearLayout) replyRow).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
	}

	@Test
	public void theCalendarColoursPlannedDaysReloadsOnAMonthChangeAndADayListsPlansThatOpenTheirDetail() {
		signedInAs("zhangsan");
		Calendar today = today(), other = today(), next = today();
		// The 1st, or the 2nd when today is the 1st, so the other day is never today and stays in
		// this month.
		other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		// The day is set to 15 before the month is added, so the date cannot roll over: from 31
		// January it becomes 15 February, not March.
		next.set(Calendar.DAY_OF_MONTH, 15);
		next.add(Calendar.MONTH, 1);
		JsonObject replied = plan("1", today, "上午拜访客户");
		reply(replied, "2", "好");
		plan("1", other, "整理报表");
		plan("1", next, "下月计划");

		PlanCalendar calendar = start(PlanCalendar.class, openTile("plan"));
		assertEquals("工作计划", ((TextView) calendar.findViewById(R.id.plan_calendar_title)).getText().toString());
		assertEquals(View.VISIBLE, calendar.findViewById(R.id.addPlan).getVisibility());
		// A planned today gets the red-bordered blue cell; other planned days are green with white
		// text.
		assertTrue(waitFor(() -> shows(cell(calendar, today).getBackground(), R.drawable.red_border_blue_bg)));
		assertTrue(shows(cell(calendar, other).getBackground(), R.color.green));
		assertEquals(calendar.getResources().getColor(R.color.white), cell(calendar, other).getCurrentTextColor());

		ViewGroup header = (ViewGroup) ((ViewGroup) days(calendar).getParent()).getChildAt(0);
		// Child 2 of the header moves a month forward and child 0 moves back. Next month's plan
		// must appear only after reloading.
		header.getChildAt(2).performClick();
		assertTrue(waitFor(() -> shows(cell(calendar, next).getBackground(), R.color.green)));
		header.getChildAt(0).performClick();
		settle();

		Intent dayList = tapDay(calendar, today);
		assertEquals(day(today), dayList.getStringExtra("day"));
		assertEquals("1", dayList.getStringExtra("userId"));
		WorkHistory history = start(WorkHistory.class, dayList);
		// For example, "2024-05-06" is titled 2024年05月06日.
		assertEquals(day(today).replaceFirst("-", "年").replaceFirst("-", "月") + "日",
				((TextView) history.findViewById(R.id.title)).getText().toString());
		List<View> rows = rows((AdapterView<?>) history.findViewById(R.id.worksList), 1);
		assertEquals(1, rows.size());
		assertEquals(day(today) + " 09:00", text(rows.get(0), R.id.workdates));
		assertTrue(shows(((ImageView) rows.get(0).findViewById(R.id.reply_imgs)).getDrawable(), R.drawable.reply_yes));

		Intent detail = openPlan(history, "上午拜访客户");
		assertEquals(Store.str(replied, "ID"), detail.getStringExtra("planId"));
		// The user's own calendar passes no type.
		assertNull(detail.getStringExtra("type"));
	}

	@Test
	public void aNewPlanTakesTheChosenDayIsRefusedWithoutContentAndIsSaved() {
		signedInAs("zhangsan");
		Calendar day = today();
		day.add(Calendar.DAY_OF_MONTH, 3);
		ActivityController<WorkHistory> list = Robolectric.buildActivity(WorkHistory.class, new Intent()
				.putExtra("day", day(day)).putExtra("userId", "1").putExtra("date", day(day) + " 00:00")).setup();
		assertTrue(waitFor(() -> list.get().findViewById(R.id.workplantv).getVisibility() == View.VISIBLE));
		list.get().findViewById(R.id.addPlan).performClick();
		Intent add = nextStarted();
		assertEquals(WorkPlan.class.getName(), add.getComponent().getClassName());

		WorkPlan form = start(WorkPlan.class, add);
		String time = ((TextView) form.findViewById(R.id.jhsj)).getText().toString();
		// The time defaults to the chosen day, in HH:mm.
		assertTrue(time, time.matches(day(day) + " \\d\\d:\\d\\d"));
		int plans = store().table("plans").size();
		form.findViewById(R.id.save).performClick();
		settle();
		assertEquals("请填写计划时间和具体内容！", ShadowToast.getTextOfLatestToast());
		// A plan without content is refused before any insert.
		assertEquals(plans, store().table("plans").size());

		((EditText) form.findViewById(R.id.jhnr)).setText("去仓库盘点");
		((EditText) form.findViewById(R.id.bz)).setText("下午三点前");
		form.findViewById(R.id.save).performClick();
		assertTrue(waitFor(() -> store().find("plans", "PLANCONTENT", "去仓库盘点") != null));
		JsonObject saved = store().find("plans", "PLANCONTENT", "去仓库盘点");
		assertEquals(time, Store.str(saved, "STATDATE"));
		assertEquals("下午三点前", Store.str(saved, "REMARK"));
		assertEquals("1", Store.str(saved, "CREATEUSER"));
		assertTrue(waitFor(form::isFinishing));
		assertTrue(ShadowToast.showedToast("工作计划提交成功！"));

		list.pause().resume();
		assertEquals("去仓库盘点", text(rows((AdapterView<?>) list.get().findViewById(R.id.worksList), 1).get(0), R.id.workcontents));
		// The empty-day marker hides once the list has a plan.
		assertEquals(View.GONE, list.get().findViewById(R.id.workplantv).getVisibility());
	}

	@Test
	public void aNewPlanOpenedOfflineSavesOnceOnlineAtTheTimeChosenInTheDialog() {
		signedInAs("zhangsan");
		Calendar day = today();
		day.add(Calendar.DAY_OF_MONTH, 3);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Offline only while the form starts; the network is back before the save, which must
		// still go through.
		shadowOf(cm).setActiveNetworkInfo(null);
		WorkPlan form = start(WorkPlan.class, new Intent().putExtra("date", day(day) + " 00:00"));
		shadowOf(cm).setActiveNetworkInfo(online);
		form.findViewById(R.id.jhsj).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) d.findViewById(R.id.TimePicker)).setCurrentHour(7);
		((TimePicker) d.findViewById(R.id.TimePicker)).setCurrentMinute(5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		((EditText) form.findViewById(R.id.jhnr)).setText("去仓库盘点");
		form.findViewById(R.id.save).performClick();
		assertTrue(waitFor(() -> store().find("plans", "PLANCONTENT", "去仓库盘点") != null));
		// The dialog's hour 7 and minute 5 replace the default time.
		assertEquals(day(day) + " 07:05", Store.str(store().find("plans", "PLANCONTENT", "去仓库盘点"), "STATDATE"));
	}

	@Test
	public void theCompanyTreesUpAndTopWaitForItsList() {
		signedInAs("lisi");
		final PlanCheck check;
		// The clicks happen while the test holds the Store's monitor, so any code that
		// synchronizes on the same Store waits until both are done. The list must still load
		// afterwards.
		synchronized (store()) {
			check = start(PlanCheck.class, new Intent());
			check.findViewById(R.id.up).performClick();
			check.findViewById(R.id.top).performClick();
		}
		assertTrue(waitFor(() -> ((AdapterView<?>) check.findViewById(R.id.plan_check_list)).getAdapter() != null));
	}

	@Test
	public void theDetailShowsThePlanAndItsThreadWithOwnRepliesOnTheRightAndTakesAReply() {
		signedInAs("zhangsan");
		WorkPlanDetail detail = start(WorkPlanDetail.class, new Intent().putExtra("planId", "1"));
		assertTrue(waitFor(() -> "拜访华东区三家经销商".equals(text(detail.getWindow().getDecorView(), R.id.workcontent))));
		assertEquals("张三", text(detail.getWindow().getDecorView(), R.id.create_user));
		assertEquals("2024-05-06 09:00", text(detail.getWindow().getDecorView(), R.id.workdate));
		assertEquals("带上新品目录", text(detail.getWindow().getDecorView(), R.id.workremark));
		assertTrue(shows(((ImageView) detail.findViewById(R.id.reply_img)).getDrawable(), R.drawable.reply_yes_big));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_layout).getVisibility());

		AdapterView<?> thread = (AdapterView<?>) detail.findViewById(R.id.reply_List);
		List<View> rows = rows(thread, 2);
		assertEquals("注意控制差旅费用", text(rows.get(0), R.id.reply_content));
		assertEquals("李四", text(rows.get(0), R.id.reply_user));
		// The first reply is another user's, on the left; the second is the owner's, on the right.
		assertTrue(!mine(rows.get(0)) && mine(rows.get(1)));

		EditText box = (EditText) detail.findViewById(R.id.reply_layout).findViewById(R.id.reply_content);
		detail.findViewById(R.id.reply_submit).performClick();
		// An empty reply is refused with a toast.
		assertTrue(waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));

		box.setText("已出发");
		detail.findViewById(R.id.reply_submit).performClick();
		rows = rows(thread, 3);
		assertEquals("已出发", text(rows.get(2), R.id.reply_content));
		assertTrue(mine(rows.get(2)));
		assertEquals("", box.getText().toString());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(store().find("planReplies", "PLANID", "1", "CONTENT", "已出发", "CREATEUSER", "1"));
		// An owner's reply on his own plan adds no reminder; index 2 of saved is reminds.
		assertEquals(saved.get(2).size(), store().table("reminds").size());
	}

	@Test
	public void aSupervisorPicksAnEmployeeBrowsesHisPlansAndRepliesWhichRemindsHim() {
		signedInAs("lisi");
		JsonObject p = plan("1", today(), "联系新客户");
		PlanCheckAndApprove host = start(PlanCheckAndApprove.class, openTile("planApprove"));
		assertEquals("审批计划", ((TextView) host.findViewById(R.id.plan_check_approve_title)).getText().toString());

		AdapterView<?> staff = (AdapterView<?>) page(host, R.id.plan_approve_list);
		List<View> rows = rows(staff, 2);
		assertEquals("张三", text(rows.get(0), R.id.user_name));
		assertEquals("赵六", text(rows.get(1), R.id.user_name));
		// Position and id 0: the list has no header.
		staff.performItemClick(rows.get(0), 0, 0);
		Intent calendarIntent = nextStarted();
		assertEquals("1", calendarIntent.getStringExtra("userId"));

		PlanCalendar calendar = start(PlanCalendar.class, calendarIntent);
		// Another user's calendar has no add button.
		assertEquals(View.GONE, calendar.findViewById(R.id.addPlan).getVisibility());
		// Someone else's planned today uses the green-bordered variant.
		assertTrue(waitFor(() -> shows(cell(calendar, today()).getBackground(), R.drawable.red_border_green_bg)));
		WorkHistory history = start(WorkHistory.class, tapDay(calendar, today()));
		assertEquals(View.GONE, history.findViewById(R.id.addPlan).getVisibility());
		WorkPlanDetail detail = start(WorkPlanDetail.class, openPlan(history, "联系新客户"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_layout).getVisibility());

		((EditText) detail.findViewById(R.id.reply_layout).findViewById(R.id.reply_content)).setText("先约好时间");
		detail.findViewById(R.id.reply_submit).performClick();
		assertTrue(waitFor(() -> store().find("planReplies", "PLANID", Store.str(p, "ID")) != null));
		JsonObject r = store().find("planReplies", "PLANID", Store.str(p, "ID"));
		assertEquals("2", Store.str(r, "CREATEUSER"));
		assertEquals("李四", Store.str(r, "CREATEUSERNAME"));
		JsonObject remind = store().find("reminds", "SENDID", "1", "PID", Store.str(p, "ID"));
		// Type 14 is the reminder that opens WorkPlanDetail by planId.
		assertEquals("14", Store.str(remind, "TYPE"));
		assertTrue(mine(rows((AdapterView<?>) detail.findViewById(R.id.reply_List), 1).get(0)));
	}

	@Test
	public void theCompanyTreeLeadsToAnyonesPlansReadOnly() {
		signedInAs("lisi");
		plan("4", today(), "送样品");
		PlanCheckAndApprove host = start(PlanCheckAndApprove.class, openTile("planApprove"));
		AdapterView<?> tree = (AdapterView<?>) page(host, R.id.plan_check_list);
		// text2 switches the tab to the company tree.
		host.findViewById(R.id.text2).performClick();
		List<View> rows = rows(tree, 3);
		assertEquals("销售部", text(rows.get(1), R.id.address_dept_name));
		// Into the department, then its first sub-department, whose staff are listed.
		rows.get(1).performClick();
		rows(tree, 2).get(0).performClick();
		rows = rows(tree, 2);
		assertEquals("张三", text(rows.get(0), R.id.user_name));
		assertEquals("赵六", text(rows.get(1), R.id.user_name));
		page(host, R.id.up).performClick();
		assertEquals("销售一部", text(rows(tree, 2).get(0), R.id.address_dept_name));
		// top returns to the root; the same path then leads back to the staff, and the second of
		// them is opened.
		page(host, R.id.top).performClick();
		rows(tree, 3).get(1).performClick();
		rows(tree, 2).get(0).performClick();
		rows(tree, 2).get(1).performClick();

		Intent calendarIntent = nextStarted();
		assertEquals("4", calendarIntent.getStringExtra("userId"));
		// "check" opens the plans read-only: the detail hides its reply box.
		assertEquals("check", calendarIntent.getStringExtra("type"));
		PlanCalendar calendar = start(PlanCalendar.class, calendarIntent);
		assertTrue(waitFor(() -> shows(cell(calendar, today()).getBackground(), R.drawable.red_border_green_bg)));
		WorkHistory history = start(WorkHistory.class, tapDay(calendar, today()));
		WorkPlanDetail detail = start(WorkPlanDetail.class, openPlan(history, "送样品"));
		assertEquals(View.GONE, detail.findViewById(R.id.reply_layout).getVisibility());
	}
}
