package cn.brivevan.outside.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.brivevan.outside.server.OutsideServer;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

	static OutsideServer server() {
		try {
			return OutsideServer.shared();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles the main looper, letting app time and the server's replies pass, until the condition holds. */
	static boolean waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			sleep();
		}
		return false;
	}

	/** Lets the replies to the requests made so far arrive and be handled. */
	static void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The next Activity the app started, as the system would start it; null when none. */
	static Intent nextStarted() {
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
		login.findViewById(R.id.button_login).performClick();
		return nextStarted();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
