package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.server.OutsideServer;
import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.service.LocationService;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.trajectory.ActualTrajectoryActivity;
import cn.brivevan.outside.ui.trajectory.TrajectoryActivity;
import cn.brivevan.outside.ui.trajectory.TrajectoryDetailActivity;
import cn.brivevan.outside.ui.trajectory.TrajectorySelectActivity;
import cn.brivevan.outside.ui.trajectory.TrajectoryTimeSelectActivity;
import cn.brivevan.outside.ui.trajectory.TrajectoryWayActivity;
import cn.brivevan.outside.util.SpUtil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.google.gson.JsonObject;
import com.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The background location upload, and the trajectory screens that show what it uploaded. */
@RunWith(RobolectricTestRunner.class)
public class TrajectoryTest extends AppTestBase {

	/**
	 * Taken before any test changes it, because the zone is process-wide and later tests would see
	 * the shifted clock.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void signedIn() {
		signedInAs("zhangsan");
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		// Drops every location the signed-in user uploaded during the test.
		server().store().table("locations").removeIf(l -> "1".equals(Store.str(l, "CREATEUSER")));
	}

	/** Sets the device's zone so that it is now a Wednesday at the given hour. */
	private static void wednesdayAt(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Days forward from today's UTC weekday to Wednesday, 0 to 6.
		int days = (Calendar.WEDNESDAY - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		// Worked example: with UTC on Friday 14:10 and hour 10, days = (4 - 6 + 7) % 7 = 5 and
		// minutes = (5 * 24 + 10 - 14) * 60 + 30 - 10 = 6980, so local time is Wednesday 10:30.
		// The offset may be negative or span days.
		int minutes = (days * 24 + hour - utc.get(Calendar.HOUR_OF_DAY)) * 60 + 30 - utc.get(Calendar.MINUTE);
		TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "test"));
	}

	private static void fix(float radius) {
		locate(LocationManager.GPS_PROVIDER, 39.909652, 116.480881, radius, null);
	}

	/** The service as the alarm starts it, allowed to run again at once. */
	private static void runService() {
		// A zero last upload time means the service's wait before another run has always passed.
		SpUtil.setUploadTime(RuntimeEnvironment.getApplication(), 0);
		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		settle();
	}

	private static List<cn.brivevan.outside.bean.Location> kept() {
		// A where clause that is always true, so every locally kept row is returned.
		return IocContainer.getShare().get(DhDB.class).queryList(cn.brivevan.outside.bean.Location.class, " 1 = 1 ");
	}

	private static List<JsonObject> uploaded() {
		return server().store().where("locations", "CREATEUSER", "1");
	}

	@Test
	public void theAppStartsTheUploadWhichSendsAGoodFixAndTakesTheServersFrequency() {
		// Starting the app has already started the upload service.
		assertEquals(LocationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		wednesdayAt(10);
		fix(30);
		runService();
		// A successful upload empties the local table.
		assertTrue(waitFor(() -> uploaded().size() == 1 && kept().isEmpty()));
		assertEquals("GPS", Store.str(uploaded().get(0), "UPLOADWAY"));
		assertEquals("城东仓库附近", Store.str(uploaded().get(0), "LOCATIONNAME"));
		// The default 3 differs from the server's 5, so passing means the server's value was
		// stored.
		assertTrue(waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("saveUserInfo", Context.MODE_PRIVATE)
				.getInt("uploadFrequency", 3) == 5));
	}

	@Test
	public void aFixOutsideTheHoursOrAPoorFixIsNotKeptAndAFailedUploadKeepsTheRows() {
		fix(30);
		wednesdayAt(20);
		// 20:00 falls outside the upload hours, so nothing is kept.
		runService();
		wednesdayAt(10);
		// An 800 m accuracy is too poor, so nothing is kept.
		fix(800);
		runService();
		assertTrue(kept().isEmpty());
		assertTrue(uploaded().isEmpty());

		fix(30);
		JsonObject me = server().store().find("users", "ID", "1");
		// Without its user the server refuses the upload, so the row stays on the device.
		server().store().table("users").remove(me);
		try {
			runService();
			settle();
			assertEquals(1, kept().size());
		} finally {
			// Put back at index 0 even if the checks fail, so later tests find the users in their
			// first order.
			server().store().table("users").add(0, me);
		}
		// The row kept from the failure goes up along with the new fix, giving 2.
		runService();
		assertTrue(waitFor(() -> uploaded().size() == 2 && kept().isEmpty()));
	}

	/** Answers the screen's request with what the started screen set as its result. */
	private static void answer(Activity screen, Intent request, Activity started) {
		shadowOf(screen).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	private static Intent startedFor(Activity screen) {
		// Each call takes the next pending request, so calls must follow the clicks that made
		// them.
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** Picks the person named in the staff picker the screen opens with the view. */
	private static void pick(Activity screen, int button, String name) {
		screen.findViewById(button).performClick();
		Intent request = startedFor(screen);
		TrajectorySelectActivity picker = start(TrajectorySelectActivity.class, request);
		ListView list = (ListView) picker.findViewById(R.id.friend_list);
		// Waits until every user is listed before searching by name.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == server().store().table("users").size()));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((SortModel) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		assertTrue(waitFor(picker::isFinishing));
		answer(screen, request, picker);
	}

	/** Chooses the range on the time screen the track list opens. */
	private static void range(Activity detail, String from, String to) {
		detail.findViewById(R.id.history_detail_tv).performClick();
		Intent request = startedFor(detail);
		TrajectoryTimeSelectActivity times = start(TrajectoryTimeSelectActivity.class, request);
		((TextView) times.findViewById(R.id.trajectory_detail_time)).setText(from);
		((TextView) times.findViewById(R.id.trajectory_detail_etime)).setText(to);
		times.findViewById(R.id.trajectory_detial_choosetime).performClick();
		answer(detail, request, times);
	}

	/** Leaves only wifi ticked on the upload-way screen the view opens. */
	private static void wifiOnly(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent request = startedFor(screen);
		TrajectoryWayActivity way = start(TrajectoryWayActivity.class, request);
		// Unticks the other three ways; wifi stays as the screen set it.
		for (int box : new int[] { R.id.gps_check, R.id.jizhan_check, R.id.lixian_check }) {
			((CheckBox) way.findViewById(box)).setChecked(false);
		}
		way.findViewById(R.id.trajectory_way_affirm).performClick();
		answer(screen, request, way);
	}

	private static Marker marker(BaiduMap map, int i) {
		return (Marker) map.getOverlays().get(i);
	}

	@Test
	public void aColleaguesLastPositionIsDrawnWithItsAddressAndTimeFromTheSourcesChosen() {
		signedInAs("lisi");
		ActualTrajectoryActivity actual = start(ActualTrajectoryActivity.class, openTile("trajectory"));
		pick(actual, R.id.actual_trajctory_user, "李四");
		BaiduMap map = ((MapView) actual.findViewById(R.id.mapview)).getMap();
		actual.findViewById(R.id.actual_trajctory_shishi).performClick();
		assertTrue(waitFor(() -> map.getOverlays().size() == 1));
		assertEquals("公司总部附近", marker(map, 0).getExtraInfo().get("address"));
		assertEquals("2026-12-10 16:50:00", marker(map, 0).getExtraInfo().get("time"));
		map.performMarkerClick(marker(map, 0));
		assertEquals("2026-12-10 16:50:00\n公司总部附近", ((TextView) map.getInfoWindow().getView()).getText().toString());

		wifiOnly(actual, R.id.actual_trajctory_way);
		actual.findViewById(R.id.actual_trajctory_shishi).performClick();
		// With only wifi allowed, the latest position is the 11:35 wifi fix.
		assertTrue(waitFor(() -> "2026-12-10 11:35:00".equals(marker(map, 0).getExtraInfo().get("time"))));
	}

	@Test
	public void aDaysTrackIsDrawnFromStartToEndAndStepsByDayButNotPastToday() {
		signedInAs("lisi");
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		List<JsonObject> added = new ArrayList<JsonObject>();
		for (String[] f : new String[][] { { "08:30:00", "39.916527", "116.397128" }, { "10:05:00", "39.909652", "116.480881" },
				{ "16:50:00", "39.916500", "116.397100" } }) {
			// Three fixes for yesterday; LOCATIONNAME holds the time, so each marker shows which
			// fix it is.
			added.add(server().store().insert("locations", OutsideServer.obj("CREATEUSER", "2", "CREATEUSERNAME", "李四",
					"LATITUDE", f[1], "LONGITUDE", f[2], "UPLOADWAY", "GPS", "RECORDDATE", yesterday + " " + f[0],
					"CREATEDATE", yesterday + " " + f[0], "LOCATIONNAME", f[0])));
		}
		try {
			ActualTrajectoryActivity actual = start(ActualTrajectoryActivity.class, new Intent());
			pick(actual, R.id.actual_trajctory_user, "李四");
			actual.findViewById(R.id.actual_trajctory_guiji).performClick();
			TrajectoryActivity track = start(TrajectoryActivity.class, startedFor(actual));
			BaiduMap map = ((MapView) track.findViewById(R.id.mapview)).getMap();
			View forward = track.findViewById(R.id.actualtrajctory_guiji);
			// Start marker at 0, line at 1, end marker at 2.
			assertTrue(waitFor(() -> map.getOverlays().size() == 3));
			assertEquals(9, ((Polyline) map.getOverlays().get(1)).getPoints().size());
			// The shown day is already today, so the forward step is disabled.
			assertFalse(forward.isClickable());

			track.findViewById(R.id.actualtrajctory_shishi).performClick();
			assertTrue(waitFor(() -> ((Polyline) map.getOverlays().get(1)).getPoints().size() == 3));
			assertEquals("08:30:00", marker(map, 0).getExtraInfo().get("address"));
			assertEquals("16:50:00", marker(map, 2).getExtraInfo().get("address"));
			map.performMarkerClick(marker(map, 0));
			assertEquals(yesterday + " 08:30:00\n08:30:00", ((TextView) map.getInfoWindow().getView()).getText().toString());
			map.performMarkerClick(marker(map, 2));
			assertEquals(yesterday + " 16:50:00\n16:50:00", ((TextView) map.getInfoWindow().getView()).getText().toString());
			// Cleared so the wait below sees the redraw after the pick, not the old overlays.
			map.clear();
			pick(track, R.id.actualtrajctory_user, "李四");
			assertTrue(waitFor(() -> map.getOverlays().size() == 3));
			assertTrue(forward.isClickable());

			track.findViewById(R.id.actualtrajctory_time).performClick();
			// Choosing 10:30 on the wheels should leave one marker, the 10:05 fix.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((WheelView) dialog.findViewById(R.id.hourwheel)).setCurrentItem(10);
			((WheelView) dialog.findViewById(R.id.minutewheel)).setCurrentItem(30);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(waitFor(() -> map.getOverlays().size() == 1));
			assertEquals("10:05:00", marker(map, 0).getExtraInfo().get("address"));

			// Stepping forward from yesterday reaches today, which has no track.
			forward.performClick();
			assertTrue(waitFor(() -> "暂无该用户轨迹！".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(forward.isClickable());
		} finally {
			// Removed even when a check fails, so other tests do not see these fixes.
			server().store().table("locations").removeAll(added);
		}
	}

	@Test
	public void theTrackAsAListShowsStopsAndMovesAndTakesATimeRange() {
		ActualTrajectoryActivity actual = start(ActualTrajectoryActivity.class, new Intent());
		pick(actual, R.id.actual_trajctory_user, "李四");
		actual.findViewById(R.id.actual_trajctory_guiji).performClick();
		TrajectoryActivity track = start(TrajectoryActivity.class, startedFor(actual));
		track.findViewById(R.id.trajectory_detail).performClick();
		TrajectoryDetailActivity detail = start(TrajectoryDetailActivity.class, startedFor(track));
		ListView list = (ListView) detail.findViewById(R.id.trajectory_detail_List);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		// Row view types in order; 5 is the move row between the other kinds.
		int[] kinds = { 1, 5, 4, 5, 2, 5, 3 };
		assertEquals(kinds.length, list.getAdapter().getCount());
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(kinds[i], list.getAdapter().getItemViewType(i));
		}
		assertEquals("20分钟", text(list, 0, R.id.trajectory_one_starts));
		assertEquals("移动了50分钟", text(list, 1, R.id.trajectory_five_text));
		assertEquals("90分钟", text(list, 4, R.id.trajectory_two_stop));

		// The range narrows the list to 3 rows.
		range(detail, "2026-12-10 09:00", "2026-12-10 12:00");
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		assertEquals("城东仓库附近", text(list, 2, R.id.trajectory_three_text));

		detail.findViewById(R.id.trajectory_detail).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void theTrackListKeepsItsRangeOrDayForAPersonAWayOrAStepAndTheMapLetsGoOfItsReceiver() {
		ActualTrajectoryActivity actual = start(ActualTrajectoryActivity.class, new Intent());
		pick(actual, R.id.actual_trajctory_user, "李四");
		actual.findViewById(R.id.actual_trajctory_guiji).performClick();
		// A controller is kept so the screen can be destroyed at the end.
		ActivityController<TrajectoryActivity> track = Robolectric.buildActivity(TrajectoryActivity.class, startedFor(actual)).setup();
		track.get().findViewById(R.id.trajectory_detail).performClick();
		TrajectoryDetailActivity detail = start(TrajectoryDetailActivity.class, startedFor(track.get()));
		ListView list = (ListView) detail.findViewById(R.id.trajectory_detail_List);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7));
		range(detail, "2026-12-10 09:00", "2026-12-10 12:00");
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		// Picking a person again keeps the chosen range.
		pick(detail, R.id.trajectory_detail_select_user, "李四");
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));

		range(detail, "2026-12-11 09:00", "2026-12-11 12:00");
		// An empty range shows a toast.
		assertTrue(waitFor(() -> "暂无该用户轨迹！".equals(ShadowToast.getTextOfLatestToast())));
		detail.findViewById(R.id.luc_detail_tv).performClick();
		// After an empty range the list falls back to the day, 7 rows.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 7));
		wifiOnly(detail, R.id.locationway_detail_tv);
		// Changing the way also keeps the day.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));

		range(detail, "2026-12-11 09:00", "2026-12-11 12:00");
		assertTrue(waitFor(() -> "暂无该用户轨迹！".equals(ShadowToast.getTextOfLatestToast())));
		detail.findViewById(R.id.luc_detail_tv).performClick();
		// After another empty range the list keeps the day with wifi only, 3 rows.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));

		track.destroy();
		// Destroying the map screen must unregister its receiver.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.broadcastReceiver instanceof TrajectoryActivity.BaiduSDKReceiver));
	}

	@Test
	public void aColleagueWithoutANameIsListedInThePicker() {
		JsonObject nameless = server().store().find("users", "ID", "3").deepCopy();
		nameless.addProperty("ID", "9");
		// An empty name must not drop the user from the picker.
		nameless.addProperty("USERNAME", "");
		server().store().table("users").add(nameless);
		try {
			ListView list = (ListView) start(TrajectorySelectActivity.class, new Intent().putExtra("type", 5)).findViewById(R.id.friend_list);
			assertTrue(waitFor(() -> list.getAdapter().getCount() == server().store().table("users").size()));
		} finally {
			server().store().table("users").remove(nameless);
		}
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}
}
