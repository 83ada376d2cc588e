package cn.brivevan.outside.ui;

import static cn.brivevan.outside.ui.ApplyTest.chooseType;
import static cn.brivevan.outside.ui.ApplyTest.detail;
import static cn.brivevan.outside.ui.ApplyTest.open;
import static cn.brivevan.outside.ui.ApplyTest.position;
import static cn.brivevan.outside.ui.ApplyTest.remind;
import static cn.brivevan.outside.ui.ApplyTest.shown;
import static cn.brivevan.outside.ui.ApplyTest.signedInAs;
import static cn.brivevan.outside.ui.ApplyTest.text;
import static cn.brivevan.outside.ui.ApplyTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.pleaseapprove.ItemDaysOff;
import cn.brivevan.outside.ui.pleaseapprove.ItemDaysOffDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemMyApprove;
import cn.brivevan.outside.ui.pleaseapprove.ItemOverTime;
import cn.brivevan.outside.ui.pleaseapprove.ItemOverTimeDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemTravel;
import cn.brivevan.outside.ui.pleaseapprove.ItemTravelDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemWorkOff;
import cn.brivevan.outside.ui.pleaseapprove.ItemWorkOffDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemWorkOut;
import cn.brivevan.outside.ui.pleaseapprove.ItemWorkOutDetail;
import cn.brivevan.outside.ui.wdsq.ItemCCSQHistroy;
import cn.brivevan.outside.ui.wdsq.ItemJBSQHistroy;
import cn.brivevan.outside.ui.wdsq.ItemQJSQHistroy;
import cn.brivevan.outside.ui.wdsq.ItemTXSQHistroy;
import cn.brivevan.outside.ui.wdsq.ItemWCSQHistroy;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Approving applications as lisi, the supervisor of zhangsan and zhaoliu (seeded applications). */
@RunWith(RobolectricTestRunner.class)
public class ApproveTest extends AppTestBase {

	/** One kind of application: its table, the approver's list and detail, the applicant's history. */
	static final class Kind {
		final String table, extra;
		final Class<? extends Activity> list, detail, history;
		final int listView, idView, statusView, personView;
		final int content, status, opinion, opinionEdit, submit, choosing, decided;
		final int historyList, historyId, historyStatus, remind;

		/**
		 * The fourteen ids must come in the order assigned below: list, row id, row status, row
		 * person, detail content, status, opinion, opinion input, submit, choosing area and
		 * decided area, then the applicant history's list, id and status. Passing fewer ids throws
		 * while the constants are built.
		 */
		Kind(String table, int remind, Class<? extends Activity> list, Class<? extends Activity> detail, String extra,
				Class<? extends Activity> history, int... ids) {
			this.table = table;
			this.remind = remind;
			this.list = list;
			this.detail = detail;
			this.extra = extra;
			this.history = history;
			listView = ids[0];
			idView = ids[1];
			statusView = ids[2];
			personView = ids[3];
			content = ids[4];
			status = ids[5];
			opinion = ids[6];
			opinionEdit = ids[7];
			submit = ids[8];
			choosing = ids[9];
			decided = ids[10];
			historyList = ids[11];
			historyId = ids[12];
			historyStatus = ids[13];
		}
	}

	/**
	 * remind is the TYPE the applicant's reminder must carry after a decision. extra is the Intent
	 * key under which the list passes the row id.
	 */
	static final Kind OVERTIME = new Kind("overtimes", 15, ItemOverTime.class, ItemOverTimeDetail.class, "OverTimeId", ItemJBSQHistroy.class,
			R.id.overtime_data, R.id.overtime_id, R.id.overtime_status, R.id.overtime_person,
			R.id.overtime_detail_content, R.id.overtime_detail_status, R.id.overtime_yijian, R.id.overtime_yijian_yes, R.id.overtimedetail_submit, R.id.overtimeflag_yes_ll, R.id.overtimeflag_no,
			R.id.jbsq_listview, R.id.jbsq_id, R.id.jbsq_status);
	static final Kind LEAVE = new Kind("leaves", 16, ItemDaysOff.class, ItemDaysOffDetail.class, "DaysOffId", ItemQJSQHistroy.class,
			R.id.daysoff_data, R.id.daysoff_id, R.id.daysoff_status, R.id.daysoff_person,
			R.id.daysoff_detail_content, R.id.daysoff_detail_status, R.id.daysoff_yijian, R.id.daysoff_yijian_yes, R.id.daysoffdetail_submit, R.id.flag_yes_ll, R.id.flag_no,
			R.id.qjsq_listview, R.id.qjsq_id, R.id.qjsq_status);
	/**
	 * LEAVE and TIME_OFF share the leaves table and differ only in their screens.
	 */
	static final Kind TIME_OFF = new Kind("leaves", 17, ItemWorkOff.class, ItemWorkOffDetail.class, "WorkOffId", ItemTXSQHistroy.class,
			R.id.workoff_data, R.id.workoff_id, R.id.workoff_status, R.id.workoff_person,
			R.id.workoff_detail_content, R.id.workoff_detail_status, R.id.workoff_yijian, R.id.workoff_yijian_yes, R.id.workoffdetail_submit, R.id.workoffflag_yes_ll, R.id.workoffflag_no,
			R.id.txsq_listview, R.id.txsq_id, R.id.txsq_status);
	static final Kind OUTING = new Kind("offs", 18, ItemWorkOut.class, ItemWorkOutDetail.class, "WorkOutId", ItemWCSQHistroy.class,
			R.id.workout_data, R.id.workout_id, R.id.workout_status, R.id.workout_person,
			R.id.workout_detail_content, R.id.workout_detail_status, R.id.workout_yijian, R.id.workout_yijian_yes, R.id.workoutdetail_submit, R.id.workoutflag_yes_ll, R.id.workoutflag_no,
			R.id.wcsq_listview, R.id.wcsq_id, R.id.wcsq_status);
	static final Kind TRAVEL = new Kind("travels", 19, ItemTravel.class, ItemTravelDetail.class, "TravelId", ItemCCSQHistroy.class,
			R.id.travel_data, R.id.travel_id, R.id.travel_status, R.id.travel_person,
			R.id.travel_detail_content, R.id.travel_detail_status, R.id.travel_yijian, R.id.travel_yijian_yes, R.id.traveldetail_submit, R.id.travelflag_yes_ll, R.id.travelflag_no,
			R.id.ccsq_listview, R.id.ccsq_id, R.id.ccsq_status);

	private Map<String, List<JsonObject>> saved;

	@Before
	public void signedIn() {
		saved = ApplyTest.snapshot();
		signedInAs("lisi");
	}

	@After
	public void restore() {
		ApplyTest.restore(saved);
	}

	/**
	 * Kept so that decide can pause and resume the very list the detail was opened from. This
	 * means pendingRow must run first in each test that decides.
	 */
	private static ActivityController<? extends Activity> list;

	/** The approver's list of the kind, with the row of the seeded application id shown as pending by its applicant. */
	static ListView pendingRow(Kind k, String id, String person) {
		// Built with a controller rather than start so that its lifecycle can be driven later.
		list = Robolectric.buildActivity(k.list, new Intent()).setup();
		ListView lv = (ListView) list.get().findViewById(k.listView);
		int pos = position(lv, k.idView, id);
		// The approver's list says "待审批" where the applicant's history says "未审核".
		assertEquals("待审批", shown(lv, pos, k.statusView));
		assertEquals(person, shown(lv, pos, k.personView));
		return lv;
	}

	/** Opens the row from the list; the detail loads with the decision open to choose. */
	static Activity openPending(Kind k, ListView lv, String id) {
		Intent intent = open(lv, position(lv, k.idView, id));
		assertEquals(id, intent.getStringExtra(k.extra));
		// The list passes the row's shown status under the "statu" key.
		assertEquals("待审批", intent.getStringExtra("statu"));
		Activity d = detail(k.detail, intent, k.content);
		// A pending row shows the submit button and the choosing area and hides the decided area.
		// A decided row is the reverse.
		assertEquals(View.VISIBLE, d.findViewById(k.submit).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(k.choosing).getVisibility());
		assertEquals(View.GONE, d.findViewById(k.decided).getVisibility());
		return d;
	}

	/**
	 * Decides in the detail (1 通过 / 2 不通过 from CommonSelectActivity, and an opinion); the server keeps it and
	 * reminds the applicant, the list shows it on return, and the applicant's history and detail show it.
	 */
	static void decide(Kind k, final Activity d, String id, String choice, String opinion, String applicant) {
		// The null url is passed because the decision picker's request carries no "url" extra.
		chooseType(d, null, choice);
		type(d, k.opinionEdit, opinion);
		d.findViewById(k.submit).performClick();
		// The detail finishing itself is taken as the sign that the server accepted the decision.
		assertTrue(waitFor(d::isFinishing));
		assertTrue(ShadowToast.showedToast("提交数据成功"));

		JsonObject row = server().store().find(k.table, "ID", id);
		// "通过" maps to STATUS "1", and any other choice is expected as "2".
		String status = choice.equals("通过") ? "1" : "2";
		assertEquals(status, Store.str(row, "STATUS"));
		assertEquals(opinion, Store.str(row, "APPROVAL"));
		// The reminder goes to the row's CREATEUSER, the applicant, with this kind's TYPE.
		assertEquals(String.valueOf(k.remind), Store.str(remind(Store.str(row, "CREATEUSER"), id), "TYPE"));

		final ListView lv = (ListView) list.get().findViewById(k.listView);
		// Stands in for returning from the detail. The new label is expected only after the
		// resume.
		list.pause().resume();
		final String label = status.equals("1") ? "已通过" : "未通过";
		assertTrue(waitFor(() -> label.equals(shown(lv, position(lv, k.idView, id), k.statusView))));

		// The history is checked as the applicant, who must see the approver's decision.
		signedInAs(applicant);
		ListView mine = (ListView) start(k.history, new Intent()).findViewById(k.historyList);
		assertEquals(label, shown(mine, position(mine, k.historyId, id), k.historyStatus));
	}

	@Test
	public void theApplyApproveTileOpensTheFiveListsOfApplicationsToApprove() {
		Intent next = openTile("applyApprove");
		assertEquals(ItemMyApprove.class.getName(), next.getComponent().getClassName());
		ItemMyApprove approve = start(ItemMyApprove.class, next);
		assertEquals("审批申请", text(approve, R.id.item_my_approve_title));
		int[] rows = { R.id.pleaseapprove_overtime, R.id.pleaseapprove_daysoff, R.id.pleaseapprove_workoff,
				R.id.pleaseapprove_goout, R.id.pleaseapprove_travel };
		Kind[] kinds = { OVERTIME, LEAVE, TIME_OFF, OUTING, TRAVEL };
		for (int i = 0; i < rows.length; i++) {
			approve.findViewById(rows[i]).performClick();
			assertEquals(kinds[i].list.getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void anOvertimeIsApprovedAndTheListShowsPendingApprovedAndRejected() {
		ListView lv = pendingRow(OVERTIME, "1", "赵六");
		int pos = position(lv, R.id.overtime_id, "1");
		// Start "2026-11-07 09:00" is listed as "11月07日09:00 " with a trailing space. The end has
		// a leading space, and the submit time includes seconds.
		assertEquals("11月07日09:00 ", shown(lv, pos, R.id.overtime_stime));
		assertEquals(" 11月07日17:00", shown(lv, pos, R.id.overtime_etime));
		assertEquals("11月05日18:20:00", shown(lv, pos, R.id.overtime_submittime));
		assertEquals("已通过", shown(lv, position(lv, R.id.overtime_id, "2"), R.id.overtime_status));
		assertEquals("未通过", shown(lv, position(lv, R.id.overtime_id, "3"), R.id.overtime_status));

		Activity d = openPending(OVERTIME, lv, "1");
		assertEquals("休息日加班", text(d, R.id.overtime_detail_type));
		assertEquals("2026-11-07 09:00", text(d, R.id.overtime_detail_stime));
		decide(OVERTIME, d, "1", "通过", "辛苦了", "zhaoliu");
	}

	@Test
	public void aLeaveIsRejectedAndTheLeaveListLeavesOutTimeOff() {
		ListView lv = pendingRow(LEAVE, "1", "张三");
		assertEquals(1 + 1 + 1, lv.getAdapter().getCount()); // header, leave 1 (not the time off 2), footer
		Activity d = openPending(LEAVE, lv, "1");
		assertEquals("事假", text(d, R.id.daysoff_detail_type));
		decide(LEAVE, d, "1", "不通过", "月底忙，改期", "zhangsan");
	}

	@Test
	public void aTimeOffIsApprovedFromTheTimeOffListWhichHoldsOnlyTimeOff() {
		ListView lv = pendingRow(TIME_OFF, "2", "赵六");
		position(lv, R.id.workoff_id, "3");
		// Header, pending time off 2, decided time off 3 and footer; no leave rows appear.
		assertEquals(1 + 2 + 1, lv.getAdapter().getCount());
		Activity d = openPending(TIME_OFF, lv, "2");
		assertEquals("调休半天", text(d, R.id.workoff_detail_content));
		decide(TIME_OFF, d, "2", "通过", "同意", "zhaoliu");
	}

	@Test
	public void anOutingIsApprovedAndItsPlaceShows() {
		Activity d = openPending(OUTING, pendingRow(OUTING, "1", "张三"), "1");
		assertEquals("华远建材有限公司", text(d, R.id.workout_detail_type));
		decide(OUTING, d, "1", "通过", "路上注意安全", "zhangsan");
	}

	@Test
	public void aTripIsRejectedWithItsPlanAndAmountsShownAndOnlyTheApproversTripsListed() {
		ListView lv = pendingRow(TRAVEL, "1", "赵六");
		assertEquals(1 + 1 + 1, lv.getAdapter().getCount()); // lisi's own trip 2 goes to chenqi
		Activity d = openPending(TRAVEL, lv, "1");
		assertEquals("上海", text(d, R.id.travel_detail_type));
		assertEquals("16日布展，17-18日接待客户", text(d, R.id.travel_detail_plan_yes));
		assertEquals("3000元", text(d, R.id.travel_detail_budget_yes));
		assertEquals("1000元", text(d, R.id.travel_detail_advance_yes));
		decide(TRAVEL, d, "1", "不通过", "预算过高", "zhaoliu");
	}

	// ---- rules ----

	@Test
	public void noDecisionPickedIsRefusedAndNothingIsSaved() {
		Kind[] kinds = { OVERTIME, LEAVE, TIME_OFF, OUTING, TRAVEL };
		// Seeded pending ids, matched by position to kinds. Both arrays must keep the same length
		// and order.
		String[] ids = { "1", "1", "2", "1", "1" };
		for (int i = 0; i < kinds.length; i++) {
			// Opened straight from an Intent that holds only the id, not from the list.
			Activity d = detail(kinds[i].detail, new Intent(RuntimeEnvironment.getApplication(), kinds[i].detail)
					.putExtra(kinds[i].extra, ids[i]), kinds[i].content);
			type(d, kinds[i].opinionEdit, "同意");
			d.findViewById(kinds[i].submit).performClick();
			assertEquals("请选择审批状态", ShadowToast.getTextOfLatestToast());
			settle();
			// STATUS stays "0", and after the loop no reminder has been added for any of the five
			// kinds.
			assertEquals("0", Store.str(server().store().find(kinds[i].table, "ID", ids[i]), "STATUS"));
		}
		assertEquals(saved.get("reminds").size(), server().store().table("reminds").size());
	}

	@Test
	public void aDecidedApplicationOpensReadOnlyWithItsDecisionAndOpinion() {
		Object[][] decided = { { OVERTIME, "2", "同意申请", "同意，注意休息" }, { OVERTIME, "3", "拒绝申请", "已安排他人值班" },
				{ TIME_OFF, "3", "同意申请", "同意" }, { OUTING, "2", "拒绝申请", "改为电话回访" } };
		for (Object[] c : decided) {
			Kind k = (Kind) c[0];
			// The Intent holds only the id and no "statu", so the read-only layout follows from
			// the loaded row.
			Activity d = detail(k.detail, new Intent(RuntimeEnvironment.getApplication(), k.detail).putExtra(k.extra, (String) c[1]), k.content);
			assertEquals(c[2], text(d, k.status));
			assertEquals(c[3], text(d, k.opinion));
			assertEquals(View.GONE, d.findViewById(k.submit).getVisibility());
			assertEquals(View.GONE, d.findViewById(k.choosing).getVisibility());
			assertEquals(View.VISIBLE, d.findViewById(k.decided).getVisibility());
		}
	}
}
