package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.util.StringUtils;

import com.easemob.chat.EMChatManager;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in: the server checks the account and password; the user is stored and the home opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

	/**
	 * The newest stored user by createtime, or null when none is stored; the refusal tests rely on
	 * that null.
	 */
	private static SysUsers storedUser() {
		return IocContainer.getShare().get(DhDB.class).queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
	}

	@Test
	public void signInStoresTheUserSignsInToChatAndOpensTheHome() {
		Intent next = signIn("zhangsan", "123456");

		assertEquals(MainFaceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("flag"));
		assertEquals("zhangsan", storedUser().getAccount());
		assertEquals(StringUtils.MD5("123456"), storedUser().password);
		// Chat sign-in can finish after the home Intent. The wait's result is ignored so the next
		// assertion reports any mismatch.
		waitFor(() -> "zhangsan".equals(EMChatManager.getInstance().getCurrentUser()));
		assertEquals("zhangsan", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void signingInWhileChatIsStillSignedInOpensTheHomeOnce() {
		signedInAs("zhangsan");
		assertTrue(waitFor(() -> "zhangsan".equals(EMChatManager.getInstance().getCurrentUser())));
		// Chat is already signed in here, yet the home must start exactly once: after settling, no
		// second started activity may remain.
		assertEquals(MainFaceActivity.class.getName(), signIn("zhangsan", "123456").getComponent().getClassName());
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aUserWithNoSupervisorOnRecordIsSentToSetOne() {
		Intent next = signIn("wangwu", "123456");
		// Other screens may start first; they are skipped until SetSupervisor appears.
		while (next != null && !next.getComponent().getClassName().equals(SetSupervisor.class.getName())) {
			next = nextStarted();
		}
		assertEquals(2, next.getIntExtra("falg", 0));
		assertEquals("0", storedUser().falgs);
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeAnyRequest() {
		// An empty field is refused locally: no Intent starts, a toast shows, and no user is
		// stored.
		Intent next = signIn("zhangsan", "");

		assertNull(next);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_login_emptymsg), ShadowToast.getTextOfLatestToast());
		assertNull(storedUser());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		Intent next = signIn("zhangsan", "654321");

		assertNull(next);
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		assertNull(storedUser());
	}
}
