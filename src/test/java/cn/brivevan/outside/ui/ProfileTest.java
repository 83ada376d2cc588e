package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.share.ShareApp;
import cn.brivevan.outside.ui.share.ShareWithSms;
import cn.brivevan.outside.ui.trajectory.TrajectorySelectActivity;
import cn.brivevan.outside.util.CalendarView;
import cn.brivevan.outside.util.StringUtils;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile and settings: passwords, my details and avatar, my supervisor, reminders, feedback, sharing, about, logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

	@Before
	public void signedIn() {
		signedInAs("zhangsan");
	}

	private static SysUsers me() {
		// The newest local user row by createtime is taken as the signed-in user. After logout
		// there is none, and this returns null.
		return IocContainer.getShare().get(DhDB.class).queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
	}

	private static JsonObject user(String account) {
		return server().store().find("users", "ACCOUNT", account);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The home on its "me" tab, after a tap on the row with the given id: the Intent that row sends. */
	private static Intent fromMe(int row) {
		// Taps the "me" tab before the row, because the row is tapped on that tab.
		MainFaceActivity home = start(MainFaceActivity.class, new Intent().putExtra("flag", "1"));
		home.findViewById(R.id.aboutmy_layout).performClick();
		home.findViewById(row).performClick();
		return nextStarted();
	}

	/** Starts the Activity the Intent names, as the system would. */
	private static <T extends Activity> T open(Intent intent, Class<T> expected) {
		// Fail on the wrong target here, rather than starting the expected screen whatever the
		// Intent named.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the item of the open action sheet that reads the given text. */
	private static void sheetItem(String item) {
		// Every child of the sheet's content must be a TextView, or the cast throws. A missing
		// text fails with an AssertionError.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no sheet item " + item);
	}

	@Test
	public void aForgottenPasswordIsResetFromLoginWhenThePhoneMatchesTheAccount() {
		user("zhangsan").addProperty("PASSWORD", "forgotten");
		try {
			Login login = start(Login.class, new Intent().putExtra("username", "").putExtra("ps", ""));
			login.findViewById(R.id.reset_password).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			RetrievePassword reset = open(nextStarted(), RetrievePassword.class);

			type(reset, R.id.retrieve_password_yhm, "zhangsan");
			type(reset, R.id.retrieve_password_zcsj, "13900000000");
			reset.findViewById(R.id.retrieve_password_zhmm).performClick();
			// A phone that does not match the account must leave the password untouched.
			assertTrue(waitFor(() -> "手机号码与账号不符！".equals(toast())));
			assertEquals("forgotten", Store.str(user("zhangsan"), "PASSWORD"));

			type(reset, R.id.retrieve_password_zcsj, "13800000001");
			reset.findViewById(R.id.retrieve_password_zhmm).performClick();
			assertTrue(waitFor(() -> toast().startsWith("密码已重置为123456")));
			assertEquals("123456", Store.str(user("zhangsan"), "PASSWORD"));
		} finally {
			// Restore the password that the other tests expect, even if an assertion failed.
			user("zhangsan").addProperty("PASSWORD", "123456");
		}
	}

	@Test
	public void aPhoneNumberEditedFromMyProfileIsCheckedThenSavedOnTheServerAndLocallyAndShown() {
		ActivityController<SettingPersonalInfo> profile = Robolectric
				.buildActivity(SettingPersonalInfo.class, fromMe(R.id.myinfo_layout)).setup();
		assertEquals("13800000001", text(profile.get(), R.id.my_info_phone));
		profile.get().findViewById(R.id.phone_layout).performClick();
		Intent edit = nextStarted();
		assertEquals("1", edit.getStringExtra("falge"));
		UpdateOther other = open(edit, UpdateOther.class);
		assertEquals("13800000001", text(other, R.id.update_other_et));
		try {
			type(other, R.id.update_other_et, "1380000");
			other.findViewById(R.id.upate_other_save).performClick();
			assertEquals("您输入的手机号不合法，请重新输入", toast());

			type(other, R.id.update_other_et, "13911112222");
			other.findViewById(R.id.upate_other_save).performClick();
			assertTrue(waitFor(other::isFinishing));
			assertEquals("修改成功", toast());
			assertEquals("13911112222", Store.str(user("zhangsan"), "PHONE"));
			assertEquals("13911112222", me().getPhone());

			// Pause and resume make the profile reload from local data, which shows the saved
			// phone.
			profile.pause().resume();
			assertEquals("13911112222", text(profile.get(), R.id.my_info_phone));
		} finally {
			user("zhangsan").addProperty("PHONE", "13800000001");
		}
	}

	@Test
	public void aBirthdayIsPickedOnTheCalendar() {
		SettingPersonalInfo profile = start(SettingPersonalInfo.class, new Intent());
		profile.findViewById(R.id.brithday_layout).performClick();
		UpdateOther other = open(nextStarted(), UpdateOther.class);
		assertEquals(View.GONE, other.findViewById(R.id.update_other_et_layout).getVisibility());
		assertEquals("2015年01月", text(other, R.id.calendarCenter));
		other.findViewById(R.id.calendarLeft).performClick();
		assertEquals("2014年12月", text(other, R.id.calendarCenter));

		// 1 December 2014 is a Monday: the 25th is in the fourth week, fifth column (Sunday first)
		CalendarView calendar = (CalendarView) other.findViewById(R.id.calendar);
		// The calendar is split into seven equal columns and seven equal rows, and 4.5 sevenths is
		// the middle of the fifth cell each way. With a 700-pixel width, x is 450, the centre of
		// the 400–500 column.
		float x = calendar.getWidth() / 7f * 4.5f, y = calendar.getHeight() / 7f * 4.5f;
		// A tap needs both the down and the up at the same point. Sending only one of them picks
		// no day.
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("2014-12-25", text(other, R.id.update_other_tv_time));
		try {
			other.findViewById(R.id.upate_other_save).performClick();
			assertTrue(waitFor(other::isFinishing));
			assertEquals("2014-12-25", Store.str(user("zhangsan"), "BIRTHDAY"));
			assertEquals("2014-12-25", me().getBirthday());
		} finally {
			user("zhangsan").addProperty("BIRTHDAY", "1990-03-12");
		}
	}

	@Test
	public void aPhotoFromTheCameraIsCutSquareUploadedAndShownAsMyAvatar() throws Exception {
		// The camera path needs mounted external storage to keep the shot.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingPersonalInfo profile = start(SettingPersonalInfo.class, new Intent());
		profile.findViewById(R.id.iv_layout).performClick();
		sheetItem("更换头像");
		sheetItem("拍照");
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		try {
			shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)));
			assertTrue(waitFor(() -> "头像修改成功".equals(toast())));

			String url = Store.str(user("zhangsan"), "IMGURL");
			assertEquals(url, me().getImgurl());
			File[] shots = new File(Environment.getExternalStorageDirectory(), "myImage").listFiles();
			// The shot saved under myImage must be exactly the uploaded bytes.
			assertTrue(Arrays.equals(Files.readAllBytes(shots[0].toPath()), server().store().file(url)));
			Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.my_info_iv)).getDrawable()).getBitmap();
			// The 200×150 shot is shown at 135 by 135. Equal sides are what prove the cut to a
			// square.
			assertEquals(135, shown.getWidth());
			assertEquals(135, shown.getHeight());
		} finally {
			// Clear the avatar so later tests start without one.
			user("zhangsan").add("IMGURL", JsonNull.INSTANCE);
		}
	}

	@Test
	public void aCancelledOrUnsavablePhotoChangesNothingAndMyProfileStillReloads() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Creating a plain file named myImage means a folder of that name cannot exist. The
		// accepted second shot therefore cannot be stored, and the screen must still work
		// afterwards.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "myImage").createNewFile());
		ActivityController<SettingPersonalInfo> profile = Robolectric.buildActivity(SettingPersonalInfo.class, new Intent()).setup();
		for (Intent shot : new Intent[] { null, new Intent().putExtra("data", Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)) }) {
			profile.get().findViewById(R.id.iv_layout).performClick();
			sheetItem("更换头像");
			sheetItem("拍照");
			Intent camera = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
			// The result is delivered while paused and followed by resume, as with a real camera
			// return. The first round is a cancel with no data.
			shadowOf(profile.pause().get()).receiveResult(camera, shot == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shot);
			profile.resume();
		}
		// The phone is changed only in the local database. Seeing it after pause and resume proves
		// the screen still reloads after both failed photos.
		SysUsers me = me();
		me.setPhone("13911112222");
		IocContainer.getShare().get(DhDB.class).update(me);
		profile.pause().resume();
		assertEquals("13911112222", text(profile.get(), R.id.my_info_phone));
	}

	@Test
	public void aPictureFromTheAlbumIsStoredSquareInTheMediaStoreAndThatIsUploaded() throws Exception {
		MediaStoreStub media = MediaStoreStub.install();
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The album photo is deliberately not square, so the stored copy must have been cut.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		SettingPersonalInfo profile = start(SettingPersonalInfo.class, new Intent());
		profile.findViewById(R.id.iv_layout).performClick();
		sheetItem("更换头像");
		sheetItem("从相册选取");
		ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		try {
			shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(media.add(photo)));
			assertTrue(waitFor(() -> "头像修改成功".equals(toast())));

			String url = Store.str(user("zhangsan"), "IMGURL");
			assertEquals(url, me().getImgurl());
			// There are two images: the picked 400×300 album photo, and the square copy the screen
			// stored. The copy, at index 1, must be non-empty and byte-for-byte the upload.
			assertEquals(2, media.images.size());
			assertTrue(media.images.get(1).length() > 0);
			assertTrue(Arrays.equals(Files.readAllBytes(media.images.get(1).toPath()), server().store().file(url)));
		} finally {
			user("zhangsan").add("IMGURL", JsonNull.INSTANCE);
		}
	}

	@Test
	public void aNewPasswordTypedTwiceIsSavedWithTheCurrentOneThenChatIsSignedOutAndLoginOpens() {
		// Wait for chat sign-in first, so the final null user proves the logout and not a sign-in
		// still under way.
		waitFor(() -> "zhangsan".equals(EMChatManager.getInstance().getCurrentUser()));
		SettingPersonalInfo profile = start(SettingPersonalInfo.class, new Intent());
		profile.findViewById(R.id.ps_layout).performClick();
		PasswordUpdate update = open(nextStarted(), PasswordUpdate.class);
		try {
			update.findViewById(R.id.password_update_save).performClick();
			assertEquals("请新密码", toast());
			type(update, R.id.password_update_xmm, "654321");
			update.findViewById(R.id.password_update_save).performClick();
			assertEquals("请输入确认新密码", toast());
			type(update, R.id.password_update_qrmm, "654320");
			update.findViewById(R.id.password_update_save).performClick();
			assertEquals("两次密码不一致", toast());
			// Let any request from the rejected taps finish before checking that the server
			// password is unchanged.
			settle();
			assertEquals("123456", Store.str(user("zhangsan"), "PASSWORD"));

			type(update, R.id.password_update_qrmm, "654321");
			update.findViewById(R.id.password_update_save).performClick();
			assertEquals("原密码不正确", toast());
			type(update, R.id.password_update_ymm, "123465");
			update.findViewById(R.id.password_update_save).performClick();
			assertEquals("原密码不正确", toast());
			settle();
			assertEquals("123456", Store.str(user("zhangsan"), "PASSWORD"));

			type(update, R.id.password_update_ymm, "123456");
			update.findViewById(R.id.password_update_save).performClick();
			assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
			assertEquals("密码修改成功，请重新登录", toast());
			assertEquals("654321", Store.str(user("zhangsan"), "PASSWORD"));
			// The local record keeps the MD5 of the new password, while the server store keeps it
			// as typed.
			assertEquals(StringUtils.MD5("654321"), me().password);
			assertNull(EMChatManager.getInstance().getCurrentUser());
		} finally {
			user("zhangsan").addProperty("PASSWORD", "123456");
		}
	}

	/** Picks the named colleague on the staff picker that the screen started for its result, and hands the pick back. */
	private static void pickSupervisor(SetSupervisor screen, String name) {
		Intent picking = nextStarted();
		assertEquals("1", picking.getStringExtra("flag"));
		TrajectorySelectActivity picker = open(picking, TrajectorySelectActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.friend_list);
		// Wait until every colleague of company 1 is listed. Searching earlier could miss the
		// name, no row would be tapped, and the picker would never finish.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == server().store().where("users", "COMPANYID", "1").size()));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((SortModel) list.getAdapter().getItem(i)).getName())) {
				// There is no break, so every row with the name is tapped. If the name is absent,
				// the picker stays open and the waitFor below fails.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		assertTrue(waitFor(picker::isFinishing));
		// The picker and the screen were started separately, so the picker's result code and
		// Intent are passed back to the screen by hand.
		shadowOf(screen).receiveResult(picking, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void mySupervisorIsShownAndChangedThroughTheStaffPicker() {
		// This is the live store row. It is read after the save and reset in finally, so other
		// tests still see 李四, whose id is 2.
		JsonObject mine = server().store().find("supervisors", "CREATEUSER", "1");
		Intent intent = fromMe(R.id.leader_layout);
		assertEquals(1, intent.getIntExtra("falg", 0));
		SetSupervisor screen = open(intent, SetSupervisor.class);
		assertTrue(waitFor(() -> "李四".equals(text(screen, R.id.setsupervisor_name))));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.item_setsupervisor_back).getVisibility());
		try {
			screen.findViewById(R.id.place_linearayout).performClick();
			sheetItem("修改直属上级");
			pickSupervisor(screen, "陈七");
			assertEquals("陈七", text(screen, R.id.setsupervisor_name));

			screen.findViewById(R.id.item_setsupervisor_save).performClick();
			assertTrue(waitFor(screen::isFinishing));
			assertEquals("设置成功", toast());
			assertEquals("5", Store.str(mine, "SUPERVISORID"));
			assertEquals("陈七", Store.str(mine, "SUPERVISORNAME"));
			// Changing the supervisor updates the user's one row and never adds a second.
			assertEquals(1, server().store().where("supervisors", "CREATEUSER", "1").size());
		} finally {
			mine.addProperty("SUPERVISORID", "2");
			mine.addProperty("SUPERVISORNAME", "李四");
		}
	}

	@Test
	public void mySupervisorSavedWithoutPickingAnotherIsKept() {
		SetSupervisor screen = start(SetSupervisor.class, new Intent().putExtra("falg", 1));
		assertTrue(waitFor(() -> "李四".equals(text(screen, R.id.setsupervisor_name))));
		screen.findViewById(R.id.item_setsupervisor_save).performClick();
		assertTrue(waitFor(screen::isFinishing));
		assertEquals("设置成功", toast());
		assertEquals("2", Store.str(server().store().find("supervisors", "CREATEUSER", "1"), "SUPERVISORID"));
	}

	@Test
	public void aUserWithoutASupervisorMustPickOneAfterSignInAndThenReachesTheHome() {
		Intent next = signIn("wangwu", "123456");
		// Sign-in can start several screens, so skip ahead to the supervisor screen. If it never
		// comes, nextStarted runs out and this loop fails on a null Intent.
		while (!SetSupervisor.class.getName().equals(next.getComponent().getClassName())) {
			next = nextStarted();
		}
		SetSupervisor screen = start(SetSupervisor.class, next);
		settle();
		// Drain every other screen the sign-in started, so the next nextStarted in pickSupervisor
		// returns the staff picker and not something left over from sign-in.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// any other screen the sign-in opened
		}
		assertEquals("请选择", text(screen, R.id.setsupervisor_name));
		assertEquals(View.GONE, screen.findViewById(R.id.item_setsupervisor_back).getVisibility());
		screen.findViewById(R.id.item_setsupervisor_save).performClick();
		assertEquals("请设置您的上级", toast());
		try {
			screen.findViewById(R.id.place_linearayout).performClick();
			pickSupervisor(screen, "陈七");
			screen.findViewById(R.id.item_setsupervisor_save).performClick();
			Intent home = nextStarted();
			assertEquals(MainFaceActivity.class.getName(), home.getComponent().getClassName());
			assertEquals("1", home.getStringExtra("flag"));
			JsonObject row = server().store().find("supervisors", "CREATEUSER", "3");
			assertEquals("5", Store.str(row, "SUPERVISORID"));
			assertEquals("王五", Store.str(row, "CREATEUSERNAME"));
		} finally {
			// Remove wangwu's new row so that wangwu again has no supervisor for other tests.
			server().store().table("supervisors").removeAll(server().store().where("supervisors", "CREATEUSER", "3"));
		}
	}

	@Test
	public void myReminderSettingsAreShownOnTheSwitchesAndSaved() {
		JsonObject mine = server().store().find("attendanceReminders", "USERID", "1");
		WorkattenceCall call = open(fromMe(R.id.remind_layout), WorkattenceCall.class);
		assertTrue(waitFor(() -> "载入数据成功".equals(toast())));
		assertTrue(((CheckBox) call.findViewById(R.id.workattence_in)).isChecked());
		assertTrue(((CheckBox) call.findViewById(R.id.workattence_out)).isChecked());
		assertFalse(((CheckBox) call.findViewById(R.id.workattence_music)).isChecked());
		assertTrue(((CheckBox) call.findViewById(R.id.workattence_shock)).isChecked());
		try {
			call.findViewById(R.id.workattence_music).performClick();
			call.findViewById(R.id.workattence_shock).performClick();
			call.findViewById(R.id.item_workattencecall_save).performClick();
			assertTrue(waitFor(call::isFinishing));
			assertEquals("设置成功", toast());
			// A ticked switch is saved as "0" and a cleared one as "1". Music goes from clear to
			// ticked and saves "0"; shock goes from ticked to clear and saves "1"; sign-in stays
			// ticked and saves "0".
			assertEquals("0", Store.str(mine, "SOUNDS"));
			assertEquals("1", Store.str(mine, "SHOCK"));
			assertEquals("0", Store.str(mine, "SIGNIN"));
		} finally {
			mine.addProperty("SOUNDS", "1");
			mine.addProperty("SHOCK", "0");
		}
	}

	@Test
	public void aUserWithNoReminderSettingsIsToldSoAndSavingMakesThem() {
		signedInAs("wangwu");
		WorkattenceCall call = start(WorkattenceCall.class, new Intent().putExtra("falg", 1));
		assertTrue(waitFor(() -> "服务端未设置".equals(toast())));
		assertFalse(((CheckBox) call.findViewById(R.id.workattence_in)).isChecked());
		try {
			call.findViewById(R.id.workattence_in).performClick();
			call.findViewById(R.id.item_workattencecall_save).performClick();
			assertTrue(waitFor(call::isFinishing));
			JsonObject made = server().store().find("attendanceReminders", "USERID", "3");
			// The same mapping holds for a new row. The sign-in box, ticked here, saves "0"; the
			// sign-out box, never ticked, saves "1".
			assertEquals("0", Store.str(made, "SIGNIN"));
			assertEquals("1", Store.str(made, "SIGNOUT"));
		} finally {
			// Remove the row the save made, so that wangwu again has no reminder settings.
			server().store().table("attendanceReminders").removeAll(server().store().where("attendanceReminders", "USERID", "3"));
		}
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndOtherwiseStored() {
		OpinionFeedback feedback = open(fromMe(R.id.feedback_layout), OpinionFeedback.class);
		int before = server().store().table("feedback").size();
		feedback.findViewById(R.id.opinion_feedback_save).performClick();
		assertEquals("请填写反馈意见！", toast());
		// Blank text counts as empty, and nothing is stored.
		type(feedback, R.id.opinion_feedback_yjfk, "  ");
		feedback.findViewById(R.id.opinion_feedback_save).performClick();
		assertEquals("请填写反馈意见！", toast());
		settle();
		assertEquals(before, server().store().table("feedback").size());

		type(feedback, R.id.opinion_feedback_yjfk, "签到页希望显示当天的班次");
		feedback.findViewById(R.id.opinion_feedback_save).performClick();
		assertTrue(waitFor(() -> server().store().table("feedback").size() > before));
		// The new row is appended at the old size. It is removed in finally so the table size
		// stays the same for other tests.
		JsonObject row = server().store().table("feedback").get(before);
		try {
			assertEquals("签到页希望显示当天的班次", Store.str(row, "CONTENT"));
			settle();
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("信息提交成功，您需要...?", shadowOf(done).getMessage().toString());
			// The negative button closes the feedback screen.
			done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertTrue(waitFor(feedback::isFinishing));
		} finally {
			server().store().table("feedback").remove(row);
		}
	}

	@Test
	public void theAppIsSharedBySmsWithThePhonesTickedInTheCompanyTree() {
		ShareApp share = open(fromMe(R.id.share_layout), ShareApp.class);
		share.findViewById(R.id.sms).performClick();
		ShareWithSms sms = open(nextStarted(), ShareWithSms.class);
		ListView list = (ListView) sms.findViewById(R.id.choose_list);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(3, list.getAdapter().getCount());
		sms.findViewById(R.id.sure).performClick();
		assertTrue(waitFor(() -> "没有选择人员".equals(toast())));

		// 销售部 holds 销售一部 (张三, 赵六) and 李四
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals(2, list.getAdapter().getCount());
		// Ticking the department box of 销售一部 picks both its people. The user box on row 1 adds 李四.
		list.getAdapter().getView(0, null, list).findViewById(R.id.dept_box).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.user_box).performClick();
		// Back climbs to the top of the tree instead of closing the screen.
		sms.onBackPressed();
		assertFalse(sms.isFinishing());
		assertEquals(3, list.getAdapter().getCount());

		sms.findViewById(R.id.sure).performClick();
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		// Every number, the last included, is followed by a semicolon. 张三's is 13800000001.
		assertEquals("smsto://13800000001;13800000004;13800000002;", send.getData().toString());
		assertEquals(sms.getString(R.string.share_sms_content), send.getStringExtra("sms_body"));
		assertTrue(sms.isFinishing());
	}

	@Test
	public void theSmsShareSaysNoOneIsPickedBeforeTheTreeArrivesAndShowsADepartmentPartlyTicked() {
		ShareWithSms sms;
		// The start and the tap must both stay inside the block. Moved out, the tree could arrive
		// before the tap, and the empty-pick toast below would no longer come from a list that had
		// not loaded.
		synchronized (server().store()) { // the server answers only after the tap
			sms = start(ShareWithSms.class, new Intent());
			sms.findViewById(R.id.sure).performClick();
		}
		assertTrue(waitFor(() -> "没有选择人员".equals(toast())));
		ListView list = (ListView) sms.findViewById(R.id.choose_list);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		// 张三 alone of 销售部's 销售一部
		list.getAdapter().getView(1, null, list).performClick();
		list.getAdapter().getView(0, null, list).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.user_box).performClick();
		sms.onBackPressed();
		sms.onBackPressed();
		ImageView box = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.dept_box);
		// A department with only some of its people picked shows the partly-ticked box.
		assertEquals(R.drawable.check_some, shadowOf(box.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsTheVersionAndLogoutRemovesMeAndReturnsToLogin() {
		About about = open(fromMe(R.id.aboutwe_layout), About.class);
		assertEquals("版本号：V1.0", text(about, R.id.about_version_number));

		waitFor(() -> "zhangsan".equals(EMChatManager.getInstance().getCurrentUser()));
		MainFaceActivity home = start(MainFaceActivity.class, new Intent().putExtra("flag", "1"));
		home.findViewById(R.id.aboutmy_layout).performClick();
		home.findViewById(R.id.my_button_out).performClick();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.app_quit_msg), ((TextView) quit.findViewById(R.id.tv_text)).getText().toString());
		quit.findViewById(R.id.btn_exit).performClick();

		Intent login = nextStarted();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// Login opens with CLEAR_TOP, the home finishes, and the local user row is gone.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(home.isFinishing());
		assertNull(me());
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void theSlidingMenuOpensTheProfileScreens() {
		MainFaceActivity home = start(MainFaceActivity.class, new Intent().putExtra("flag", "1"));
		// This array and screens are paired by index, so keep both in the same order and length.
		int[] entries = { R.id.menu_item_personInfromation, R.id.menu_item_updateps, R.id.menu_item_yjfk,
				R.id.menu_item_share, R.id.menu_item_set, R.id.menu_item_call };
		Class<?>[] screens = { SettingPersonalInfo.class, PasswordUpdate.class, OpinionFeedback.class, ShareApp.class,
				SetSupervisor.class, WorkattenceCall.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			Intent next = nextStarted();
			assertNotNull(next);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		home.findViewById(R.id.menu_item_exit).performClick();
		// Exit only opens the quit dialog, which is not confirmed here.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit));
	}
}
