package cn.brivevan.outside.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brivevan.outside.server.OutsideServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the stand-in server, then the app from its launcher under Robolectric, playing the
 * system's part only: it builds each Activity the app starts, lets time pass (the splash waits 3 s),
 * and prints the screen reached with a picture of it under target/launch/.
 * Run with: mvn -q -Plaunch process-test-classes
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	/**
	 * The server is brought up once for the class, before the app's first Activity is built, so
	 * its first requests find it.
	 */
	@BeforeClass
	public static void server() throws Exception {
		System.out.println("LAUNCH server " + OutsideServer.shared().url());
	}

	@Test
	public void launch() throws Exception {
		// Limited to the app's own package, so only its own launcher entry is found.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The launch.activity property picks another Activity. found.get(0) is still evaluated as
		// the default, so an empty query throws even when the property is set.
		String name = System.getProperty("launch.activity", found.get(0).activityInfo.name);
		System.out.println("LAUNCH application=" + RuntimeEnvironment.getApplication().getClass().getName());
		// setup() takes the Activity through create, start and resume. The launcher intent is its
		// intent.
		Activity top = run(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get());
		show(top);
	}

	/** Follows the activities the app starts until none is started any more; returns the top one. */
	private Activity run(Activity top) throws Exception {
		// At most 20 rounds, so an app that keeps starting Activities still ends with the last one
		// built.
		for (int round = 0; round < 20; round++) {
			settle();
			// Each call takes one started intent off the queue; a second one started in the same
			// round is seen in the next round.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null && top instanceof Welcome && top.findViewById(R.id.viewpager) != null) {
				// the first start after an install shows the guide: go on as its last-page button does
				show(top);
				System.out.println("LAUNCH the guide's last button is pressed");
				((Welcome) top).redirectTo();
				continue;
			}
			if (next == null) {
				return top;
			}
			System.out.println("LAUNCH " + top.getClass().getSimpleName() + " started " + next.getComponent().getClassName());
			// Built with the started intent itself, so its extras reach the new Activity.
			top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		return top;
	}

	/** Lets 4 s of app time and the replies of the stand-in server pass. */
	private static void settle() throws InterruptedException {
		// 40 × 100 ms = 4 s of main-looper time, past the 3 s splash. The 25 ms real sleeps (1 s
		// in all) give replies from other threads time to be posted.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("LAUNCH screen " + activity.getClass().getName());
		dump(root, "  ");
		// A fixed 480×800 px layout, so the picture has a size without a real window.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Named by simple class name, so a second visit to the same screen overwrites its picture.
		File out = new File("target/launch/" + activity.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("LAUNCH picture " + out);
	}

	private static void dump(View view, String indent) {
		// GONE views and their children are left out; INVISIBLE ones are still listed.
		if (view.getVisibility() == View.GONE) {
			return;
		}
		// Only positive ids are named; NO_ID (-1) prints nothing.
		String id = view.getId() > 0 ? " @" + idName(view) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return Integer.toHexString(view.getId());
		}
	}
}
