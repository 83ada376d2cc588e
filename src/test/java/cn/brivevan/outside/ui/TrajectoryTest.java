package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.service.LocationService;
import cn.brivevan.outside.util.SpUtil;

import com.google.gson.JsonObject;

import java.util.Calendar;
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

/** The background location upload, and the trajectory screens that show what it uploaded. */
@RunWith(RobolectricTestRunner.class)
public class TrajectoryTest extends AppTestBase {

	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void signedIn() {
		signIn("zhangsan", "123456");
		settle();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens the sign-in opened
		}
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
		server().store().table("locations").removeIf(l -> "1".equals(Store.str(l, "CREATEUSER")));
	}

	/** Sets the device's zone so that it is now a Wednesday at the given hour. */
	private static void wednesdayAt(int hour) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int days = (Calendar.WEDNESDAY - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		int minutes = (days * 24 + hour - utc.get(Calendar.HOUR_OF_DAY)) * 60 + 30 - utc.get(Calendar.MINUTE);
		TimeZone.setDefault(new SimpleTimeZone(minutes * 60000, "test"));
	}

	private static void fix(float radius) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(39.909652);
		l.setLongitude(116.480881);
		l.setAccuracy(radius);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The service as the alarm starts it, allowed to run again at once. */
	private static void runService() {
		SpUtil.setUploadTime(RuntimeEnvironment.getApplication(), 0);
		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		settle();
	}

	private static List<cn.brivevan.outside.bean.Location> kept() {
		return IocContainer.getShare().get(DhDB.class).queryList(cn.brivevan.outside.bean.Location.class, " 1 = 1 ");
	}

	private static List<JsonObject> uploaded() {
		return server().store().where("locations", "CREATEUSER", "1");
	}

	@Test
	public void theAppStartsTheUploadWhichSendsAGoodFixAndTakesTheServersFrequency() {
		assertEquals(LocationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		wednesdayAt(10);
		fix(30);
		runService();
		assertTrue(waitFor(() -> uploaded().size() == 1 && kept().isEmpty()));
		assertEquals("GPS", Store.str(uploaded().get(0), "UPLOADWAY"));
		assertEquals("城东仓库附近", Store.str(uploaded().get(0), "LOCATIONNAME"));
		assertTrue(waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("saveUserInfo", 0)
				.getInt("uploadFrequency", 3) == 5));
	}

	@Test
	public void aFixOutsideTheHoursOrAPoorFixIsNotKeptAndAFailedUploadKeepsTheRows() {
		fix(30);
		wednesdayAt(20);
		runService();
		wednesdayAt(10);
		fix(800);
		runService();
		assertTrue(kept().isEmpty());
		assertTrue(uploaded().isEmpty());

		fix(30);
		JsonObject me = server().store().find("users", "ID", "1");
		server().store().table("users").remove(me);
		try {
			runService();
			settle();
			assertEquals(1, kept().size());
		} finally {
			server().store().table("users").add(0, me);
		}
		runService();
		assertTrue(waitFor(() -> uploaded().size() == 2 && kept().isEmpty()));
	}
}
