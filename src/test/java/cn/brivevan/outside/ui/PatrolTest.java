package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.patroll.LineHistory;
import cn.brivevan.outside.ui.patroll.LineHistoryDetail;
import cn.brivevan.outside.ui.patroll.LineList;
import cn.brivevan.outside.ui.patroll.LineLocationList;
import cn.brivevan.outside.ui.patroll.LocationExecute;
import cn.brivevan.outside.ui.patroll.ShowLocationPoint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Patrol: today's lines, a line's points, executing a point, the history by day. */
@RunWith(RobolectricTestRunner.class)
public class PatrolTest extends AppTestBase {

	@Before
	public void signedIn() {
		signedInAs("wangwu");
	}

	private static JsonObject schedule() {
		return server().store().find("patrolSchedules", "ID", "1");
	}

	/** Waits for the list's count of rows (beside its header and footer) and returns their views. */
	private static List<View> rows(ListView list, int count) {
		// Header and footer views are part of the adapter's count but are not data rows.
		int around = list.getHeaderViewsCount() + list.getFooterViewsCount();
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - around == count));
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			// The header offset is added: with one header, data row 0 is adapter position 1.
			rows.add(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
		}
		return rows;
	}

	private static void click(ListView list, List<View> rows, int i) {
		// The position includes the headers; the id is the data index.
		list.performItemClick(rows.get(i), i + list.getHeaderViewsCount(), i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void fromTheTileTheUserOpensALineAndAPointAndRecordsThePatrolOfThePoint() {
		LineList lines = start(LineList.class, openTile("searchTask"));
		ListView lineList = (ListView) lines.findViewById(R.id.line_List);
		click(lineList, rows(lineList, 1), 0);
		Intent open = nextStarted();
		assertEquals("1", open.getStringExtra("lineId"));

		LineLocationList points = start(LineLocationList.class, open);
		ListView pointList = (ListView) points.findViewById(R.id.location_list);
		List<View> pointRows = rows(pointList, 2);
		// A point not yet patrolled today shows an empty status.
		assertEquals("", text(pointRows.get(1), R.id.location_status));
		click(pointList, pointRows, 1);

		// The fix must be in place before LocationExecute starts.
		locate(39.910102, 116.481930, null);
		LocationExecute execute = start(LocationExecute.class, nextStarted());
		LinearLayout tasks = (LinearLayout) execute.findViewById(R.id.view_content);
		assertTrue(waitFor(() -> tasks.getChildCount() == 1));
		assertEquals("消防器材是否齐全", text(tasks.getChildAt(0), R.id.task_text));
		final Intent[] map = new Intent[1];
		// The click is retried until it starts a screen, because earlier clicks may start nothing.
		assertTrue(waitFor(() -> {
			execute.findViewById(R.id.show_map).performClick();
			return (map[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		}));
		BaiduMap shown = ((MapView) start(ShowLocationPoint.class, map[0]).findViewById(R.id.mapview)).getMap();
		assertEquals(2, shown.getOverlays().size());
		assertEquals("仓库", ((TextView) shown.getInfoWindow().getView()).getText().toString());

		((RadioButton) tasks.getChildAt(0).findViewById(R.id.button_yes)).setChecked(true);
		execute.findViewById(R.id.submit).performClick();
		assertTrue(waitFor(execute::isFinishing));

		// The format of STATDATE, so the record is found by today's date.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JsonObject record = server().store().find("patrolRecords", "LOCATIONID", "2", "STATDATE", today);
		try {
			// The double 116.481930 prints as 116.48193, so the stored longitude has no trailing
			// zero.
			assertEquals("116.48193", Store.str(record, "LONGITUDE"));
			assertEquals("1", Store.str(record.getAsJsonArray("TASKS").get(0).getAsJsonObject(), "STATUS"));
			LineLocationList again = start(LineLocationList.class, open);
			ListView againList = (ListView) again.findViewById(R.id.location_list);
			List<View> againRows = rows(againList, 2);
			assertEquals("已巡", text(againRows.get(1), R.id.location_status));
			click(againList, againRows, 1);
			assertEquals("该位置今日已巡", ShadowToast.getTextOfLatestToast());
		} finally {
			// Removed so later runs find the point unpatrolled today.
			server().store().table("patrolRecords").remove(record);
		}
	}

	@Test
	public void aLineOpensOnlyOnItsDaysAndWithinItsHours() {
		JsonObject schedule = schedule();
		String days = Store.str(schedule, "DAYS");
		// Date.getDay is 0 for Sunday, so this takes today's mark in that string. Removing it from
		// DAYS makes today a day off for the line.
		String weekday = "日一二三四五六".substring(new Date().getDay(), new Date().getDay() + 1);
		// Each case pairs DAYS, STIME and ETIME with the toast expected: not today; starting at
		// 23:59:59; ending at 00:00:00; and a start without seconds.
		String[][] cases = { { days.replace(weekday, ""), "00:00:00", "23:59:59", "今日该路线不用巡" },
				{ days, "23:59:59", "23:59:59", "今日该路线尚未开始" }, { days, "00:00:00", "00:00:00", "今日该路线已经结束" },
				{ days, "08:00", "23:59:59", "该路线时间有误" } };
		try {
			for (String[] c : cases) {
				schedule.addProperty("DAYS", c[0]);
				schedule.addProperty("STIME", c[1]);
				schedule.addProperty("ETIME", c[2]);
				ListView list = (ListView) start(LineList.class, new Intent()).findViewById(R.id.line_List);
				click(list, rows(list, 1), 0);
				assertEquals(c[3], ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			}
		} finally {
			// The finally always restores an all-day window on the original days.
			schedule.addProperty("DAYS", days);
			schedule.addProperty("STIME", "00:00:00");
			schedule.addProperty("ETIME", "23:59:59");
		}
	}

	@Test
	public void aPointIsNotRecordedWithoutAValidFixOrWithATaskUnanswered() {
		LocationExecute execute = start(LocationExecute.class,
				new Intent().putExtra("lineId", "1").putExtra("locationId", "1").putExtra("scheduleId", "1"));
		LinearLayout tasks = (LinearLayout) execute.findViewById(R.id.view_content);
		assertTrue(waitFor(() -> tasks.getChildCount() == 2));
		((RadioButton) tasks.getChildAt(0).findViewById(R.id.button_no)).setChecked(true);
		((RadioButton) tasks.getChildAt(1).findViewById(R.id.button_yes)).setChecked(true);
		// No fix has been set yet, so the submit is refused on the coordinates first.
		execute.findViewById(R.id.submit).performClick();
		assertEquals("获取的经纬度信息错误！", ShadowToast.getTextOfLatestToast());

		locate(39.909652, 116.480881, null);
		((RadioGroup) tasks.getChildAt(1).findViewById(R.id.segment_text)).clearCheck();
		assertTrue(waitFor(() -> {
			execute.findViewById(R.id.submit).performClick();
			return "有任务未选择状态！".equals(ShadowToast.getTextOfLatestToast());
		}));
		assertTrue(server().store().where("patrolRecords", "STATDATE",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date())).isEmpty());
	}

	@Test
	public void aPhotoTakenWhileTheScreenIsRecreatedIsAdded() throws Exception {
		// The camera Intent's file Uri is scanned through the media store, which Robolectric
		// otherwise lacks.
		MediaStoreStub.install();
		ActivityController<LocationExecute> execute = Robolectric.buildActivity(LocationExecute.class,
				new Intent().putExtra("lineId", "1").putExtra("locationId", "1").putExtra("scheduleId", "1")).setup();
		execute.get().findViewById(R.id.photo).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
		Intent camera = nextStarted();
		// Stands in for the camera: a JPEG is written to the path the app asked for.
		try (FileOutputStream file = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// The screen is recreated before the result arrives. The new instance must still know
		// where the photo went.
		execute.recreate();
		shadowOf(execute.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, ((GridView) execute.get().findViewById(R.id.imgs)).getAdapter().getCount());
	}

	@Test
	public void theHistoryShowsEachDayWithItsStatusAndAPatrolledDayOpensItsAnswers() {
		ListView list = (ListView) start(LineHistory.class, new Intent()).findViewById(R.id.line_history);
		List<View> rows = rows(list, 3);
		assertEquals("未巡", text(rows.get(0), R.id.status_img));
		assertEquals("2026-12-01", text(rows.get(1), R.id.line_date));
		assertEquals("漏巡", text(rows.get(1), R.id.status_img));
		assertEquals("已巡", text(rows.get(2), R.id.status_img));
		// A day that was not patrolled opens nothing.
		click(list, rows, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		click(list, rows, 2);
		LineHistoryDetail detail = start(LineHistoryDetail.class, nextStarted());
		LinearLayout points = (LinearLayout) detail.findViewById(R.id.history_content);
		assertTrue(waitFor(() -> points.getChildCount() == 2));
		LinearLayout answers = (LinearLayout) points.getChildAt(0).findViewById(R.id.detail_content);
		assertEquals("已执行", text(answers.getChildAt(1), R.id.detail_task_status));
		assertEquals("未执行", text(answers.getChildAt(2), R.id.detail_task_status));
		assertEquals("二号摄像头无画面", text(answers.getChildAt(2), R.id.detail_task_remark));
	}
}
