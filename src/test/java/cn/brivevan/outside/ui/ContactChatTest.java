package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.application.CmspApplication;
import cn.brivevan.outside.bean.EAddressBookType;
import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.address.adapter.SortAdapter;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.addresslist.Department;
import cn.brivevan.outside.ui.addresslist.Personer;
import cn.brivevan.outside.ui.addresslist.PersonerDetail;
import cn.brivevan.outside.ui.addresslist.PhoneActivity;
import cn.brivevan.outside.ui.chat.ChatActivity;
import cn.brivevan.outside.ui.chat.GroupsActivity;
import cn.brivevan.outside.ui.chat.ShowNormalFileActivity;
import cn.brivevan.outside.ui.txl.AddressBook;
import cn.brivevan.outside.view.SideBar;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts and chat: the address book, favourites, the contact card, chat and groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactChatTest extends AppTestBase {

	/**
	 * Every test starts from a full sign-out and a fresh sign-in as zhangsan.
	 */
	@Before
	public void signedIn() {
		switchUser("zhangsan");
	}

	/**
	 * Tests that change the chat account leave it changed. This puts chat back on zhangsan, and
	 * skips the round trip when chat is already on that account.
	 */
	@After
	public void signedInToChatAsZhangsan() {
		if (!"zhangsan".equals(EMChatManager.getInstance().getCurrentUser())) {
			chatAs("zhangsan");
		}
	}

	private static MainFaceActivity home() {
		return start(MainFaceActivity.class, new Intent().putExtra("flag", "1"));
	}

	/** A row's view as the list shows it (positions count the header rows). */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row on each call, so nothing carries
		// over from an earlier row. Positions are the list's own, with header rows first.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts under the given id of a list's rows, header rows left out. */
	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		// Starts after the header rows: with one search header and five people, a count of 6 gives
		// five names.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
		}
		return out;
	}

	/**
	 * Taps the row whose text under the given id is the given text, on the view with clickId (ROW: the
	 * row itself): the view takes the tap when it handles clicks, else the list's item click does.
	 */
	private static void tap(ListView list, int id, String text, int clickId) {
		// Scans from 0 with header rows included, and taps only the first match.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			TextView t = (TextView) row.findViewById(id);
			if (t != null && t.getText().toString().equals(text)) {
				// performClick returns false when the view has no click listener. Only then is the
				// tap passed to the list's item click, so a row is never clicked twice.
				if (!(clickId == ROW ? row : row.findViewById(clickId)).performClick()) {
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
				}
				return;
			}
		}
		throw new AssertionError(text + " not in the list");
	}

	/**
	 * View.NO_ID is -1, which no layout id equals, so it can mark the row itself.
	 */
	private static final int ROW = View.NO_ID;

	/** Signs out as the app's quit does (chat too), then signs in as the given account. */
	private static void switchUser(String account) {
		// Waits for chat to sign out before the local user is cleared and the next sign-in starts,
		// so the two chat sessions never overlap.
		CmspApplication.getInstance().logout(IGNORED);
		assertTrue(waitFor(() -> EMChatManager.getInstance().getCurrentUser() == null));
		Login.clearUserInfo();
		signIn(account, "123456");
		assertTrue(waitFor(() -> account.equals(EMChatManager.getInstance().getCurrentUser())));
		settle();
		dropStarted();
	}

	/** Taps an item of the action sheet shown last. */
	private static void sheetItem(int which) {
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		items.getChildAt(which).performClick();
	}

	private static String started() {
		Intent next = nextStarted();
		// Returns null when nothing was started. An implicit intent has no component, so its
		// action stands in for it.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	private static <T extends Activity> T open(Class<T> type) {
		Intent next = nextStarted();
		// Fails the test unless the very next launch is of this type. The same intent is used, so
		// its extras reach the new screen.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	private static void chatAs(String account) {
		EMChatManager.getInstance().login(account, "", IGNORED);
		// Signing in to chat completes later. Returning before the current user changes would let
		// the next step run under the old account.
		assertTrue(waitFor(() -> account.equals(EMChatManager.getInstance().getCurrentUser())));
	}

	// ---- address book ----

	@Test
	public void theAddressTileShowsTheStaffAToZWithSearchAndIndexAndTheDepartmentsWhichOpenTheirPeople() throws Exception {
		AddressBookActivity book = start(AddressBookActivity.class, openTile("address"));
		ViewPager pager = (ViewPager) book.findViewById(R.id.address_viewpage);
		ListView staff = (ListView) pager.getChildAt(0).findViewById(R.id.friend_list);
		// Six rows: the search header and five people.
		assertTrue(waitFor(() -> staff.getAdapter().getCount() == 6));
		// Sorted by the pinyin of each name: Chen, Li, Wang, Zhang, Zhao.
		assertEquals(Arrays.asList("陈七", "李四", "王五", "张三", "赵六"), texts(staff, R.id.title_name));
		// Row 4 is 张三, the first Z, so it carries the letter heading. 赵六 below it shares the
		// letter and hides it.
		assertEquals("Z", ((TextView) row(staff, 4).findViewById(R.id.catalog)).getText().toString());
		assertEquals(View.GONE, row(staff, 5).findViewById(R.id.catalog).getVisibility());
		assertEquals(5, new JSONArray(QueryCacheDB.getPersonnelData()).length());

		EditText query = (EditText) staff.findViewById(R.id.query);
		// Matches the pinyin of names, so "zh" finds both Zhang and Zhao.
		query.setText("zh");
		assertEquals(Arrays.asList("张三", "赵六"), texts(staff, R.id.title_name));
		query.setText("李");
		assertEquals(Arrays.asList("李四"), texts(staff, R.id.title_name));
		query.setText("");
		SideBar bar = (SideBar) pager.getChildAt(0).findViewById(R.id.sidrbar);
		long now = SystemClock.uptimeMillis();
		// W is the 23rd of the 27 letters; 王五 is the third row under the search bar
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 22.5f / 27, 0));
		// Position 3 counts the header at 0: 陈七 is 1, 李四 is 2, 王五 is 3.
		assertEquals(3, staff.getSelectedItemPosition());
		assertEquals("W", ((TextView) pager.getChildAt(0).findViewById(R.id.dialog)).getText().toString());
		tap(staff, R.id.title_name, "李四", R.id.contastiem_relayout);
		// The card gets the whole person as a serialized SortModel under "s".
		SortModel lisi = (SortModel) nextStarted().getSerializableExtra("s");
		assertEquals("lisi", lisi.getAccount());
		assertEquals("销售部", lisi.getDeptName());

		book.findViewById(R.id.info_notice_text2).performClick();
		assertEquals(1, pager.getCurrentItem());
		ListView depts = (ListView) pager.getChildAt(1).findViewById(R.id.old_friend_list);
		assertTrue(waitFor(() -> depts.getAdapter().getCount() == 3));
		assertEquals(Arrays.asList("保卫部", "销售部", "总经办"), texts(depts, R.id.title_name));
		tap(depts, R.id.title_name, "销售部", R.id.contastiem_relayout);
		DepartmentDetailActivity detail = open(DepartmentDetailActivity.class);
		assertEquals("销售部", ((TextView) detail.findViewById(R.id.department_title)).getText().toString());
		ListView people = (ListView) detail.findViewById(R.id.address_list);
		// A sub-department row opens in place, and its people take rows 0 and 1.
		tap(people, R.id.address_dept_name, "销售一部", ROW);
		assertEquals(Arrays.asList("张三", "赵六"), Arrays.asList(
				((TextView) row(people, 0).findViewById(R.id.address_user_name)).getText().toString(),
				((TextView) row(people, 1).findViewById(R.id.address_user_name)).getText().toString()));
		// The first back only leaves the sub-department; the second closes the screen.
		detail.onBackPressed();
		assertFalse(detail.isFinishing());
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void theDepartmentsScreenShowsTheTreeAToZAndThenKeepsToItsCache() {
		Department screen = start(Department.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.friend_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		assertEquals(Arrays.asList("保卫部", "销售部", "总经办"), texts(list, R.id.deptment_name));
		assertEquals(Arrays.asList("B", "X", "Z"), texts(list, R.id.catalogs));
		tap(list, R.id.deptment_name, "保卫部", R.id.deptment_name);
		Intent next = nextStarted();
		assertEquals(DepartmentDetailActivity.class.getName(), next.getComponent().getClassName());
		// The "text" extra carries the department's subtree, people included.
		assertTrue(next.getStringExtra("text").contains("王五"));

		// A department tree with one department and one person under it.
		QueryCacheDB.setDepartmentData("{\"children\":[{\"text\":\"测试部\",\"id\":\"9\",\"isDept\":true,\"phone\":\"\","
				+ "\"children\":[{\"text\":\"某人\",\"id\":\"9\",\"isDept\":false,\"phone\":\"1\",\"children\":[]}]}]}");
		ListView cached = (ListView) start(Department.class, new Intent()).findViewById(R.id.friend_list);
		// After the screen settles, the list still shows only the cache; the server's three
		// departments do not replace it.
		settle();
		assertEquals(Arrays.asList("测试部"), texts(cached, R.id.deptment_name));
	}

	@Test
	public void aRecycledStaffRowShowsOnlyItsOwnInitialsAndOpensNoEarlierCard() {
		List<SortModel> people = new ArrayList<SortModel>();
		for (String[] p : new String[][] { { "李四", "2" }, { "王", "1" } }) {
			SortModel m = new SortModel();
			m.setName(p[0]);
			m.setBiaoshi(p[1]);
			m.setImagurl("null");
			m.setSortLetters("L");
			m.setType(EAddressBookType.TYPE_PHONE);
			people.add(m);
		}
		SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), people);
		// Row 0's view is handed back as the convertView for position 1, as a scrolling list would
		// do.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		// 王 gets empty initials instead of keeping 李四's.
		assertEquals("", ((TextView) row.findViewById(R.id.txt_name_p)).getText().toString());
		// False means the click area kept no listener from the row drawn before.
		assertFalse(row.findViewById(R.id.contastiem_relayout).performClick());
	}

	@Test
	public void theOldTreeAddressBookDrillsIntoDepartmentsDialsAndWalksBack() {
		AddressBook book = start(AddressBook.class, new Intent());
		ListView list = (ListView) book.findViewById(R.id.address_list);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(3, list.getAdapter().getCount());
		// Tapping a department expands it in the same list. Its people then show call and message
		// buttons.
		tap(list, R.id.address_dept_name, "销售部", ROW);
		tap(list, R.id.address_user_name, "李四", R.id.address_user_call);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:13800000002"), dial.getData());
		tap(list, R.id.address_user_name, "李四", R.id.address_user_message);
		assertEquals(Uri.parse("smsto:13800000002"), nextStarted().getData());
		// The back button goes up one level, to the three departments, without closing the screen.
		book.findViewById(R.id.back).performClick();
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(book.isFinishing());
		book.onBackPressed();
		assertTrue(book.isFinishing());
	}

	@Test
	public void thePhoneScreenShowsTheNumbersItIsGiven() {
		PhoneActivity both = start(PhoneActivity.class, new Intent().putExtra("p", "13800000002").putExtra("t", "010-60000112"));
		assertEquals("13800000002", ((TextView) both.findViewById(R.id.phone_phone)).getText().toString());
		assertEquals("010-60000112", ((TextView) both.findViewById(R.id.phone_telphone)).getText().toString());
		// A landline given as the text "null" shows as an empty field.
		PhoneActivity mobile = start(PhoneActivity.class, new Intent().putExtra("p", "13800000003").putExtra("t", "null"));
		assertEquals("", ((TextView) mobile.findViewById(R.id.phone_telphone)).getText().toString());
	}

	// ---- favourites and the contact card ----

	private static ListView contactsTab(MainFaceActivity home) {
		home.findViewById(R.id.phone_layout).performClick();
		return (ListView) home.findViewById(R.id.collection_lv);
	}

	/** The names the contacts tab shows: its three header rows, then the favourites. */
	private static List<String> contacts(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			// Section headers here are adapter rows whose tou_layout is visible, not the list's
			// header views. Their title is in txl_bumens.
			boolean header = row.findViewById(R.id.tou_layout).getVisibility() == View.VISIBLE;
			out.add(((TextView) row.findViewById(header ? R.id.txl_bumens : R.id.collection_name)).getText().toString());
		}
		return out;
	}

	@Test
	public void theContactsTabShowsTheFavouritesSearchesThemAndItsHeadersOpenTheirLists() {
		ListView list = contactsTab(home());
		// Five rows: the three section headers and the two favourites.
		assertTrue(waitFor(() -> contacts(list).size() == 5));
		assertEquals(Arrays.asList("部门", "讨论组", "人员", "李四", "陈七"), contacts(list));
		EditText query = (EditText) list.findViewById(R.id.query);
		query.setText("chen");
		assertEquals(Arrays.asList("陈七"), contacts(list));
		query.setText("李");
		assertEquals(Arrays.asList("李四"), contacts(list));
		query.setText("");

		tap(list, R.id.txl_bumens, "部门", R.id.tou_layout);
		assertEquals(Department.class.getName(), started());
		tap(list, R.id.txl_bumens, "讨论组", R.id.tou_layout);
		assertEquals(GroupsActivity.class.getName(), started());
		tap(list, R.id.txl_bumens, "人员", R.id.tou_layout);
		Intent staff = nextStarted();
		assertEquals(Personer.class.getName(), staff.getComponent().getClassName());
		// "2" opens the staff list for browsing; the picker tests pass "1" together with a "bs"
		// mode.
		assertEquals("2", staff.getStringExtra("test"));
		ListView people = (ListView) start(Personer.class, staff).findViewById(R.id.friend_list);
		assertTrue(waitFor(() -> people.getAdapter().getCount() == 6));
		((EditText) people.findViewById(R.id.query)).setText("李");
		assertEquals(Arrays.asList("李四"), texts(people, R.id.title_name));
		// The favourites list still answers taps after other screens were opened from it.
		tap(list, R.id.collection_name, "陈七", R.id.collecion_dept_layout);
		assertEquals("chenqi", ((SortModel) nextStarted().getSerializableExtra("s")).getAccount());
	}

	@Test
	public void theContactsTabShowsCachedFavouritesWithNoPictureFieldOrNoName() {
		// Cached favourites: one without IMGURL, and one with only an empty name. Both show at
		// once, before the server answers.
		QueryCacheDB.setPhoneData("{\"list\":[{\"USERNAME\":\"李四\",\"ACCOUNT\":\"lisi\"},{\"USERNAME\":\"\"}]}");
		ListView list = contactsTab(home());
		assertEquals(Arrays.asList("部门", "讨论组", "人员", "李四", ""), contacts(list));
		// The server's list then replaces the cache and brings in 陈七.
		assertTrue(waitFor(() -> contacts(list).contains("陈七")));
	}

	private static PersonerDetail card(String name) {
		Personer staff = start(Personer.class, new Intent().putExtra("test", "2"));
		ListView list = (ListView) staff.findViewById(R.id.friend_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 6));
		tap(list, R.id.title_name, name, R.id.contastiem_relayout);
		PersonerDetail card = open(PersonerDetail.class);
		settle();
		return card;
	}

	private static int star(PersonerDetail card) {
		// This is the resource id the star's background was made from: txl_gzed when the person is
		// a favourite, txl_gz when not.
		return shadowOf(card.findViewById(R.id.person_detail_shoucang).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theContactCardDialsTextsSavesToThePhonesContactsAndOpensTheChat() {
		PersonerDetail card = card("李四");
		assertEquals("lisi", ((TextView) card.findViewById(R.id.person_detail_account)).getText().toString());
		assertEquals(R.drawable.txl_gzed, star(card));

		card.findViewById(R.id.person_detail_phone_button).performClick();
		sheetItem(0);
		assertEquals(Uri.parse("tel:13800000002"), nextStarted().getData());
		card.findViewById(R.id.person_detail_phone_button).performClick();
		sheetItem(1);
		assertEquals(Uri.parse("tel:010-60000112"), nextStarted().getData());
		card.findViewById(R.id.person_detail_phone_button).performClick();
		sheetItem(2);
		// Saving writes three operations: the raw contact, the name and the number.
		List<ContentProviderOperation> saved = shadowOf(card.getContentResolver()).getContentProviderOperations("com.android.contacts");
		assertEquals(3, saved.size());
		// Operations 1 and 2 take the raw contact id by back reference to operation 0. A made-up
		// result for operation 0 lets their values be read.
		ContentProviderResult[] contact = { new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7")) };
		// In a structured-name row data2 is the given name; in a phone row data1 is the number.
		assertEquals("李四", saved.get(1).resolveValueBackReferences(contact, 1).getAsString("data2"));
		assertEquals("13800000002", saved.get(2).resolveValueBackReferences(contact, 1).getAsString("data1"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		card.findViewById(R.id.person_detail_message_button).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:13800000002"), sms.getData());

		card.findViewById(R.id.send_message_layout).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("lisi", chat.getCharSequenceExtra("userId").toString());
		// Opening the chat closes the card.
		assertTrue(card.isFinishing());

		PersonerDetail own = card("张三");
		own.findViewById(R.id.send_message_layout).performClick();
		assertEquals(card.getString(R.string.Cant_chat_with_yourself), ShadowToast.getTextOfLatestToast());
		// Chatting with oneself is refused with a toast, and nothing is started.
		assertNull(nextStarted());
	}

	@Test
	public void aCardWithNoLandlineOffersNoNullNumberToDial() {
		PersonerDetail card = card("赵六");
		card.findViewById(R.id.person_detail_phone_button).performClick();
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		// With no landline, the second item is a plain call entry rather than a null number, and
		// it dials an empty number.
		assertEquals("打电话", ((TextView) items.getChildAt(1)).getText().toString());
		sheetItem(1);
		assertEquals(Uri.parse("tel:"), nextStarted().getData());
	}

	@Test
	public void theStarTogglesTheFavouriteAndTheContactsTabFollows() {
		Store store = server().store();
		try {
			PersonerDetail card = card("赵六");
			assertEquals(R.drawable.txl_gz, star(card));
			card.findViewById(R.id.person_detail_shoucang_button).performClick();
			assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(R.drawable.txl_gzed, star(card));
			// The first tap on the star writes one favourites row to the server; the second tap
			// removes it.
			assertEquals(1, store.where("collections", "USERID", "1", "PERSONID", "4").size());
			ListView list = contactsTab(home());
			assertTrue(waitFor(() -> contacts(list).contains("赵六")));

			card.findViewById(R.id.person_detail_shoucang_button).performClick();
			assertTrue(waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
			assertEquals(R.drawable.txl_gz, star(card));
			assertEquals(0, store.where("collections", "USERID", "1", "PERSONID", "4").size());
			ListView again = contactsTab(home());
			// Back to five rows: the three headers and the two usual favourites.
			assertTrue(waitFor(() -> contacts(again).size() == 5));
			assertFalse(contacts(again).contains("赵六"));
		} finally {
			// Removes by PERSONID alone, so a failure midway still leaves 赵六 out of the favourites
			// that other tests count.
			store.table("collections").removeAll(store.where("collections", "PERSONID", "4"));
		}
	}

	// ---- chat ----

	@Test
	public void aChatSendsATextWhichThePeerSeesUnreadInTheMessagesTab() {
		card("李四").findViewById(R.id.send_message_layout).performClick();
		ChatActivity chat = open(ChatActivity.class);
		EditText text = (EditText) chat.findViewById(R.id.et_sendmessage);
		ListView thread = (ListView) chat.findViewById(R.id.list);
		int before = thread.getAdapter().getCount();
		// An empty message is not sent.
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(before, thread.getAdapter().getCount());
		text.setText("明天九点开会");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(before + 1, thread.getAdapter().getCount());
		assertEquals("明天九点开会", ((TextView) row(thread, before).findViewById(R.id.tv_chatcontent)).getText().toString());
		// The input is cleared once the message is sent.
		assertEquals("", text.getText().toString());

		// The peer's side is checked by signing in as lisi in the same app.
		switchUser("lisi");
		MainFaceActivity home = home();
		home.findViewById(R.id.message_layout).performClick();
		ListView messages = (ListView) home.findViewById(R.id.message_kqList);
		View first = row(messages, messages.getHeaderViewsCount());
		assertEquals("张三", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("明天九点开会", ((TextView) first.findViewById(R.id.message)).getText().toString());
		int unread = EMChatManager.getInstance().getConversation("zhangsan").getUnreadMsgCount();
		// Earlier tests may have left more unread messages from zhangsan, so only "at least one"
		// holds. The badge must match whatever the count is.
		assertTrue(unread >= 1);
		assertEquals(String.valueOf(unread), ((TextView) first.findViewById(R.id.unread_msg_number)).getText().toString());

		messages.performItemClick(first, messages.getHeaderViewsCount(), 0);
		ChatActivity reply = open(ChatActivity.class);
		assertEquals("张三", ((TextView) reply.findViewById(R.id.name)).getText().toString());
		// Opening the conversation marks it read.
		assertEquals(0, EMChatManager.getInstance().getConversation("zhangsan").getUnreadMsgCount());
	}

	@Test
	public void aChatWithAnAccountEndingAnothersShowsNotTheOthersInitials() {
		// The staff list is loaded first, so there are names the chat list could match "qi"
		// against.
		ListView staff = (ListView) start(Personer.class, new Intent().putExtra("test", "2")).findViewById(R.id.friend_list);
		assertTrue(waitFor(() -> staff.getAdapter().getCount() == 6));
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("userId", "qi").putExtra("username", "qi"));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在吗");
		chat.findViewById(R.id.btn_send).performClick();
		MainFaceActivity home = home();
		home.findViewById(R.id.message_layout).performClick();
		ListView messages = (ListView) home.findViewById(R.id.message_kqList);
		View first = row(messages, messages.getHeaderViewsCount());
		assertEquals("qi", ((TextView) first.findViewById(R.id.name)).getText().toString());
		// "qi" is the end of "chenqi", yet the avatar must not take 陈七's initials.
		assertEquals("", ((TextView) first.findViewById(R.id.txt_avatar_name)).getText().toString());
	}

	@Test
	public void aChatWithNoChatSignInSendsNothing() {
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("userId", "zhaoliu").putExtra("username", "赵六"));
		ListView thread = (ListView) chat.findViewById(R.id.list);
		int before = thread.getAdapter().getCount();
		// Only chat is signed out; the app itself stays signed in.
		EMChatManager.getInstance().logout(IGNORED);
		try {
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在吗");
			chat.findViewById(R.id.btn_send).performClick();
			assertEquals("聊天未登录，无法发送", ShadowToast.getTextOfLatestToast());
			assertEquals(before, thread.getAdapter().getCount());
		} finally {
			// Chat is signed back in even when an assertion fails, so the steps that follow see
			// zhangsan.
			chatAs("zhangsan");
		}
	}

	@Test
	public void aPickedGroupGetsItsChatWhichItsMembersFindInTheirGroups() {
		MainFaceActivity home = home();
		home.findViewById(R.id.message_layout).performClick();
		home.findViewById(R.id.message_add).performClick();
		// The second item of the add sheet opens the staff picker for a group.
		sheetItem(1);
		Intent pick = nextStarted();
		assertEquals("1", pick.getStringExtra("bs"));
		Personer personer = start(Personer.class, pick);
		ListView staff = (ListView) personer.findViewById(R.id.friend_list);
		assertTrue(waitFor(() -> staff.getAdapter().getCount() == 5));
		tap(staff, R.id.qtitle_name, "李四", R.id.qcontastiem_relayout);
		tap(staff, R.id.qtitle_name, "赵六", R.id.qcontastiem_relayout);
		assertEquals("2", ((TextView) personer.findViewById(R.id.choose_num)).getText().toString());
		personer.findViewById(R.id.message_layout_button).performClick();
		Intent picked = shadowOf(personer).getResultIntent();
		assertEquals(Arrays.asList("lisi", "zhaoliu"), Arrays.asList(picked.getStringArrayExtra("newmembers")));
		// Hands the picker's result to the home screen, as if the picker had returned.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked);

		ChatActivity chat = open(ChatActivity.class);
		// A new group is named after its creator.
		assertEquals("张三的群聊", ((TextView) chat.findViewById(R.id.name)).getText().toString());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
		chat.findViewById(R.id.btn_send).performClick();

		switchUser("lisi");
		GroupsActivity groups = start(GroupsActivity.class, new Intent());
		ListView list = (ListView) groups.findViewById(R.id.list);
		// The group created last is in the last row, and the adapter's items are the group names.
		int last = list.getAdapter().getCount() - 1;
		assertEquals("张三的群聊", list.getAdapter().getItem(last));
		list.performItemClick(row(list, last), last, last);
		ChatActivity lisis = open(ChatActivity.class);
		ListView thread = (ListView) lisis.findViewById(R.id.list);
		View said = row(thread, 0);
		assertEquals("大家好", ((TextView) said.findViewById(R.id.tv_chatcontent)).getText().toString());
		// The group message shows its sender's account.
		assertEquals("zhangsan", ((TextView) said.findViewById(R.id.tv_userid)).getText().toString());
	}

	@Test
	public void aGroupPickKeepsEachTickToItsPersonAndCountsItOnceAsTheListReloadsAndRedraws() {
		QueryCacheDB.setPersonnelData("[{\"USERNAME\":\"李四\",\"ACCOUNT\":\"lisi\",\"IMGURL\":null},"
				+ "{\"USERNAME\":\"王五\",\"ACCOUNT\":\"wangwu\",\"IMGURL\":null}]");
		Personer personer;
		ListView staff;
		// Holding the store's lock keeps the server from answering, so the tick lands on the
		// two-person cached list before the reload.
		synchronized (server().store()) { // the server answers only after the tick on the cached list
			personer = start(Personer.class, new Intent().putExtra("test", "1").putExtra("bs", "1"));
			staff = (ListView) personer.findViewById(R.id.friend_list);
			tap(staff, R.id.qtitle_name, "李四", R.id.qcontastiem_relayout);
		}
		// After the reload the five people replace the cache. 陈七, now at row 0, is unticked, and
		// the tick stayed with 李四, now at row 1.
		assertTrue(waitFor(() -> staff.getAdapter().getCount() == 5));
		assertFalse(((CheckBox) row(staff, 0).findViewById(R.id.checkboxs)).isChecked());
		assertTrue(((CheckBox) row(staff, 1).findViewById(R.id.checkboxs)).isChecked());
		tap(staff, R.id.qtitle_name, "陈七", R.id.qcontastiem_relayout);
		tap(staff, R.id.qtitle_name, "王五", R.id.qcontastiem_relayout);
		personer.findViewById(R.id.message_layout_button).performClick();
		// Each picked account appears once, in the order the people were ticked.
		assertEquals(Arrays.asList("lisi", "chenqi", "wangwu"),
				Arrays.asList(shadowOf(personer).getResultIntent().getStringArrayExtra("newmembers")));
	}

	@Test
	public void aSingleChatPickRefusesOneselfAndOpensTheChatWithTheOnePicked() {
		Personer personer = start(Personer.class, new Intent().putExtra("test", "1").putExtra("bs", "4"));
		ListView staff = (ListView) personer.findViewById(R.id.friend_list);
		assertTrue(waitFor(() -> staff.getAdapter().getCount() == 5));
		tap(staff, R.id.qtitle_name, "张三", R.id.qcontastiem_relayout);
		assertEquals(personer.getString(R.string.Cant_chat_with_yourself), ShadowToast.getTextOfLatestToast());
		tap(staff, R.id.qtitle_name, "王五", R.id.qcontastiem_relayout);
		// Picking oneself added nothing, so the count is 1 after 王五.
		assertEquals("1", ((TextView) personer.findViewById(R.id.choose_num)).getText().toString());
		personer.findViewById(R.id.message_layout_button).performClick();
		Intent chat = nextStarted();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("wangwu", chat.getStringExtra("userId"));
		// The picker closes once the chat starts.
		assertTrue(personer.isFinishing());
	}

	@Test
	public void aReceivedFileOpensFromTheChatAndIsDownloadedThenShown() throws Exception {
		// The file the message points to, served by the test server.
		server().store().putFile("chat/plan.txt", "周计划".getBytes(StandardCharsets.UTF_8));
		// The local path named in the message; the file is downloaded there.
		File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
		// The file message is sent as lisi so that zhangsan receives it.
		chatAs("lisi");
		EMMessage file = EMMessage.createSendMessage(EMMessage.Type.FILE);
		file.addBody(new FileMessageBody("plan.txt", local.getPath(), server().url() + "chat/plan.txt", ""));
		file.setReceipt("zhangsan");
		EMChatManager.getInstance().sendMessage(file, null);
		chatAs("zhangsan");

		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("userId", "lisi").putExtra("username", "李四"));
		ListView thread = (ListView) chat.findViewById(R.id.list);
		// The received file is the last message in the thread.
		int last = thread.getAdapter().getCount() - 1;
		assertEquals("[文件]", ((TextView) row(thread, last).findViewById(R.id.tv_chatcontent)).getText().toString());
		thread.performItemClick(row(thread, last), last, last);
		// The file screen downloads the file, opens it with a VIEW intent and closes.
		ShowNormalFileActivity show = open(ShowNormalFileActivity.class);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(local), view.getData());
		assertEquals("周计划", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		assertTrue(show.isFinishing());

		File missing = new File(local.getParentFile(), "gone.txt");
		// A message whose remote file the server does not have.
		ShowNormalFileActivity failed = start(ShowNormalFileActivity.class, new Intent().putExtra("msgbody",
				new FileMessageBody("gone.txt", missing.getPath(), server().url() + "chat/gone.txt", "s")));
		assertTrue(waitFor(() -> failed.isFinishing()));
		// A failed download shows the HTTP status in the toast and closes the screen.
		assertTrue(ShadowToast.showedToast(failed.getString(R.string.Failed_to_download_file) + "HTTP 404"));
		// No partial file is left behind.
		assertFalse(missing.exists());
	}
}
