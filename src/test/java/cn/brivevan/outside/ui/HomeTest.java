package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.customer.ItemCustomer;
import cn.brivevan.outside.ui.dialog.AppDownloadDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home after sign-in: the modules of the user's role, the push client id, the version check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

	@Before
	public void signedIn() {
		signedInAs("zhangsan");
	}

	private static MainFaceActivity home() {
		return start(MainFaceActivity.class, new Intent().putExtra("flag", "1"));
	}

	private static JsonObject version() {
		// Tests that change this row reset "version-code" to 1 in finally, which the other tests
		// treat as current.
		return server().store().table("versions").get(0);
	}

	@Test
	public void theGridShowsTheModulesOfTheRoleAndATileOpensItsScreen() {
		final GridView grid = (GridView) home().findViewById(R.id.main_items);
		assertTrue(waitFor(() -> grid.getAdapter() != null));

		Store store = server().store();
		JsonObject user = store.find("users", "ACCOUNT", "zhangsan");
		List<String> expected = new ArrayList<String>();
		// Expected names in the role's module order, so the grid must match both the set and the
		// order.
		for (JsonElement keyword : store.find("roles", "ID", Store.str(user, "ROLEID")).getAsJsonArray("MODULES")) {
			expected.add(Store.str(store.find("modules", "KEYWORD", keyword.getAsString()), "NAME"));
		}
		List<String> shown = new ArrayList<String>();
		int customer = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_textview)).getText().toString());
			if (shown.get(i).equals(Store.str(store.find("modules", "KEYWORD", "customer"), "NAME"))) {
				customer = i;
			}
		}
		assertEquals(expected, shown);
		// Start-up stores the push client id on the signed-in user.
		assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()), Store.str(user, "TCLIENTID"));

		grid.getAdapter().getView(customer, null, grid).performClick();
		Intent next = nextStarted();
		assertEquals(ItemCustomer.class.getName(), next.getComponent().getClassName());
		// The tile passes its own name on as the screen's title.
		assertEquals(shown.get(customer), next.getStringExtra("title"));
	}

	@Test
	public void aNewerVersionOpensTheDownloadDialogWhichFetchesTheFileAndOpensTheInstaller() {
		// 2 makes the server report a newer version than the one the other tests treat as current.
		version().addProperty("version-code", 2);
		// Mounted storage, because the download writes into external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			home();
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppDownloadDialog));
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.app_update_id_update).performClick();

			Intent install = nextStarted();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			File apk = new File(Environment.getExternalStorageDirectory(), "zx_outside_app.apk");
			// The file written must have as many bytes as the server holds, so a cut-off download
			// fails here.
			assertEquals(server().store().file(Store.str(version(), "downurl")).length, apk.length());
		} finally {
			version().addProperty("version-code", 1);
		}
	}

	@Test
	public void theDownloadAlsoWorksWhereTheDecimalSeparatorIsAComma() {
		Locale locale = Locale.getDefault();
		// The German locale uses a comma as decimal separator; the whole download test is run
		// again under it.
		Locale.setDefault(Locale.GERMANY);
		try {
			aNewerVersionOpensTheDownloadDialogWhichFetchesTheFileAndOpensTheInstaller();
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void leavingTheHomeBeforeItsRepliesArriveOrWithNoUserStoredIsSafe() {
		version().addProperty("version-code", 2);
		try {
			synchronized (server().store()) { // the server answers once the home is gone
				Robolectric.buildActivity(MainFaceActivity.class, new Intent().putExtra("flag", "1")).setup().pause().stop().destroy();
			}
			// Releasing the lock lets the held replies reach the destroyed activity, and settle
			// delivers them.
			settle();
		} finally {
			version().addProperty("version-code", 1);
		}
		// With no stored user info the home must still build its grid.
		Login.clearUserInfo();
		assertTrue(waitFor(() -> ((GridView) home().findViewById(R.id.main_items)).getAdapter() != null));
	}

	@Test
	public void theMenusVersionCheckSaysWhenTheAppIsUpToDateAndItsEntriesOpenTheirScreens() {
		MainFaceActivity home = home();
		// Lets the start-up requests finish first, so the toast read below comes from the menu's
		// check.
		settle();
		home.findViewById(R.id.menu_item_bdupdate).performClick();
		assertTrue(waitFor(() -> "当前为最新版本,无需更新！".equals(ShadowToast.getTextOfLatestToast())));

		home.findViewById(R.id.menu_item_about).performClick();
		assertEquals(About.class.getName(), nextStarted().getComponent().getClassName());
	}
}
