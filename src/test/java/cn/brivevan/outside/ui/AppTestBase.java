package cn.brivevan.outside.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.server.OutsideServer;
import cn.brivevan.outside.server.Store;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.db.SqlProxy;
import net.duohuo.dhroid.ioc.IocContainer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app under Robolectric against the stand-in server, which starts before any app class
 * loads (the app takes its host from the system property outside.host).
 */
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		OutsideServer.shared();
	}

	static final EMCallBack IGNORED = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};

	/**
	 * Each test starts as on a fresh install, with no user stored and none signed in to chat: the
	 * app's database and the chat stand-in outlive a test here.
	 */
	@Before
	public void freshInstall() {
		// A null where clause deletes every stored user.
		IocContainer.getShare().get(DhDB.class).execProxy(SqlProxy.delete(SysUsers.class, null));
		// The result of logout is ignored; the next test does not wait for it.
		EMChatManager.getInstance().logout(IGNORED);
	}

	static OutsideServer server() {
		try {
			return OutsideServer.shared();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper, letting app time and the server's replies pass, until the condition holds. */
	static boolean waitFor(BooleanSupplier done) {
		// Up to 200 rounds of 50 ms of looper time, about 10 s of app time in all. The real sleep
		// between rounds lets server threads post their replies.
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			sleep();
		}
		// Callers assert on the result. A false result means the condition never held.
		return false;
	}

	/** Lets the replies to the requests made so far arrive and be handled. */
	static void settle() {
		// 30 rounds with a real 20 ms pause each, roughly 0.6 s of wall time.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it.
			Thread.currentThread().interrupt();
		}
	}

	/** The next Activity the app started, as the system would start it; null when none. */
	static Intent nextStarted() {
		// A one-element array, because the lambda cannot assign a local variable.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Signs in through the login screen and returns the Intent of the screen it opens. */
	static Intent signIn(String account, String password) {
		Login login = Robolectric.buildActivity(Login.class,
				new Intent().putExtra("username", "").putExtra("ps", "")).setup().get();
		((EditText) login.findViewById(R.id.account)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Returns the first Activity started after the click, whether or not the sign-in
		// succeeded.
		login.findViewById(R.id.button_login).performClick();
		return nextStarted();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs in, which makes the account the app's "me", and drops the screens the sign-in opened. */
	static void signedInAs(String account) {
		// Uses the same password for every account and does not check the outcome.
		signIn(account, "123456");
		settle();
		dropStarted();
	}

	/** Drops the screens started so far. */
	static void dropStarted() {
		// Each call removes one pending Intent; the loop ends when none are left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens opened before the one the test looks for
		}
	}

	/** Taps the home's tile of the module keyword as the user would and returns the Intent it starts. */
	static Intent openTile(String keyword) {
		// The grid's adapter is filled from a server reply, hence the wait for it to appear.
		GridView grid = (GridView) start(MainFaceActivity.class, new Intent().putExtra("flag", "1")).findViewById(R.id.main_items);
		assertTrue(waitFor(() -> grid.getAdapter() != null));
		settle();
		dropStarted();
		// Tiles are matched by the module's NAME, looked up from its KEYWORD in the server's
		// store.
		String name = Store.str(server().store().find("modules", "KEYWORD", keyword), "NAME");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Builds a fresh tile view rather than using one that is on screen.
			View tile = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) tile.findViewById(R.id.item_textview)).getText().toString())) {
				tile.performClick();
				return nextStarted();
			}
		}
		// Thrown when no tile carries the module's name.
		throw new AssertionError("no tile " + keyword);
	}

	/**
	 * Gives the device a last known fix from the provider, as the location stand-in reads it: its
	 * accuracy in metres (0 for none) and its address (or null) in the extras.
	 */
	static void locate(String provider, double latitude, double longitude, float accuracy, String address) {
		Location l = new Location(provider);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(accuracy);
		Bundle extras = new Bundle();
		// The key is always present, even when the address is null.
		extras.putString("address", address);
		l.setExtras(extras);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(provider, l);
	}

	/** A GPS fix with no accuracy, at the address (or null). */
	static void locate(double latitude, double longitude, String address) {
		// An accuracy of 0 means none was given.
		locate(LocationManager.GPS_PROVIDER, latitude, longitude, 0, address);
	}
}
