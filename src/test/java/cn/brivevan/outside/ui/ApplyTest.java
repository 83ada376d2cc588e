package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.wdsq.ItemCCSQ;
import cn.brivevan.outside.ui.wdsq.ItemCCSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemCCSQHistroy;
import cn.brivevan.outside.ui.wdsq.ItemJBSQ;
import cn.brivevan.outside.ui.wdsq.ItemJBSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemJBSQHistroy;
import cn.brivevan.outside.ui.wdsq.ItemQJSQ;
import cn.brivevan.outside.ui.wdsq.ItemQJSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemQJSQHistroy;
import cn.brivevan.outside.ui.wdsq.ItemTXSQ;
import cn.brivevan.outside.ui.wdsq.ItemTXSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemTXSQHistroy;
import cn.brivevan.outside.ui.wdsq.ItemWCSQ;
import cn.brivevan.outside.ui.wdsq.ItemWCSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemWCSQHistroy;
import cn.brivevan.outside.ui.wdsq.ItemWDSQ;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My applications: the five forms, their histories and details, as zhangsan (whose supervisor is lisi). */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest extends AppTestBase {

	/**
	 * Every table a test can write to must be listed here. Only these tables are snapshotted and
	 * restored, and the refusal test sums their sizes to prove nothing was saved.
	 */
	static final String[] TABLES = { "overtimes", "leaves", "offs", "travels", "reminds" };
	private Map<String, List<JsonObject>> saved;

	@Before
	public void signedIn() {
		// The snapshot is taken before signing in and before any form is used, so restore undoes
		// every row and reminder the test adds.
		saved = snapshot();
		signedInAs("zhangsan");
	}

	@After
	public void restore() {
		restore(saved);
	}

	/** Copies of the applications and reminders, for restore. */
	static Map<String, List<JsonObject>> snapshot() {
		Map<String, List<JsonObject>> saved = new HashMap<String, List<JsonObject>>();
		for (String t : TABLES) {
			List<JsonObject> copy = new ArrayList<JsonObject>();
			// Rows are copied deeply because the server changes stored rows in place; a decision
			// sets STATUS on the stored object. A shallow copy would share those objects, and
			// restore would bring the changes back.
			for (JsonObject row : server().store().table(t)) {
				copy.add(row.deepCopy());
			}
			saved.put(t, copy);
		}
		return saved;
	}

	/**
	 * Each table is cleared and refilled rather than replaced, since table() hands out the store's
	 * own list. The saved rows go back into the store as they are, so one snapshot serves one
	 * restore only.
	 */
	static void restore(Map<String, List<JsonObject>> saved) {
		for (String t : TABLES) {
			server().store().table(t).clear();
			server().store().table(t).addAll(saved.get(t));
		}
	}

	// ---- helpers ----

	/** Picks a date and time through the field's DatetimeTextViewSQ dialog. */
	static void pick(Activity a, int id, String yyyyMMddHHmm) {
		// The click opens the field's dialog. The dialog is found as the latest one shown, so
		// nothing may open another dialog in between.
		a.findViewById(id).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Splits on '-', ' ' and ':' into five numbers. "2026-12-05 09:00" gives 2026, 12, 05, 09
		// and 00, and the month goes to the DatePicker as 11 because its months count from 0.
		String[] p = yyyyMMddHHmm.split("[- :]");
		((DatePicker) d.findViewById(R.id.DatePicker)).updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		TimePicker t = (TimePicker) d.findViewById(R.id.TimePicker);
		t.setCurrentHour(Integer.parseInt(p[3]));
		t.setCurrentMinute(Integer.parseInt(p[4]));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work, so the confirmed value is in the field before the
		// caller reads or submits it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes the field directly and skips any picker. The refusal test uses this to put times
	 * straight into the time fields.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the form's type field and picks the entry with the given text in CommonSelectActivity. */
	static void chooseType(Activity form, String url, String choice) {
		form.findViewById(R.id.collect_send).performClick();
		Intent request = nextStarted();
		// url may be null, because the approval detail's request carries no "url" extra; the check
		// then asserts that the extra is absent.
		assertEquals(url, request.getStringExtra("url"));
		// The test runtime does not launch started activities, so the picker is started here from
		// the recorded Intent.
		CommonSelectActivity select = start(CommonSelectActivity.class, request);
		final ListView lv = (ListView) select.findViewById(R.id.workattence_place_lv);
		// The choices load asynchronously. Without this wait, the loop could run over an empty
		// list and click nothing.
		assertTrue(waitFor(() -> lv.getAdapter().getCount() > 0));
		// Every row whose name equals choice is clicked. When none matches, no choice is returned
		// and the check on the form's field fails.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (((TextView) v.findViewById(R.id.placename)).getText().toString().equals(choice)) {
				lv.performItemClick(v, i, i);
			}
		}
		// The picker's result is handed back to the form by hand, because the two activities are
		// not linked here.
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals(choice, text(form, R.id.collect_send));
	}

	/** Submits the form and returns the history screen it opens, after checking the form was cleared. */
	static Intent submit(Activity form, int submit, int start, String toast) {
		form.findViewById(submit).performClick();
		// The history screen is started before the toast is checked. The form stays open and
		// resets its start time to the "选择时间" placeholder.
		Intent history = nextStarted();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals("选择时间", text(form, start));
		return history;
	}

	/** Waits until the list shows the row whose id view holds id; returns its position (after the header). */
	static int position(final ListView list, final int idView, final String id) {
		// An array is used so the lambda can hand the position out.
		final int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				// Header and footer rows have no id view, so they are skipped. The first match
				// wins.
				if (v.findViewById(idView) != null && id.equals(((TextView) v.findViewById(idView)).getText().toString())) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		// waitFor's result is ignored here so that a timeout fails with the row id in the message.
		assertTrue("row " + id, at[0] >= 0);
		return at[0];
	}

	static String shown(ListView list, int pos, int view) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so it
		// works for rows that are not on screen.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(view)).getText().toString();
	}

	/** Clicks the row as the user would and returns the Intent it starts. */
	static Intent open(ListView list, int pos) {
		// The row view is built fresh, and its position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return nextStarted();
	}

	/** The newest reminder the server left for user sendId about the row pid. */
	static JsonObject remind(String sendId, String pid) {
		List<JsonObject> rows = server().store().where("reminds", "SENDID", sendId, "PID", pid);
		// The last match is taken as the newest reminder; returns null when there is none.
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	static <T extends Activity> T detail(Class<T> type, Intent intent, final int view) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		final T a = start(type, intent);
		// Waits for the given view to get text, which is taken as the sign that the detail's data
		// has arrived.
		assertTrue(waitFor(() -> text(a, view).length() > 0));
		return a;
	}

	// ---- jobs ----

	@Test
	public void theApplyTileOpensMyApplicationsWhoseRowsOpenTheFiveForms() {
		Intent next = openTile("apply");
		assertEquals(ItemWDSQ.class.getName(), next.getComponent().getClassName());
		ItemWDSQ apply = start(ItemWDSQ.class, next);
		assertEquals("我的申请", text(apply, R.id.item_apply_title));
		int[] rows = { R.id.wdsq_jbsq, R.id.wdsq_qjsq, R.id.wdsq_txsq, R.id.wdsq_wcsq, R.id.wdsq_ccsq };
		Class<?>[] forms = { ItemJBSQ.class, ItemQJSQ.class, ItemTXSQ.class, ItemWCSQ.class, ItemCCSQ.class };
		for (int i = 0; i < rows.length; i++) {
			apply.findViewById(rows[i]).performClick();
			assertEquals(forms[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	/** The history the form opened: the new row id comes first, not yet reviewed. */
	static ListView history(Intent history, Class<? extends Activity> type, int listView, int idView, int statusView, String id) {
		assertEquals(type.getName(), history.getComponent().getClassName());
		ListView list = (ListView) start(type, history).findViewById(listView);
		// Position 1 is the first row after the header, so the new application must be listed
		// first.
		assertEquals(1, position(list, idView, id));
		assertEquals("未审核", shown(list, 1, statusView));
		return list;
	}

	/** The new row of the table, sent by zhangsan, with the reminder of the given TYPE left for lisi; its id. */
	static String sent(String table, int remindType, String field, String value) {
		List<JsonObject> rows = server().store().table(table);
		// The new row is taken as the table's last, so callers must check right after their only
		// submit.
		JsonObject row = rows.get(rows.size() - 1);
		assertEquals("1", Store.str(row, "CREATEUSER"));
		assertEquals("0", Store.str(row, "STATUS"));
		assertEquals(value, Store.str(row, field));
		// The reminder is looked up for user "2" about this row's ID, and its TYPE must equal the
		// remindType passed in.
		assertEquals(String.valueOf(remindType), Store.str(remind("2", Store.str(row, "ID")), "TYPE"));
		return Store.str(row, "ID");
	}

	@Test
	public void anOvertimeIsSentToTheSupervisorAndShowsInTheHistoryAndDetailAsNotYetReviewed() {
		ItemJBSQ form = start(ItemJBSQ.class, new Intent());
		chooseType(form, "outside_customer_client_getCode", "休息日加班");
		pick(form, R.id.start_jb_tiem, "2026-12-05 09:00");
		pick(form, R.id.end_jb_tiem, "2026-12-05 17:30");
		type(form, R.id.jb_why, "季度盘点");
		Intent intent = submit(form, R.id.jb_submit, R.id.start_jb_tiem, "加班申请提交成功！");
		// The chosen label "休息日加班" is stored as the code "2" in TYPE, while the history and detail
		// show the label again.
		String id = sent("overtimes", 3, "TYPE", "2");

		ListView list = history(intent, ItemJBSQHistroy.class, R.id.jbsq_listview, R.id.jbsq_id, R.id.jbsq_status, id);
		assertEquals("休息日加班", shown(list, 1, R.id.jbsq_type));
		ItemJBSQDetail detail = detail(ItemJBSQDetail.class, open(list, 1), R.id.jbsq_reason);
		assertEquals("季度盘点", text(detail, R.id.jbsq_reason));
		assertEquals("休息日加班", text(detail, R.id.jbsq_type));
		assertEquals("未审核", text(detail, R.id.jbsq_status));
		assertEquals("2026-12-05 09:00", text(detail, R.id.jbsq_starttime));
		assertEquals("2026-12-05 17:30", text(detail, R.id.jbsq_endtime));
	}

	@Test
	public void aLeaveIsSentWithItsTypeAndItsHistoryLeavesOutTheTimeOff() {
		ItemQJSQ form = start(ItemQJSQ.class, new Intent());
		chooseType(form, "leave_getCode", "病假");
		pick(form, R.id.qjsq_start_time, "2026-12-08 09:00");
		pick(form, R.id.qjsq_end_time, "2026-12-09 18:00");
		type(form, R.id.qjsq_reason, "感冒发烧");
		Intent intent = submit(form, R.id.qjsq_submit, R.id.qjsq_start_time, "请假申请提交成功！");
		// "病假" is likewise stored as TYPE "2", here in the leaves table and with reminder TYPE 4.
		String id = sent("leaves", 4, "TYPE", "2");

		ListView list = history(intent, ItemQJSQHistroy.class, R.id.qjsq_listview, R.id.qjsq_id, R.id.qjsq_status, id);
		assertEquals("病假", shown(list, 1, R.id.qjsq_type));
		// Waiting for seeded leave 1 as well ensures the count below is taken only after the list
		// has fully loaded.
		position(list, R.id.qjsq_id, "1");
		assertEquals(1 + 2 + 1, list.getAdapter().getCount()); // header, the new leave and leave 1 (not time off 3), footer
		ItemQJSQDetail detail = detail(ItemQJSQDetail.class, open(list, 1), R.id.qjsq_reason);
		assertEquals("病假", text(detail, R.id.qjsq_type));
		assertEquals("2026-12-09 18:00", text(detail, R.id.qjsq_endtime));
	}

	@Test
	public void anOvertimeOrALeaveWithoutAChosenTypeIsRefusedAlsoAfterASubmitClearedTheForm() {
		ItemJBSQ overtime = start(ItemJBSQ.class, new Intent());
		pick(overtime, R.id.start_jb_tiem, "2026-12-05 09:00");
		pick(overtime, R.id.end_jb_tiem, "2026-12-05 17:30");
		type(overtime, R.id.jb_why, "季度盘点");
		// No type was ever picked, so this submit must be refused before anything reaches the
		// server.
		overtime.findViewById(R.id.jb_submit).performClick();
		assertEquals("加班类型不能为空", ShadowToast.getTextOfLatestToast());

		ItemQJSQ form = start(ItemQJSQ.class, new Intent());
		chooseType(form, "leave_getCode", "病假");
		pick(form, R.id.qjsq_start_time, "2026-12-08 09:00");
		pick(form, R.id.qjsq_end_time, "2026-12-09 18:00");
		type(form, R.id.qjsq_reason, "感冒发烧");
		submit(form, R.id.qjsq_submit, R.id.qjsq_start_time, "请假申请提交成功！");
		// The successful submit above cleared the chosen type along with the times. This second
		// submit must therefore be refused even though the times and reason are filled.
		pick(form, R.id.qjsq_start_time, "2026-12-10 09:00");
		pick(form, R.id.qjsq_end_time, "2026-12-10 18:00");
		type(form, R.id.qjsq_reason, "复查");
		form.findViewById(R.id.qjsq_submit).performClick();
		assertEquals("请假类型不能为空", ShadowToast.getTextOfLatestToast());
		// Lets pending server calls finish before counting: overtimes are unchanged, and leaves
		// grow by the one accepted submit only.
		settle();
		assertEquals(saved.get("overtimes").size(), server().store().table("overtimes").size());
		assertEquals(saved.get("leaves").size() + 1, server().store().table("leaves").size());
	}

	@Test
	public void aTimeOffIsSentAsLeaveType6AndItsHistoryShowsOnlyTimeOff() {
		ItemTXSQ form = start(ItemTXSQ.class, new Intent());
		pick(form, R.id.txsq_start_time, "2026-12-11 13:00");
		pick(form, R.id.txsq_end_time, "2026-12-11 18:00");
		type(form, R.id.txsq_reason, "上周六加班");
		Intent intent = submit(form, R.id.txsq_submit, R.id.txsq_start_time, "调休申请提交成功！");
		// The time-off form has no type to choose. Its row lands in the leaves table with TYPE
		// "6".
		String id = sent("leaves", 5, "TYPE", "6");

		ListView list = history(intent, ItemTXSQHistroy.class, R.id.txsq_listview, R.id.txsq_id, R.id.txsq_status, id);
		// As with the leave history, waiting for seeded time off 3 makes the count below reliable.
		position(list, R.id.txsq_id, "3");
		assertEquals(1 + 2 + 1, list.getAdapter().getCount()); // the new time off and time off 3 (not leave 1)
		ItemTXSQDetail detail = detail(ItemTXSQDetail.class, open(list, 1), R.id.txsq_reason);
		assertEquals("未审核", text(detail, R.id.txsq_status));
		assertEquals("2026-12-11 13:00", text(detail, R.id.txsq_starttime));
	}

	@Test
	public void anOutingIsSentWithItsPlaceAndShowsInTheHistoryAndDetail() {
		ItemWCSQ form = start(ItemWCSQ.class, new Intent());
		pick(form, R.id.wcsq_start_time, "2026-12-03 14:00");
		pick(form, R.id.wcsq_end_time, "2026-12-03 16:00");
		type(form, R.id.wcsq_place, "顺达物流");
		type(form, R.id.wcsq_reason, "签合同");
		Intent intent = submit(form, R.id.wcsq_submit, R.id.wcsq_start_time, "外出申请提交成功！");
		String id = sent("offs", 6, "PLACE", "顺达物流");

		ListView list = history(intent, ItemWCSQHistroy.class, R.id.wcsq_listview, R.id.wcsq_id, R.id.wcsq_status, id);
		assertEquals("顺达物流", shown(list, 1, R.id.wcsq_place));
		ItemWCSQDetail detail = detail(ItemWCSQDetail.class, open(list, 1), R.id.wcsq_reason);
		assertEquals("签合同", text(detail, R.id.wcsq_reason));
		assertEquals("顺达物流", text(detail, R.id.wcsq_place));
	}

	@Test
	public void aBusinessTripIsSentWithItsPlanAndAmountsAndShowsInTheHistoryAndDetail() {
		ItemCCSQ form = start(ItemCCSQ.class, new Intent());
		pick(form, R.id.ccsq_starttime, "2026-12-14 08:00");
		// The end time goes into the field with id ccsq_days, and the detail shows it under
		// ccsq_endtime.
		pick(form, R.id.ccsq_days, "2026-12-16 20:00");
		type(form, R.id.ccsq_place, "天津");
		type(form, R.id.ccsq_reason, "客户培训");
		type(form, R.id.ccsq_plan, "两天培训");
		type(form, R.id.ccsq_budget, "2000");
		type(form, R.id.ccsq_advance, "500");
		type(form, R.id.ccsq_remark, "自驾");
		Intent intent = submit(form, R.id.ccsq_submit, R.id.ccsq_starttime, "出差申请提交成功！");
		String id = sent("travels", 7, "PLAN", "两天培训");

		ListView list = history(intent, ItemCCSQHistroy.class, R.id.ccsq_listview, R.id.ccsq_id, R.id.ccsq_status, id);
		assertEquals("天津", shown(list, 1, R.id.ccsq_place));
		ItemCCSQDetail detail = detail(ItemCCSQDetail.class, open(list, 1), R.id.ccsq_remark);
		assertEquals("2026-12-16 20:00", text(detail, R.id.ccsq_endtime));
		// The detail puts "￥" in front of the amounts that were typed as "2000" and "500".
		assertEquals("￥2000", text(detail, R.id.ccsq_budget));
		assertEquals("￥500", text(detail, R.id.ccsq_advance));
		assertEquals("自驾", text(detail, R.id.ccsq_remark));
	}

	// ---- rules ----

	@Test
	public void decidedApplicationsShowTheDecisionAndTheApproversOpinion() {
		// Uses only seeded rows 2 and 3, so nothing is submitted in this test.
		ListView list = (ListView) start(ItemJBSQHistroy.class, new Intent()).findViewById(R.id.jbsq_listview);
		assertEquals("已通过", shown(list, position(list, R.id.jbsq_id, "2"), R.id.jbsq_status));
		assertEquals("未通过", shown(list, position(list, R.id.jbsq_id, "3"), R.id.jbsq_status));

		ItemJBSQDetail approved = detail(ItemJBSQDetail.class, open(list, position(list, R.id.jbsq_id, "2")), R.id.jbsq_reason);
		// The detail words a decision differently from the list: "同意申请" for "已通过" and "拒绝申请" for
		// "未通过".
		assertEquals("同意申请", text(approved, R.id.jbsq_status));
		assertEquals("同意，注意休息", text(approved, R.id.jbsq_approval));
		ItemJBSQDetail rejected = detail(ItemJBSQDetail.class, open(list, position(list, R.id.jbsq_id, "3")), R.id.jbsq_reason);
		assertEquals("拒绝申请", text(rejected, R.id.jbsq_status));
		assertEquals("已安排他人值班", text(rejected, R.id.jbsq_approval));
	}

	/** Form, submit, start, end, then each text field the form checks with its message, in the order checked. */
	static final Object[][] FORMS = {
			{ ItemJBSQ.class, R.id.jb_submit, R.id.start_jb_tiem, R.id.end_jb_tiem, R.id.jb_why, "加班原因不能为空" },
			{ ItemQJSQ.class, R.id.qjsq_submit, R.id.qjsq_start_time, R.id.qjsq_end_time, R.id.qjsq_reason, "请假原因不能为空" },
			{ ItemTXSQ.class, R.id.txsq_submit, R.id.txsq_start_time, R.id.txsq_end_time, R.id.txsq_reason, "调休原因不能为空" },
			{ ItemWCSQ.class, R.id.wcsq_submit, R.id.wcsq_start_time, R.id.wcsq_end_time, R.id.wcsq_place, "外出地点不能为空",
					R.id.wcsq_reason, "外出事由不能为空" },
			{ ItemCCSQ.class, R.id.ccsq_submit, R.id.ccsq_starttime, R.id.ccsq_days, R.id.ccsq_place, "出差地址不能为空",
					R.id.ccsq_reason, "出差事由不能为空" } };

	/**
	 * f[0] is always an Activity class in FORMS, hence the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void eachFormRefusesAnEmptyFieldWithItsMessageAndAnEndNotAfterTheStart() {
		// Counts the rows over all tables before the attempts. The total must be the same
		// afterwards, since none of the attempts may be saved.
		int sent = 0;
		for (String t : TABLES) {
			sent += server().store().table(t).size();
		}
		for (Object[] f : FORMS) {
			Activity form = start((Class<? extends Activity>) f[0], new Intent());
			int submit = (Integer) f[1];
			// Each click must report only the first empty field, so fields are filled one at a
			// time in the order the form checks them.
			form.findViewById(submit).performClick();
			assertEquals("开始时间不能为空", ShadowToast.getTextOfLatestToast());
			// The time is typed straight into the field, because only emptiness is checked at this
			// point.
			type(form, (Integer) f[2], "2026-12-01 09:00");
			form.findViewById(submit).performClick();
			assertEquals("结束时间不能为空", ShadowToast.getTextOfLatestToast());
			type(form, (Integer) f[3], "2026-12-01 18:00");
			// Text fields come in pairs from index 4, with the field's id at i and its message at
			// i+1. ItemWCSQ's row has 8 entries, so i takes 4 and then 6.
			for (int i = 4; i < f.length; i += 2) {
				form.findViewById(submit).performClick();
				assertEquals(f[i + 1], ShadowToast.getTextOfLatestToast());
				type(form, (Integer) f[i], "x");
			}
			// The end is set equal to the start. An equal end is refused with the same message as
			// an earlier one.
			type(form, (Integer) f[3], "2026-12-01 09:00");
			form.findViewById(submit).performClick();
			// This refusal comes as a dialog, not a toast.
			assertEquals("结束时间小于开始时间，请重新选择",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			settle();
			// A refused submit must not start the history screen.
			assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		}
		int after = 0;
		for (String t : TABLES) {
			after += server().store().table(t).size();
		}
		assertEquals(sent, after);
	}
}
