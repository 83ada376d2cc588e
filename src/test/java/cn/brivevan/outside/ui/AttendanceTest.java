package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.common.ShowLocation;
import cn.brivevan.outside.ui.common.fullShowImage;
import cn.brivevan.outside.ui.shiftworkattence.ItemShiftInWorkattenceActivity;
import cn.brivevan.outside.ui.shiftworkattence.ItemshiftWorkAttenceActivity;
import cn.brivevan.outside.ui.shiftworkattence.ShiftInWorkattenceListActivity;
import cn.brivevan.outside.ui.workattence.ItemWorkAttence;
import cn.brivevan.outside.ui.workattence.ItemWorkAttenceList;
import cn.brivevan.outside.ui.workattence.ItemWorkattencePlace;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Attendance: GPS sign-in and sign-out at a work place, the place picker, the map, history; shift photo check-in. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppTestBase {

	// near 公司总部 (place 1) and near 城东仓库 (place 2), some 7 km apart
	static final double HQ_LAT = 39.91660, HQ_LNG = 116.39720, DEPOT_LAT = 39.90970, DEPOT_LNG = 116.48090;
	static final String ADDRESS = "北京市东城区东长安街1号";

	/**
	 * Snapshots taken before each test, so restoreStore can put back what the test adds, clears or
	 * changes.
	 */
	private final List<JsonObject> attendances = new ArrayList<JsonObject>();
	private final List<JsonObject> shifts = new ArrayList<JsonObject>();
	/**
	 * A deep copy, because rule() and the tests change the stored rule object in place. A plain
	 * reference would follow those changes and restore nothing.
	 */
	private JsonObject seedRule;

	@Before
	public void signedIn() {
		Store store = server().store();
		attendances.addAll(store.table("attendances"));
		shifts.addAll(store.table("mobileAttendances"));
		seedRule = store.find("attendanceSets", "ID", "1").deepCopy();
		signedInAs("zhangsan");
	}

	@After
	public void restoreStore() {
		Store store = server().store();
		// The swap runs under the store's own lock, so other code that locks on the store never
		// sees a table half refilled.
		synchronized (store) {
			// Cleared and refilled in full, because tests both append records and empty this table
			// to remove the last place.
			store.table("attendances").clear();
			store.table("attendances").addAll(attendances);
			// Only drops rows added since the snapshot. The shift test only appends here.
			store.table("mobileAttendances").retainAll(shifts);
			JsonObject set = store.find("attendanceSets", "ID", "1");
			// Saved keys are written back onto the live object instead of replacing it, so holders
			// of that object keep seeing the restored values. A key the seed lacks stays as set.
			for (String key : seedRule.keySet()) {
				set.add(key, seedRule.get(key));
			}
		}
	}

	/** Sets the times of today's rule so that a sign-in now is late or not, and a sign-out now early or not. */
	private static void rule(boolean late, boolean early) {
		JsonObject set = server().store().find("attendanceSets", "ID", "1");
		// A start of 00:00:00 makes any sign-in now late. 23:59:59 makes it on time, except at
		// that very second.
		set.addProperty("STARTTIME", late ? "00:00:00" : "23:59:59");
		// An end of 23:59:59 makes a sign-out now early. 00:00:00 makes it not early.
		set.addProperty("ENDTIME", early ? "23:59:59" : "00:00:00");
	}

	/** The fix the location stand-in reads: from the GPS (Baidu type 61) or the network (161) provider. */
	private static void fix(String provider, double lat, double lng) {
		locate(provider, lat, lng, 20, ADDRESS);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String lastId() {
		// Relies on new records being appended at the end. Fails on an empty table.
		List<JsonObject> rows = server().store().table("attendances");
		return Store.str(rows.get(rows.size() - 1), "ID");
	}

	/** The attendance screen once it shows today's rule and the last place. */
	private static ItemWorkAttence attendance() {
		final ItemWorkAttence screen = start(ItemWorkAttence.class, new Intent().putExtra("title", "我的考勤"));
		// Both values come from separate loads. "公司总部" is the place of the user's last seeded
		// record.
		assertTrue(waitFor(() -> text(screen, R.id.tips).length() > 0 && "公司总部".equals(text(screen, R.id.workattence_place))));
		return screen;
	}

	@Test
	public void theTileOpensTodaysRuleAtTheLastPlaceWhereTheUserSignsInAndOut() {
		rule(false, false);
		fix(LocationManager.GPS_PROVIDER, HQ_LAT, HQ_LNG);
		Intent intent = openTile("attendence");
		assertEquals(ItemWorkAttence.class.getName(), intent.getComponent().getClassName());
		final ItemWorkAttence screen = start(ItemWorkAttence.class, intent);

		// The enabled button and the place name arrive asynchronously, so both are awaited before
		// anything is read.
		assertTrue(waitFor(() -> screen.findViewById(R.id.sign_in_button).isEnabled() && "公司总部".equals(text(screen, R.id.workattence_place))));
		assertEquals("我的考勤", text(screen, R.id.workattend_title));
		assertEquals(ADDRESS, text(screen, R.id.data_address));
		// Longitude comes first in this label.
		assertEquals("经度:" + HQ_LNG + " 纬度:" + HQ_LAT, text(screen, R.id.data_coordinate));
		// With rule(false, false) the times are 23:59:59 and 00:00:00, shown without seconds.
		assertEquals("您的考勤时间为 23:59 - 00:00，考勤时间以服务器时间为准。", text(screen, R.id.tips));
		// Sign-out stays closed until today's sign-in exists.
		assertFalse(screen.findViewById(R.id.sign_out_button).isEnabled());

		screen.findViewById(R.id.sign_in_button).performClick();
		assertTrue(waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast())));
		JsonObject row = server().store().find("attendances", "ID", lastId());
		assertEquals("1", Store.str(row, "USERID"));
		assertEquals("1", Store.str(row, "PLACEID"));
		assertEquals("公司总部", Store.str(row, "PLACENAME"));
		// A GPS fix is recorded as "GPS". A network fix is recorded as "wifi", as the next test
		// shows.
		assertEquals("GPS", Store.str(row, "UPLOADWAY"));
		assertEquals(String.valueOf(HQ_LAT), Store.str(row, "LATITUDE"));
		assertEquals("", Store.str(row, "SREMARK"));
		assertTrue(waitFor(() -> text(screen, R.id.start_work_time).length() > 0));
		// substring(11) drops the date and its space: "2015-03-06 09:12:31" gives "09:12:31".
		assertEquals(Store.str(row, "STIME").substring(11), text(screen, R.id.start_work_time));
		assertFalse(screen.findViewById(R.id.sign_in_button).isEnabled());

		screen.findViewById(R.id.sign_out_button).performClick();
		assertTrue(waitFor(() -> "签退成功".equals(ShadowToast.getTextOfLatestToast())));
		// row is the stored object itself, so the sign-out's update shows here without a new
		// lookup.
		assertNotNull(Store.str(row, "ETIME"));
		assertEquals("1", Store.str(row, "EPLACEID"));
		assertEquals("", Store.str(row, "EREMARK"));
		assertTrue(waitFor(() -> text(screen, R.id.end_work_time).length() > 0));
		assertEquals(Store.str(row, "ETIME").substring(11), text(screen, R.id.end_work_time));
	}

	@Test
	public void aLateSignInAndAnEarlySignOutAskForAReasonAndSendItWithTheWayOfTheFix() {
		rule(true, true);
		fix(LocationManager.NETWORK_PROVIDER, HQ_LAT, HQ_LNG);
		final ItemWorkAttence screen = attendance();
		// Counted before the click, to prove that the click alone sends nothing.
		int records = server().store().table("attendances").size();

		screen.findViewById(R.id.sign_in_button).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.late_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.button_layout).getVisibility());
		// Lets any request that the click might have sent reach the store before the count is
		// compared.
		settle();
		assertEquals(records, server().store().table("attendances").size());
		((EditText) screen.findViewById(R.id.late_reason)).setText("地铁故障");
		screen.findViewById(R.id.late_submit).performClick();
		assertTrue(waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast())));
		JsonObject row = server().store().find("attendances", "ID", lastId());
		assertEquals("地铁故障", Store.str(row, "SREMARK"));
		assertEquals("wifi", Store.str(row, "UPLOADWAY"));
		assertEquals(View.GONE, screen.findViewById(R.id.late_layout).getVisibility());

		// opened again the same day: signed in, so only the sign-out is open, for today's record
		final ItemWorkAttence again = attendance();
		// A fresh screen reads today's record from the server, so its start time matches the
		// stored one.
		assertTrue(waitFor(() -> text(again, R.id.start_work_time).length() > 0));
		assertEquals(Store.str(row, "STIME").substring(11), text(again, R.id.start_work_time));
		assertFalse(again.findViewById(R.id.sign_in_button).isEnabled());
		again.findViewById(R.id.sign_out_button).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.early_layout).getVisibility());
		settle();
		// The early sign-out is held back until its reason is submitted.
		assertNull(Store.str(row, "ETIME"));
		((EditText) again.findViewById(R.id.early_reason)).setText("拜访客户");
		again.findViewById(R.id.early_submit).performClick();
		assertTrue(waitFor(() -> "签退成功".equals(ShadowToast.getTextOfLatestToast())));
		assertNotNull(Store.str(row, "ETIME"));
		assertEquals("拜访客户", Store.str(row, "EREMARK"));
		assertEquals("wifi", Store.str(row, "EUPLOADWAY"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.button_layout).getVisibility());
	}

	@Test
	public void fartherThanTheScopeWithoutAPlaceOrOnADayWithoutTheRuleNoSignInIsSent() {
		rule(false, false);
		fix(LocationManager.GPS_PROVIDER, HQ_LAT, HQ_LNG);
		List<JsonObject> records = server().store().table("attendances");
		int count = records.size();
		final ItemWorkAttence screen = attendance();
		// The screen loaded at place 1. The fix now moves about 7 km away, outside that place's
		// scope.
		fix(LocationManager.GPS_PROVIDER, DEPOT_LAT, DEPOT_LNG);
		screen.findViewById(R.id.workattence_freshen).performClick();
		assertEquals("定位地址刷新成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> text(screen, R.id.data_coordinate).equals("经度:" + DEPOT_LNG + " 纬度:" + DEPOT_LAT)));
		screen.findViewById(R.id.sign_in_button).performClick();
		assertEquals("您当前的位置离所选的位置较远，不能签到", ShadowToast.getTextOfLatestToast());
		settle();
		// records is the live table, so any insert would change its size.
		assertEquals(count, records.size());

		// With no days in the rule, today is not a working day, and both buttons stay closed.
		server().store().find("attendanceSets", "ID", "1").addProperty("DAYS", "");
		ItemWorkAttence offDay = attendance();
		assertEquals("今日不需打卡", ShadowToast.getTextOfLatestToast());
		assertFalse(offDay.findViewById(R.id.sign_in_button).isEnabled());
		assertFalse(offDay.findViewById(R.id.sign_out_button).isEnabled());

		server().store().find("attendanceSets", "ID", "1").add("DAYS", seedRule.get("DAYS"));
		// The test needs an empty table. restoreStore refills it afterwards.
		records.clear(); // no record, so no last place
		// Not attendance(), which waits for a last place that no longer exists.
		final ItemWorkAttence noPlace = start(ItemWorkAttence.class, new Intent().putExtra("title", "我的考勤"));
		assertTrue(waitFor(() -> noPlace.findViewById(R.id.sign_in_button).isEnabled()));
		// Lets any place load land before the placeholder "请选择" is checked.
		settle();
		assertEquals("请选择", text(noPlace, R.id.workattence_place));
		noPlace.findViewById(R.id.sign_in_button).performClick();
		assertEquals("请选择办公地点", ShadowToast.getTextOfLatestToast());
		settle();
		assertTrue(records.isEmpty());
	}

	@Test
	public void theUserPicksAnotherPlaceMovesThereRefreshesByPullingAndSignsInThere() {
		rule(false, false);
		fix(LocationManager.GPS_PROVIDER, HQ_LAT, HQ_LNG);
		final ItemWorkAttence screen = attendance();

		screen.findViewById(R.id.workattence_place).performClick();
		Intent pick = nextStarted();
		assertEquals(ItemWorkattencePlace.class.getName(), pick.getComponent().getClassName());
		final ItemWorkattencePlace picker = start(ItemWorkattencePlace.class, pick);
		final ListView places = (ListView) picker.findViewById(R.id.workattence_place_lv);
		assertTrue(waitFor(() -> places.getAdapter().getCount() == 2));
		View hq = places.getAdapter().getView(0, null, places), depot = places.getAdapter().getView(1, null, places);
		assertEquals("公司总部", ((TextView) hq.findViewById(R.id.placename)).getText().toString());
		// Only the currently chosen place carries the mark.
		assertEquals(View.VISIBLE, hq.findViewById(R.id.placeico).getVisibility());
		assertEquals(View.GONE, depot.findViewById(R.id.placeico).getVisibility());
		places.performItemClick(depot, 1, 0);
		assertTrue(picker.isFinishing());
		// The picker was started on its own, so its result is handed back to the screen by hand.
		shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("城东仓库", text(screen, R.id.workattence_place));

		screen.findViewById(R.id.sign_in_button).performClick();
		// The fix is still at headquarters, too far from the newly chosen depot.
		assertEquals("您当前的位置离所选的位置较远，不能签到", ShadowToast.getTextOfLatestToast());
		fix(LocationManager.GPS_PROVIDER, DEPOT_LAT, DEPOT_LNG);
		// The pull refreshes the fix the same way the refresh button does.
		pull(screen.findViewById(R.id.refresh_root));
		assertTrue(waitFor(() -> text(screen, R.id.data_coordinate).equals("经度:" + DEPOT_LNG + " 纬度:" + DEPOT_LAT)));

		screen.findViewById(R.id.sign_in_button).performClick();
		assertTrue(waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast())));
		JsonObject row = server().store().find("attendances", "ID", lastId());
		assertEquals("2", Store.str(row, "PLACEID"));
		assertEquals("城东仓库", Store.str(row, "PLACENAME"));
		assertEquals(String.valueOf(DEPOT_LNG), Store.str(row, "LONGITUDE"));
	}

	/** A downward drag on the pull-to-refresh view, past its header, then release. */
	private static void pull(View view) {
		// A view without a size yet would receive the touches at zero height.
		assertTrue(waitFor(() -> view.getHeight() > 0));
		long t = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The drag starts at y=100. Twenty moves follow, 50 px apart, from 150 to 1100, timed
		// t+150 to t+1100 ms. That makes a 1000 px pull, released at t+1200.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		for (int y = 150; y <= 1100; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, 1100, 0));
	}

	@Test
	public void theAddressOpensTheMapAtTheFix() {
		fix(LocationManager.GPS_PROVIDER, HQ_LAT, HQ_LNG);
		ItemWorkAttence screen = attendance();
		screen.findViewById(R.id.data_address).performClick();
		Intent map = nextStarted();
		assertEquals(ShowLocation.class.getName(), map.getComponent().getClassName());

		ShowLocation shown = start(ShowLocation.class, map);
		BaiduMap baiduMap = ((MapView) shown.findViewById(R.id.mapview)).getMap();
		Marker marker = (Marker) baiduMap.getOverlays().get(0);
		// Coordinates pass through unchanged, so a tight tolerance holds.
		assertEquals(HQ_LAT, marker.getPosition().latitude, 1e-9);
		assertEquals(HQ_LNG, marker.getPosition().longitude, 1e-9);
		// The map is also centred on the fix.
		assertEquals(HQ_LAT, baiduMap.getMapStatus().target.latitude, 1e-9);
	}

	@Test
	public void theHistoryListsTheUsersRecordsNewestFirstWithTheirReasons() {
		fix(LocationManager.GPS_PROVIDER, HQ_LAT, HQ_LNG);
		ItemWorkAttence screen = attendance();
		screen.findViewById(R.id.item_wdkq_history).performClick();
		Intent history = nextStarted();
		assertEquals(ItemWorkAttenceList.class.getName(), history.getComponent().getClassName());

		final ListView list = (ListView) start(ItemWorkAttenceList.class, history).findViewById(R.id.wdkq_kqList);
		// the list shows a header and a footer before its rows arrive
		assertTrue(waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2));
		View newest = row(list, 0), older = row(list, 1);
		// Newest first: 2015-03-06 comes before 2015-03-05.
		assertEquals("2015-03-06", ((TextView) newest.findViewById(R.id.wdkq_date)).getText().toString());
		assertEquals("09:12:31", ((TextView) newest.findViewById(R.id.wdkq_sb_time)).getText().toString());
		assertEquals("17:30:02", ((TextView) newest.findViewById(R.id.wdkq_xb)).getText().toString());
		assertEquals("公司总部", ((TextView) newest.findViewById(R.id.kq_address)).getText().toString());
		assertEquals("地铁故障", ((TextView) newest.findViewById(R.id.cd_bz)).getText().toString());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.ztll).getVisibility());
		assertEquals("2015-03-05", ((TextView) older.findViewById(R.id.wdkq_date)).getText().toString());
		assertEquals("城东仓库", ((TextView) older.findViewById(R.id.sign_out_address)).getText().toString());
		assertEquals(View.GONE, older.findViewById(R.id.cdll).getVisibility());
	}

	/** The row at position of a list that may have header views. */
	private static View row(ListView list, int position) {
		// Adapter positions count the header views first.
		int at = position + list.getHeaderViewsCount();
		return list.getAdapter().getView(at, null, list);
	}

	@Test
	public void aShiftCheckInTakesExactlyOnePhotoWhichCanBeViewedOrDroppedAndUploadsItWithThePosition() throws Exception {
		fix(LocationManager.GPS_PROVIDER, HQ_LAT, HQ_LNG);
		Intent intent = openTile("shiftworkattendence");
		assertEquals(ItemshiftWorkAttenceActivity.class.getName(), intent.getComponent().getClassName());
		final ItemshiftWorkAttenceActivity shift = start(ItemshiftWorkAttenceActivity.class, intent);
		// The address appears only after the location load has finished.
		assertTrue(waitFor(() -> ADDRESS.equals(text(shift, R.id.shiftworkattence_btn))));
		Marker here = (Marker) ((MapView) shift.findViewById(R.id.shiftworkattence_mapview)).getMap().getOverlays().get(0);
		assertEquals(HQ_LNG, here.getPosition().longitude, 1e-9);

		shift.findViewById(R.id.shiftworkattence_inbut).performClick();
		Intent form = nextStarted();
		assertEquals(ItemShiftInWorkattenceActivity.class.getName(), form.getComponent().getClassName());
		MediaStoreStub.install();
		final ItemShiftInWorkattenceActivity checkIn = start(ItemShiftInWorkattenceActivity.class, form);
		assertEquals(ADDRESS, text(checkIn, R.id.inworkattence_place));
		final GridView photos = (GridView) checkIn.findViewById(R.id.photo_inworkattence);

		// A submit with no photo is refused.
		checkIn.findViewById(R.id.inworkattence_submit).performClick();
		assertEquals("至少上传一张照片", ShadowToast.getTextOfLatestToast());

		takePhoto(checkIn);
		assertEquals(1, photos.getAdapter().getCount());
		// A second photo is refused before the camera is started.
		checkIn.findViewById(R.id.photo_button).performClick();
		assertEquals("只需拍一张照片哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(checkIn).getNextStartedActivity());

		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		Intent view = nextStarted();
		assertEquals(fullShowImage.class.getName(), view.getComponent().getClassName());
		fullShowImage full = start(fullShowImage.class, view);
		assertEquals(View.VISIBLE, full.findViewById(R.id.image_delete).getVisibility());
		full.findViewById(R.id.image_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The full-size viewer was started on its own, so its delete result is handed back by
		// hand.
		shadowOf(checkIn).receiveResult(view, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
		assertEquals(0, photos.getAdapter().getCount());

		// Exactly one photo again for the real submit.
		takePhoto(checkIn);
		((EditText) checkIn.findViewById(R.id.inworkattence_remark)).setText("客户现场签到");
		checkIn.findViewById(R.id.inworkattence_submit).performClick();
		// The list opens and the form closes as soon as the submit succeeds.
		Intent list = nextStarted();
		assertEquals(ShiftInWorkattenceListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(checkIn.isFinishing());

		// "1" is the signed-in user's ID, as the USERID of the sign-in record shows. The last of
		// these rows is the one just submitted.
		List<JsonObject> mine = server().store().where("mobileAttendances", "CREATEUSER", "1");
		JsonObject row = mine.get(mine.size() - 1);
		assertEquals(ADDRESS, Store.str(row, "POSITION"));
		assertEquals("客户现场签到", Store.str(row, "REMARK"));
		assertEquals("GPS", Store.str(row, "UPLOADWAY"));
		assertEquals("1", Store.str(row, "COMPANYID"));
		assertEquals(String.valueOf(HQ_LAT), Store.str(row, "LATITUDE"));
		assertTrue(Store.str(row, "FILENAME").endsWith(".jpg"));
		// The stored upload holds the JPEG bytes that takePhoto wrote.
		assertTrue(server().store().file(Store.str(row, "URL")).length > 0);

		final ListView rows = (ListView) start(ShiftInWorkattenceListActivity.class, list).findViewById(R.id.shiftworkattence_listview);
		assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount()));
		View first = row(rows, 0);
		assertEquals(ADDRESS, ((TextView) first.findViewById(R.id.shiftworkattece_place)).getText().toString());
		assertEquals("客户现场签到", ((TextView) first.findViewById(R.id.shiftworkattece_remark)).getText().toString());
		assertEquals(Store.str(row, "CREATEDATE"), ((TextView) first.findViewById(R.id.shiftworkattece_time)).getText().toString());

		shift.findViewById(R.id.history_list).performClick();
		assertEquals(ShiftInWorkattenceListActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Taps the camera button, and plays the camera: a picture into the file it was given, then RESULT_OK. */
	private static void takePhoto(Activity screen) throws Exception {
		screen.findViewById(R.id.photo_button).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen reads the picture from the file it named itself, which is why the result
		// carries no data.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		// Real, non-empty JPEG bytes, so the uploaded file has a length.
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}
}
