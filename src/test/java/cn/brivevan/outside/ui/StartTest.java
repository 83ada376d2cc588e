package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.util.GlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the guide after an install or update, else the splash; then Login or the home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuideWhoseLastButtonGoesOnToLogin() {
		Welcome welcome = start(Welcome.class, new Intent());
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// The use button sits on the last of the four guide pages, so the pager is moved to index
		// 3 first.
		pager.setCurrentItem(3);
		settle();
		welcome.findViewById(R.id.welcome_use).performClick();

		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		// Leaving the guide stores the current version, which is what lets the next start skip the
		// guide.
		assertEquals(GlobalVar.APP_VERSION, QueryCacheDB.getVersion());
	}

	@Test
	public void laterStartShowsTheSplashThenLoginWhenNoUserIsStored() {
		// A stored version equal to the current one marks a later start, so the guide is skipped.
		QueryCacheDB.setVersion(GlobalVar.APP_VERSION);
		Welcome welcome = start(Welcome.class, new Intent());
		// No pager means the splash layout was inflated instead of the guide.
		assertNull(welcome.findViewById(R.id.viewpager));

		Intent next = nextStarted();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterStartGoesHomeWhenAUserIsStored() {
		signedInAs("zhangsan");
		QueryCacheDB.setVersion(GlobalVar.APP_VERSION);
		start(Welcome.class, new Intent());

		Intent next = nextStarted();
		assertEquals(MainFaceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("flag"));
	}
}
