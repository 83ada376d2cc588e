package cn.brivevan.outside.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.customer.ItemCustomer;
import cn.brivevan.outside.ui.informationexamine.InformationDetial;
import cn.brivevan.outside.ui.patroll.LineList;
import cn.brivevan.outside.ui.plan.WorkPlanDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemDaysOffDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemOverTimeDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemTravelDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemWorkOffDetail;
import cn.brivevan.outside.ui.pleaseapprove.ItemWorkOutDetail;
import cn.brivevan.outside.ui.remind.RemindBox;
import cn.brivevan.outside.ui.visit.ItemVisitListDetil;
import cn.brivevan.outside.ui.wdrw.ItemWDRW;
import cn.brivevan.outside.ui.wdsq.ItemCCSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemJBSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemQJSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemTXSQDetail;
import cn.brivevan.outside.ui.wdsq.ItemWCSQDetail;
import cn.brivevan.outside.ui.wdxx.ItemInfoNoticeGZZDDetail;
import cn.brivevan.outside.ui.wdxx.ItemInfoNoticeTZGGDetail;
import cn.brivevan.outside.ui.wdxx.ItemInfoNoticeZYGXDetail;
import cn.brivevan.outside.ui.wdxx.ItemWDXX;
import cn.brivevan.outside.ui.xxsj.InfoDetail;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Notices (rules, announcements, shared resources) and their details; the reminder inbox. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRemindTest extends AppTestBase {

	@Before
	public void signedIn() {
		signedInAs("zhangsan");
	}

	private static MainFaceActivity home() {
		// Opened with flag "1". Started activities are dropped after settling so that a later
		// nextStarted sees only what the test itself triggers.
		MainFaceActivity home = start(MainFaceActivity.class, new Intent().putExtra("flag", "1"));
		settle();
		dropStarted();
		return home;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits for the list's rows and returns their views. */
	private static List<View> rows(ListView list, int count) {
		// The rows are fresh views from getView with no recycled view, built from the adapter's
		// data at the time of the call, not the views on screen.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The enabled notices of the company of the given type, newest first, as the list shows them. */
	private static List<JsonObject> notices(String type) {
		// Only company 1, enabled "1", and the given TYPE, which is the tab number plus one.
		List<JsonObject> rows = server().store().where("notices", "COMPANYID", "1", "TYPE", type, "ENABLED", "1");
		// Sorted as strings, which follows time order only for fixed-width dates like "2024-07-01
		// 10:05:00".
		rows.sort(Comparator.comparing((JsonObject n) -> Store.str(n, "UPDATEDATE")).reversed());
		return rows;
	}

	/** A view of one of the screens that ItemWDXX shows as its pages (their windows are namespaces of their own). */
	private static ListView page(ItemWDXX wdxx, int id) {
		ViewGroup pager = (ViewGroup) wdxx.findViewById(R.id.info_notice_viewpage);
		View[] found = new View[1];
		// Each page has its own window, so each pager child is searched. The one-element array
		// carries the first match out of the lambda.
		assertTrue(waitFor(() -> {
			for (int i = 0; i < pager.getChildCount() && found[0] == null; i++) {
				found[0] = pager.getChildAt(i).findViewById(id);
			}
			return found[0] != null;
		}));
		return (ListView) found[0];
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black PNG of the given size; the detail's span must take exactly these 40×30
		// bounds.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private static final String IMAGE = "upload/notice/attendance.png";

	@Test
	public void theNoticesTileShowsTheThreeListsAndARowOpensItsDetailWithItsImages() throws Exception {
		String name = Store.str(server().store().find("modules", "KEYWORD", "info"), "NAME");
		Intent open = openTile("info");
		assertEquals(ItemWDXX.class.getName(), open.getComponent().getClassName());
		server().store().putFile(IMAGE, png(40, 30));
		try {
			browse(start(ItemWDXX.class, open), name);
		} finally {
			// Runs in finally so the image never outlives this test.
			server().store().putFile(IMAGE, null);
		}
	}

	/** Each tab of the notices screen: its list, and its first row's detail. */
	private static void browse(ItemWDXX wdxx, String name) {
		assertEquals(name, text(wdxx.getWindow().getDecorView(), R.id.info_titles));

		// The six arrays are indexed by tab and must stay aligned; tab t lists notices of TYPE
		// t+1.
		int[] tabs = { R.id.info_notice_text1, R.id.info_notice_text2, R.id.info_notice_text3 };
		int[] lists = { R.id.info_notice_gzzdList, R.id.info_notice_tzggList, R.id.info_notice_zygxList };
		int[] titles = { R.id.info_notice_title_gzzd, R.id.info_notice_title_tzgg, R.id.info_notice_title_zxgx };
		Class<?>[] details = { ItemInfoNoticeGZZDDetail.class, ItemInfoNoticeTZGGDetail.class, ItemInfoNoticeZYGXDetail.class };
		int[] detailTitles = { R.id.info_notice_detail_titlegzzd, R.id.info_notice_detail_title, R.id.info_notice_detail_zxgxzygx };
		int[] detailContents = { R.id.info_notice_detail_contentgzzd, R.id.info_notice_detail_content, R.id.info_notice_detail_contentzygx };
		for (int t = 0; t < 3; t++) {
			wdxx.findViewById(tabs[t]).performClick();
			List<JsonObject> expected = notices(String.valueOf(t + 1));
			ListView list = page(wdxx, lists[t]);
			List<View> rows = rows(list, expected.size());
			for (int i = 0; i < rows.size(); i++) {
				assertEquals(Store.str(expected.get(i), "TITLE"), text(rows.get(i), titles[t]));
			}
			// The store must hold at least one enabled notice of each type, or the first row does
			// not exist.
			list.performItemClick(rows.get(0), 0, 0);
			Intent detail = nextStarted();
			assertEquals(details[t].getName(), detail.getComponent().getClassName());
			Activity screen = start(details[t].asSubclass(Activity.class), detail);
			assertEquals(Store.str(expected.get(0), "TITLE"), text(screen.getWindow().getDecorView(), detailTitles[t]));
			TextView content = (TextView) screen.findViewById(detailContents[t]);
			// The content is HTML, so it is compared as the text Html.fromHtml renders.
			assertEquals(Html.fromHtml(Store.str(expected.get(0), "CONTENT")).toString(), content.getText().toString());
			if (t == 0) {
				// the rule's picture, loaded from the server, takes its size in the text
				ImageSpan image = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)[0];
				assertEquals(IMAGE, image.getSource());
				// The picture loads asynchronously: the wait is on the width, and the height is
				// then checked once.
				assertTrue(waitFor(() -> image.getDrawable().getBounds().width() == 40));
				assertEquals(30, image.getDrawable().getBounds().height());
			}
		}
	}

	/** The user's reminders, newest first, as the inbox lists them. */
	private static List<JsonObject> reminds(String userId) {
		List<JsonObject> rows = server().store().where("reminds", "SENDID", userId);
		// The same string ordering as notices, on CREATEDATE.
		rows.sort(Comparator.comparing((JsonObject n) -> Store.str(n, "CREATEDATE")).reversed());
		return rows;
	}

	private static View row(ListView list, List<View> rows, String remindId) {
		for (View row : rows) {
			// Rows are matched by the id they show, not by position, so the sort order cannot
			// mislead. An AssertionError is thrown when the id is absent.
			if (remindId.equals(text(row, R.id.remind_id))) {
				return row;
			}
		}
		throw new AssertionError("no reminder " + remindId);
	}

	private static void click(ListView list, List<View> rows, View row) {
		// The row's index serves as both position and id; this list has no header offset.
		list.performItemClick(row, rows.indexOf(row), rows.indexOf(row));
	}

	@Test
	public void pendingWorkListsMyRemindersAndATapReadsOneAndOpensItsNoticeAndBackGoesHome() {
		MainFaceActivity home = home();
		home.findViewById(R.id.message_layout).performClick();
		ListView messages = (ListView) home.findViewById(R.id.message_kqList);
		messages.performItemClick(messages.getAdapter().getView(0, null, messages), 0, 0);
		Intent open = nextStarted();
		assertEquals(RemindBox.class.getName(), open.getComponent().getClassName());

		// The store's live object, which the server changes when the reminder is read. The finally
		// resets ISCHECK to "0" so it is unread again for other tests.
		JsonObject rule = server().store().find("reminds", "ID", "1");
		try {
			ActivityController<RemindBox> controller = Robolectric.buildActivity(RemindBox.class, open).setup();
			RemindBox box = controller.get();
			ListView list = (ListView) box.findViewById(R.id.listview);
			List<JsonObject> expected = reminds("1");
			List<View> rows = rows(list, expected.size());
			for (int i = 0; i < rows.size(); i++) {
				assertEquals(Store.str(expected.get(i), "TITLE"), text(rows.get(i), R.id.title));
				assertEquals(Store.str(expected.get(i), "CREATEDATE"), text(rows.get(i), R.id.time));
				// The red dot shows exactly when ISCHECK is "0".
				assertEquals("0".equals(Store.str(expected.get(i), "ISCHECK")) ? View.VISIBLE : View.GONE,
						rows.get(i).findViewById(R.id.redpoint).getVisibility());
			}
			assertEquals(View.GONE, box.findViewById(R.id.none_text).getVisibility());
			View unread = row(list, rows, "1");
			assertEquals("规章制度", text(unread, R.id.keyword));

			click(list, rows, unread);
			Intent detail = nextStarted();
			assertEquals(ItemInfoNoticeGZZDDetail.class.getName(), detail.getComponent().getClassName());
			assertEquals(Store.str(rule, "PID"), detail.getStringExtra("infoId"));
			// Opening the reminder marks it read on the server, possibly after the Intent starts.
			assertTrue(waitFor(() -> "1".equals(Store.str(rule, "ISCHECK"))));

			// the notice by its id, from the server
			ItemInfoNoticeGZZDDetail notice = start(ItemInfoNoticeGZZDDetail.class, detail);
			JsonObject n = server().store().find("notices", "ID", Store.str(rule, "PID"));
			View screen = notice.getWindow().getDecorView();
			assertTrue(waitFor(() -> text(screen, R.id.info_notice_detail_timegzzd).length() > 0));
			assertEquals(Store.str(n, "TITLE"), text(screen, R.id.info_notice_detail_titlegzzd));
			assertEquals(Store.str(n, "CREATEDATE"), text(screen, R.id.info_notice_detail_timegzzd));
			assertEquals(Html.fromHtml(Store.str(n, "CONTENT")).toString(), text(screen, R.id.info_notice_detail_contentgzzd));

			// back in the inbox the reminder has lost its unread mark
			controller.pause().resume();
			assertTrue(waitFor(() -> row(list, rows(list, expected.size()), "1").findViewById(R.id.redpoint).getVisibility() == View.GONE));

			box.findViewById(R.id.back).performClick();
			Intent back = nextStarted();
			assertEquals(MainFaceActivity.class.getName(), back.getComponent().getClassName());
			assertEquals("1", back.getStringExtra("flag"));
			assertTrue(box.isFinishing());
		} finally {
			rule.addProperty("ISCHECK", "0");
		}
	}

	@Test
	public void aNoticeOpenedByAnUnknownIdSaysItCouldNotBeRead() {
		start(ItemInfoNoticeTZGGDetail.class, new Intent().putExtra("infoId", "none"));
		assertTrue(waitFor(() -> "读取数据失败！".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void eachTypeOfReminderOpensItsScreenWithItsIdAndAnEmptyInboxSaysSo() {
		// zhaoliu starts with no reminders. The rows inserted below with SENDID "4" must be his,
		// so his user id must be "4".
		signedInAs("zhaoliu");
		ActivityController<RemindBox> controller = Robolectric.buildActivity(RemindBox.class, new Intent()).setup();
		RemindBox box = controller.get();
		assertTrue(waitFor(() -> box.findViewById(R.id.none_text).getVisibility() == View.VISIBLE));

		// Index type-1 gives the screen that reminder TYPE opens and the extra that carries its
		// PID. With a null key, no id is checked.
		Object[][] screens = { { ItemWDRW.class, null }, { LineList.class, null },
				{ ItemOverTimeDetail.class, "OverTimeId" }, { ItemDaysOffDetail.class, "DaysOffId" },
				{ ItemWorkOffDetail.class, "WorkOffId" }, { ItemWorkOutDetail.class, "WorkOutId" },
				{ ItemTravelDetail.class, "TravelId" }, { ItemInfoNoticeTZGGDetail.class, "infoId" },
				{ ItemInfoNoticeGZZDDetail.class, "infoId" }, { ItemInfoNoticeZYGXDetail.class, "infoId" },
				{ InformationDetial.class, "collectId" }, { ItemVisitListDetil.class, "visitId" },
				{ ItemCustomer.class, null }, { WorkPlanDetail.class, "planId" }, { ItemJBSQDetail.class, "jbsqId" },
				{ ItemQJSQDetail.class, "qjsqId" }, { ItemTXSQDetail.class, "txsqId" }, { ItemWCSQDetail.class, "wcsqId" },
				{ ItemCCSQDetail.class, "ccsqId" }, { InfoDetail.class, "collectId" } };
		List<JsonObject> mine = new ArrayList<JsonObject>();
		try {
			for (int type = 1; type <= screens.length; type++) {
				JsonObject r = new JsonObject();
				r.addProperty("SENDID", "4");
				r.addProperty("TYPE", String.valueOf(type));
				r.addProperty("PID", "p" + type);
				r.addProperty("TITLE", "t" + type);
				r.addProperty("CONTENT", "c" + type);
				// The minutes equal the type, so every date differs: type 7 gives "2024-07-01
				// 10:07:00". ISCHECK "1" keeps them all read.
				r.addProperty("CREATEDATE", String.format("2024-07-01 10:%02d:00", type));
				r.addProperty("ISCHECK", "1");
				mine.add(server().store().insert("reminds", r));
			}
			// The reminders were inserted after the box loaded, so it is reloaded.
			controller.pause().resume();
			ListView list = (ListView) box.findViewById(R.id.listview);
			List<View> rows = rows(list, screens.length);
			assertEquals(View.GONE, box.findViewById(R.id.none_text).getVisibility());
			for (int type = 1; type <= screens.length; type++) {
				click(list, rows, row(list, rows, Store.str(mine.get(type - 1), "ID")));
				Intent next = nextStarted();
				assertEquals("TYPE " + type, ((Class<?>) screens[type - 1][0]).getName(), next.getComponent().getClassName());
				String key = (String) screens[type - 1][1];
				if (key != null) {
					assertEquals("TYPE " + type, "p" + type, next.getStringExtra(key));
				}
			}
		} finally {
			// The inserted reminders are removed even on failure, leaving zhaoliu's inbox empty
			// again.
			server().store().table("reminds").removeAll(mine);
		}
	}
}
