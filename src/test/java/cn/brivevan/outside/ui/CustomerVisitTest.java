package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.common.ShowLocation;
import cn.brivevan.outside.ui.customer.AddCustomerFollow;
import cn.brivevan.outside.ui.customer.AddCustomerFollowAway;
import cn.brivevan.outside.ui.customer.AddCustomerMaturity;
import cn.brivevan.outside.ui.customer.ItemCustomer;
import cn.brivevan.outside.ui.customer.ItemCustomerDetail;
import cn.brivevan.outside.ui.customer.ItemCustomerFollowDetail;
import cn.brivevan.outside.ui.customer.ItemCustomerFollowList;
import cn.brivevan.outside.ui.visit.ItemVisit;
import cn.brivevan.outside.ui.visit.ItemVisitList;
import cn.brivevan.outside.ui.visit.ItemVisitListDetil;
import cn.brivevan.outside.view.RefreshListView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My customers, their follow-ups and adding one; recording a visit, the visit history and a visit's detail. */
@RunWith(RobolectricTestRunner.class)
public class CustomerVisitTest extends AppTestBase {

	@Before
	public void signedIn() {
		signedInAs("zhangsan");
	}

	/**
	 * Counts data rows only: the header and footer views are subtracted, and a list with no
	 * adapter yet has 0 rows, so waits can poll before the first load.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh view for data row i each time (no convertView), shifted past the headers,
		// so the text read reflects the adapter's current data.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static void clickRow(ListView list, int i) {
		// The position includes the header offset, as the list's own click listener sees it, while
		// the id passed is the bare row index.
		list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), i);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** The items of the action sheet on screen. */
	private static List<TextView> sheet() {
		// The sheet is whichever dialog opened last, so read it right after the click that shows
		// it. Every child of its content layout must be a TextView.
		Dialog dialog = ShadowDialog.getLatestDialog();
		LinearLayout items = (LinearLayout) dialog.findViewById(R.id.lLayout_content);
		List<TextView> out = new ArrayList<TextView>();
		for (int i = 0; i < items.getChildCount(); i++) {
			out.add((TextView) items.getChildAt(i));
		}
		return out;
	}

	private static String alertMessage() {
		// String.valueOf turns a missing message into the text "null", so the assertion fails
		// instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static ListView customers() {
		ItemCustomer screen = start(ItemCustomer.class, openTile("customer"));
		ListView list = (ListView) screen.findViewById(R.id.wdkh_List);
		// Waits for a finished page, not just the first rows, so later reads and clicks do not
		// race a load still in progress.
		waitFor(() -> rows(list) > 0 && !((RefreshListView) list).getNetAdapter().isLoading());
		return list;
	}

	private static ItemCustomerFollowList follows(int customerId) {
		ItemCustomerFollowList screen = start(ItemCustomerFollowList.class,
				new Intent().putExtra("id", customerId).putExtra("name", "x"));
		// The name is filled once the customer reply arrives. settle then drains the follow-up
		// request that comes with it.
		assertTrue(waitFor(() -> text(screen, R.id.myfollow_coustomername).length() > 0));
		settle();
		return screen;
	}

	/** The phone's contacts, as the save-to-phone action writes them. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so it outlives one test; a test that reads it clears it first.
		 */
		static final List<ContentValues> saved = new ArrayList<ContentValues>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			saved.add(values);
			// Ids run 1, 2, 3… in insert order, so every insert gets a distinct uri.
			return ContentUris.withAppendedId(uri, saved.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void myCustomersListsTheActiveCustomersIFollowAndARowOpensTheCustomersDetail() {
		ListView list = customers();
		assertEquals(2, rows(list));
		assertEquals("顺达物流", text(row(list, 0), R.id.wdkh_qymc));
		assertEquals("华远建材有限公司", text(row(list, 1), R.id.wdkh_qymc));
		assertEquals("13900000011", text(row(list, 1), R.id.wdkh_sjh));
		// The empty-state text stays hidden while the list has rows.
		assertEquals(View.GONE, ((Activity) list.getContext()).findViewById(R.id.wdkhtv).getVisibility());

		clickRow(list, 1);
		Intent detail = nextStarted();
		assertEquals(ItemCustomerDetail.class.getName(), detail.getComponent().getClassName());
		Activity screen = start(ItemCustomerDetail.class, detail);
		assertEquals("华远建材有限公司", text(screen, R.id.detail_qymc));
		assertEquals("刘经理", text(screen, R.id.detail_lxr));
		assertEquals("13900000011", text(screen, R.id.detail_sjhm));
		assertEquals("010-61000011", text(screen, R.id.detail_bgdh));
		assertEquals("liu@example.com", text(screen, R.id.detail_cyyx));
		assertEquals("北京市朝阳区建国路1号", text(screen, R.id.detail_xxdz));
	}

	@Test
	public void withoutCustomersTheEmptyStateShowsAndALongListComesInPagesOf20() {
		signedInAs("lisi");
		ItemCustomer screen = start(ItemCustomer.class, openTile("customer"));
		assertTrue(waitFor(() -> screen.findViewById(R.id.wdkhtv).getVisibility() == View.VISIBLE));

		Store store = server().store();
		List<JsonObject> added = new ArrayList<JsonObject>();
		// 25 rows is one more page than fits: the first load shows 20, and load-more adds the
		// other 5.
		for (int i = 0; i < 25; i++) {
			added.add(store.insert("customers", customer("客户" + i, "2", "2024-07-" + (10 + i) + " 09:00:00")));
		}
		try {
			// A new screen, so the list loads after the inserts; the first one already shows the
			// empty state.
			ListView list = (ListView) start(ItemCustomer.class, new Intent()).findViewById(R.id.wdkh_List);
			assertTrue(waitFor(() -> rows(list) == 20));
			assertEquals("客户24", text(row(list, 0), R.id.wdkh_qymc));
			// The last adapter position is the footer, because getCount includes it.
			list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // the footer: load more
			assertTrue(waitFor(() -> rows(list) == 25));
			assertEquals(View.GONE, ((Activity) list.getContext()).findViewById(R.id.wdkhtv).getVisibility());
		} finally {
			// Only the rows this test added are removed, leaving the seeded customers for the
			// other tests.
			store.table("customers").removeAll(added);
		}
	}

	/** An active customer of the owner, made by a test. */
	private static JsonObject customer(String name, String owner, String created) {
		// Every field is a string. STATUS "1" makes the customer active, so it is listed.
		JsonObject c = new JsonObject();
		for (String[] kv : new String[][] { { "CUSTOMERNAME", name }, { "LINKMAN", "王经理" }, { "MOBILE", "13911112222" },
				{ "POSITION", "经理" }, { "CREATEDATE", created }, { "FOLLOWID", owner }, { "STATUS", "1" }, { "COMPANYID", "1" } })
			c.addProperty(kv[0], kv[1]);
		return c;
	}

	@Test
	public void aRowsFollowUpAreaOpensTheFollowUpsWhoseContentOpensTheirDetail() {
		ListView list = customers();
		// The follow-up area inside the row has its own click, which opens the follow-ups, not the
		// detail.
		row(list, 1).findViewById(R.id.wdkh_gj_linearLayout).performClick();
		Intent intent = nextStarted();
		assertEquals(ItemCustomerFollowList.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("id", 0));
		assertEquals("华远建材有限公司", intent.getStringExtra("name"));

		ItemCustomerFollowList screen = start(ItemCustomerFollowList.class, intent);
		assertTrue(waitFor(() -> text(screen, R.id.myfollow_coustomername).length() > 0));
		ListView follows = (ListView) screen.findViewById(R.id.wdkhgj_listview);
		assertTrue(waitFor(() -> rows(follows) == 2));
		assertEquals("刘经理", text(screen, R.id.mylinkman_username));
		assertEquals("采购经理", text(screen, R.id.mylinkman_job));
		assertEquals("010-61000011", text(screen, R.id.mylinkman_phone_number));
		View newest = row(follows, 0);
		assertEquals("上门拜访", text(newest, R.id.follow_linkman_away));
		assertEquals("有意向", text(newest, R.id.follow_linkman_maturity));
		assertEquals(View.GONE, screen.findViewById(R.id.wdgj_none_text).getVisibility());

		newest.findViewById(R.id.wdkh_gj_ll).performClick();
		Intent detail = nextStarted();
		assertEquals(ItemCustomerFollowDetail.class.getName(), detail.getComponent().getClassName());
		Activity shown = start(ItemCustomerFollowDetail.class, detail);
		assertEquals("华远建材有限公司", text(shown, R.id.detail_qymc_wdkh));
		assertEquals("13900000011", text(shown, R.id.detail_sjhm_wdkh));
		assertEquals("2024-03-20", text(shown, R.id.detail_cyxq_wdkh));
		assertEquals("上门拜访", text(shown, R.id.detail_lxdz_wdkh));
		assertEquals("有意向", text(shown, R.id.detail_bzxx_wdkh));
		assertEquals("上门洽谈季度采购", text(shown, R.id.detail_context_wdkh));
	}

	@Test
	public void theContactAndEachFollowUpOfferDialSmsAndSaveToThePhone() {
		// Clears what earlier tests saved, then registers the provider under the contacts
		// authority so the save-to-phone writes land in Contacts.saved.
		Contacts.saved.clear();
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		ItemCustomerFollowList screen = follows(1);

		screen.findViewById(R.id.follow_phones).performClick();
		List<TextView> items = sheet();
		// The sheet lists the mobile first, then the office phone. Item 2 is SMS to the mobile.
		assertEquals("打电话13900000011", items.get(0).getText().toString());
		assertEquals("打电话010-61000011", items.get(1).getText().toString());
		items.get(1).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-61000011", dial.getDataString());

		screen.findViewById(R.id.follow_phones).performClick();
		sheet().get(2).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000011", sms.getDataString());

		clickRow((ListView) screen.findViewById(R.id.wdkhgj_listview), 1);
		// On a follow-up row the sheet's third item saves the contact to the phone.
		assertEquals("保存到手机", sheet().get(2).getText().toString());
		sheet().get(2).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// One save writes several rows; the name is in the second and the mobile in the third.
		assertEquals("刘经理", Contacts.saved.get(1).getAsString("data2"));
		assertEquals("13900000011", Contacts.saved.get(2).getAsString("data1"));

		// Customer 2 has no follow-ups, so its list shows the empty text.
		assertEquals(View.VISIBLE, follows(2).findViewById(R.id.wdgj_none_text).getVisibility());
	}

	/** Picks the row with the text in the picker the form started, and hands its result back to the form. */
	private static void pick(Activity form, Class<? extends Activity> picker, String text) {
		Intent request = nextStarted();
		assertEquals(picker.getName(), request.getComponent().getClassName());
		Activity screen = start(picker, request);
		// Only two pickers exist; anything but the follow-way picker is taken to be the maturity
		// picker.
		ListView list = (ListView) screen.findViewById(picker == AddCustomerFollowAway.class
				? R.id.add_customer_followaway_lv : R.id.add_customer_maturity_lv);
		assertTrue(waitFor(() -> rows(list) > 0));
		for (int i = 0; i < rows(list); i++) {
			View row = row(list, i);
			if (((TextView) ((LinearLayout) row).getChildAt(0)).getText().toString().equals(text)) {
				// The position passed has no header offset, so this relies on the picker lists
				// having no headers.
				list.performItemClick(row, i, i);
			}
		}
		// The picker finishes on the click. Form and picker are separate controllers, so its
		// result is handed to the form by hand, under the original request.
		assertTrue(screen.isFinishing());
		shadowOf(form).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void addingAFollowUpWithTheTwoPickersSavesItAndTheListRefreshes() {
		ItemCustomerFollowList list = follows(2);
		list.findViewById(R.id.item_wdkh_add).performClick();
		Intent intent = nextStarted();
		assertEquals(AddCustomerFollow.class.getName(), intent.getComponent().getClassName());
		AddCustomerFollow form = start(AddCustomerFollow.class, intent);
		assertTrue(waitFor(() -> "顺达物流".equals(text(form, R.id.add_wdkh_qymc))));
		assertEquals("周主管", text(form, R.id.add_wdkh_lxr));
		assertEquals("主管", text(form, R.id.add_wdkh_job));

		form.findViewById(R.id.add_mycustomer_followaway).performClick();
		pick(form, AddCustomerFollowAway.class, "上门拜访");
		form.findViewById(R.id.add_mycustomer_maturity).performClick();
		pick(form, AddCustomerMaturity.class, "已成交");
		assertEquals("上门拜访", text(form, R.id.add_mycustomer_followaway));
		type(form, R.id.add_wdKH_bzxx, "签订年度合同");

		Store store = server().store();
		try {
			form.findViewById(R.id.wdkh_add_button).performClick();
			// Submitting is asynchronous; the form finishes once the server accepts.
			assertTrue(waitFor(form::isFinishing));
			assertTrue(ShadowToast.showedToast("跟进记录提交成功！"));
			JsonObject saved = store.find("customerFollows", "CUSTOMERID", "2");
			// The picked labels are stored as codes: "上门拜访" becomes FOLLOWTYPE 2 and "已成交" becomes
			// MATURITY 3.
			assertEquals("2", Store.str(saved, "FOLLOWTYPE"));
			assertEquals("3", Store.str(saved, "MATURITY"));
			// The form prefilled customer 2's mobile, and that is what is stored.
			assertEquals("13900000012", Store.str(saved, "LINKNUMBER"));
			assertEquals("签订年度合同", Store.str(saved, "CONTENT"));
			assertEquals("1", Store.str(saved, "CREATEUSER"));

			ListView follows = (ListView) list.findViewById(R.id.wdkhgj_listview);
			assertTrue(waitFor(() -> rows(follows) == 1));
			assertEquals("已成交", text(row(follows, 0), R.id.follow_linkman_maturity));
			assertEquals(View.GONE, list.findViewById(R.id.wdgj_none_text).getVisibility());
		} finally {
			// Customer 2 started with no follow-ups, so every row left under it belongs to this
			// test.
			store.table("customerFollows").removeAll(store.where("customerFollows", "CUSTOMERID", "2"));
		}
	}

	@Test
	public void aFollowUpListOpenedOfflineLoadsOnTheRefreshAfterAFollowUpIsAdded() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored once the screen has opened offline
		// with an empty list.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ItemCustomerFollowList screen = follows(1);
		shadowOf(cm).setActiveNetworkInfo(online);
		// The same refresh broadcast an added follow-up sends; with the network back it must load
		// the list.
		screen.sendBroadcast(new Intent("action.coustmerfollow.refreshFollow"));
		ListView follows = (ListView) screen.findViewById(R.id.wdkhgj_listview);
		assertTrue(waitFor(() -> rows(follows) > 0));
	}

	@Test
	public void theFollowUpFormRefusesABadContactOrMobileAndAMissingField() {
		AddCustomerFollow form = start(AddCustomerFollow.class, new Intent().putExtra("id", 1));
		assertTrue(waitFor(() -> text(form, R.id.add_wdkh_qymc).length() > 0));
		// Counted first, so the end can prove that no rejected submit stored anything.
		int before = server().store().table("customerFollows").size();

		// A contact made only of digits is refused.
		type(form, R.id.add_wdkh_lxr, "12345");
		form.findViewById(R.id.wdkh_add_button).performClick();
		assertEquals("您输入的联系人不合法，请重新输入", alertMessage());

		type(form, R.id.add_wdkh_lxr, "刘经理");
		// A 10-digit number is refused as a mobile.
		type(form, R.id.add_wdkh_sjh, "2390000001");
		form.findViewById(R.id.wdkh_add_button).performClick();
		assertEquals("您输入的手机号不合法，请重新输入", alertMessage());

		type(form, R.id.add_wdkh_sjh, "13900000011");
		type(form, R.id.add_wdKH_bzxx, "回访");
		form.findViewById(R.id.wdkh_add_button).performClick();
		assertEquals("请选择跟进方式", ShadowToast.getTextOfLatestToast());
		// settle lets any late submit run, so the checks below see a form that stayed open and an
		// unchanged table.
		settle();
		assertFalse(form.isFinishing());
		assertEquals(before, server().store().table("customerFollows").size());
	}

	private static ItemVisit visitForm() {
		// The fake location is set before the form starts, so the form's own lookup fills the
		// address.
		locate(39.915, 116.404, "北京市东城区东长安街1号");
		ItemVisit form = start(ItemVisit.class, openTile("visit"));
		assertTrue(waitFor(() -> text(form, R.id.wdbf_lxdz).length() > 0));
		type(form, R.id.wdbf_qymc, "东方广场商贸");
		type(form, R.id.wdbf_lxr, "陈主任");
		type(form, R.id.wdbf_job, "主任");
		type(form, R.id.wdbf_sjh, "13712345678");
		type(form, R.id.wdbf_bgdh_qh, "010");
		type(form, R.id.wdbf_bgdh, "85120000");
		type(form, R.id.wdbf_cyyx, "chen@example.com");
		type(form, R.id.wdbf_xxaddress, "W1座8层");
		type(form, R.id.wdbf_bzxx, "介绍新产品");
		return form;
	}

	@Test
	public void aVisitIsRecordedAtTheLocatedAddressShownOnTheMapAndTheHistoryOpens() {
		ItemVisit form = visitForm();
		assertEquals("北京市东城区东长安街1号", text(form, R.id.wdbf_lxdz));
		form.findViewById(R.id.wdbf_lxdz).performClick();
		Intent map = nextStarted();
		assertEquals(ShowLocation.class.getName(), map.getComponent().getClassName());
		ShowLocation shown = start(ShowLocation.class, map);
		// The map is centred on the coordinates the form was given, not just on the address text.
		LatLng target = ((com.baidu.mapapi.map.MapView) shown.findViewById(R.id.mapview)).getMap().getMapStatus().target;
		assertEquals(39.915, target.latitude, 1e-9);
		assertEquals(116.404, target.longitude, 1e-9);

		Store store = server().store();
		try {
			form.findViewById(R.id.wdbf_button).performClick();
			Intent history = nextStarted();
			assertEquals(ItemVisitList.class.getName(), history.getComponent().getClassName());
			assertEquals("客户拜访成功！", ShadowToast.getTextOfLatestToast());
			// A successful submit clears the form.
			assertEquals("", text(form, R.id.wdbf_qymc));
			JsonObject v = store.find("visits", "CUSTOMERNAME", "东方广场商贸");
			assertEquals("0", Store.str(v, "STATUS"));
			// Area code and number are joined with a dash: "010" and "85120000" give
			// "010-85120000".
			assertEquals("010-85120000", Store.str(v, "PHONE"));
			assertEquals("北京市东城区东长安街1号", Store.str(v, "ADDRESS"));
			assertEquals(39.915, Double.parseDouble(Store.str(v, "LATITUDE")), 1e-9);
			assertEquals("1", Store.str(v, "FOLLOWID"));
			assertEquals("张三", Store.str(v, "CREATEUSERNAME"));
			assertEquals("主任", Store.str(v, "POSITION"));

			ListView list = (ListView) start(ItemVisitList.class, history).findViewById(R.id.wdbf_kList);
			// The 3 seeded visits plus the new one, newest first.
			assertTrue(waitFor(() -> rows(list) == 4));
			assertEquals("东方广场商贸", text(row(list, 0), R.id.visit_customername));
			assertEquals("未审核", text(row(list, 0), R.id.baifang_status));
		} finally {
			// Removes the new visit so the history test still sees 3.
			store.table("visits").removeAll(store.where("visits", "CUSTOMERNAME", "东方广场商贸"));
		}
	}

	@Test
	public void theVisitFormRefusesABadContactOrMobileAndAMissingField() {
		ItemVisit form = visitForm();
		int before = server().store().table("visits").size();

		type(form, R.id.wdbf_lxr, "8888");
		form.findViewById(R.id.wdbf_button).performClick();
		assertEquals("联系人不能是纯数字，请重新输入", alertMessage());

		type(form, R.id.wdbf_lxr, "陈主任");
		type(form, R.id.wdbf_sjh, "1371234567");
		form.findViewById(R.id.wdbf_button).performClick();
		assertEquals("您输入的手机号码不合法，请重新输入", alertMessage());

		type(form, R.id.wdbf_sjh, "13712345678");
		type(form, R.id.wdbf_bgdh, "");
		form.findViewById(R.id.wdbf_button).performClick();
		assertEquals("办公电话不能为空", ShadowToast.getTextOfLatestToast());
		settle();
		// No activity started, so the history did not open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(before, server().store().table("visits").size());
	}

	@Test
	public void theHistoryShowsMyVisitsWithTheirReviewStatusAndARowOpensItsDetail() {
		ListView list = (ListView) start(ItemVisitList.class, new Intent()).findViewById(R.id.wdbf_kList);
		assertTrue(waitFor(() -> rows(list) == 3));
		assertEquals("远景科技", text(row(list, 0), R.id.visit_customername));
		assertEquals("未审核", text(row(list, 0), R.id.baifang_status));
		assertEquals("审核通过", text(row(list, 1), R.id.baifang_status));
		assertEquals("审核未通过", text(row(list, 2), R.id.baifang_status));

		clickRow(list, 1);
		Intent intent = nextStarted();
		assertEquals(ItemVisitListDetil.class.getName(), intent.getComponent().getClassName());
		Activity detail = start(ItemVisitListDetil.class, intent);
		assertEquals("华远建材有限公司", text(detail, R.id.visit_coustomername_detail));
		assertEquals("采购经理", text(detail, R.id.visit_linkman_job_detail));
		assertEquals("3号楼", text(detail, R.id.visit_addres));
		assertEquals("签约前拜访", text(detail, R.id.visit_remark_detail));
	}

	@Test
	public void aVisitOpenedByItsIdIsReadFromTheServerAndAnUnknownOneSaysSo() {
		// The id is a string extra, and the screen reads that visit from the server.
		Activity detail = start(ItemVisitListDetil.class, new Intent().putExtra("visitId", "3"));
		assertTrue(waitFor(() -> text(detail, R.id.visit_coustomername_detail).length() > 0));
		assertEquals("北辰餐饮", text(detail, R.id.visit_coustomername_detail));
		assertEquals("店长", text(detail, R.id.visit_linkman_job_detail));
		assertEquals("2024-01-15 10:00:00", text(detail, R.id.visit_time_detail));
		assertEquals("一层门店", text(detail, R.id.visit_addres));

		Activity unknown = start(ItemVisitListDetil.class, new Intent().putExtra("visitId", "999"));
		assertTrue(waitFor(() -> "读取数据失败！".equals(ShadowToast.getTextOfLatestToast())));
		// After a failed read the fields stay empty.
		assertEquals("", text(unknown, R.id.visit_coustomername_detail));
	}

	@Test
	public void withoutVisitsTheHistorySaysSo() {
		signedInAs("lisi");
		Activity screen = start(ItemVisitList.class, new Intent());
		assertTrue(waitFor(() -> screen.findViewById(R.id.bftv).getVisibility() == View.VISIBLE));
		// Even the empty history gets an adapter.
		assertNotNull(((ListView) screen.findViewById(R.id.wdbf_kList)).getAdapter());
	}
}
