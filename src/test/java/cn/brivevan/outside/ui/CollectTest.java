package cn.brivevan.outside.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.server.OutsideServer;
import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.common.ShowLocation;
import cn.brivevan.outside.ui.common.fullShowImage;
import cn.brivevan.outside.ui.informationexamine.InformationDetial;
import cn.brivevan.outside.ui.informationexamine.InformationList;
import cn.brivevan.outside.ui.newinfocollect.NewInfocollectDetail;
import cn.brivevan.outside.ui.newinfocollect.NewInfocollectListActivity;
import cn.brivevan.outside.ui.xxsj.InfoCollect;
import cn.brivevan.outside.ui.xxsj.InfoDetail;
import cn.brivevan.outside.ui.xxsj.InfoList;
import cn.brivevan.outside.util.GlobalVar;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.likebamboo.imagechooser.ui.ImageBrowseActivity;
import com.likebamboo.imagechooser.ui.ImageMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Information collection: the report, its history and detail, the supervisor's rating, public resources. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest extends AppTestBase {

	/**
	 * Table sizes at the start. Rows past these marks belong to the test.
	 */
	private int collects, reminds;

	@Before
	public void marks() {
		MediaStoreStub.install();
		collects = store().table("collects").size();
		reminds = store().table("reminds").size();
		locate(39.915, 116.404, "北京市东城区王府井大街1号");
	}

	/** Drops the reports and reminders the test made. */
	@After
	public void restore() {
		synchronized (store()) {
			List<JsonObject> c = store().table("collects"), r = store().table("reminds");
			// Drops only appended rows. Rows changed in place must be reset by the test that
			// changed them.
			c.subList(collects, c.size()).clear();
			r.subList(reminds, r.size()).clear();
		}
	}

	private static Store store() {
		return server().store();
	}

	/** Signs in, then clicks the home tile of the keyword; returns the Intent it starts. */
	private static Intent tile(String account, String keyword) {
		signedInAs(account);
		return openTile(keyword);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the item of the latest action sheet with the text. */
	private static void sheet(String item) {
		// The item must be in a dialog that is still showing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The text must match exactly, trailing spaces included. If no view matches, find returns
		// null and the click fails.
		find(d.getWindow().getDecorView(), item).performClick();
	}

	private static View find(View v, String text) {
		// Depth-first search. The first match in child order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The rows of a net list as they show, after its load. */
	private static List<View> rows(ListView list) {
		// Waits for at least one data row. An empty list would time out, so emptiness is checked
		// through its empty view instead.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
		List<View> out = new ArrayList<View>();
		// Header and footer views are left out of the returned rows.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.add(list.getAdapter().getView(i, null, list));
		return out;
	}

	private static void clickRow(ListView list, List<View> rows, int index) {
		// Converts an index into rows back to an adapter position.
		list.performItemClick(rows.get(index), index + list.getHeaderViewsCount(), 0);
	}

	private static File jpeg(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// ImageIO writes a real 320×240 JPEG on the test JVM. A second call with the same name
		// overwrites the file.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Picks images in the image chooser that the photo button's sheet opens. */
	private static void choose(InfoCollect screen, int needSize, File... images) {
		screen.findViewById(R.id.collect_photo).performClick();
		sheet("从相册选取");
		Intent chooser = nextStarted();
		assertEquals(ImageMainActivity.class.getName(), chooser.getComponent().getClassName());
		// needSize is the number of photo slots still free: 8 on an empty report, 1 after seven
		// photos.
		assertEquals(needSize, chooser.getIntExtra("needSize", 0));
		ArrayList<String> paths = new ArrayList<String>();
		for (File f : images)
			paths.add(f.getPath());
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedImages", paths));
	}

	private static InfoCollect report(String account) {
		InfoCollect screen = start(InfoCollect.class, tile(account, "collect"));
		assertEquals("信息收集", text(screen, R.id.item_info_collect_title));
		// Lets the supervisor and the location finish loading before the caller reads them.
		settle();
		return screen;
	}

	@Test
	public void aReportWithPhotosAndAFileGoesToTheSupervisorWhoIsReminded() throws Exception {
		InfoCollect screen = report("zhangsan");
		// The reporter's supervisor on record fills the recipient in advance.
		assertEquals("李四", text(screen, R.id.collect_send));
		assertEquals("北京市东城区王府井大街1号", text(screen, R.id.collect_location));

		File a = jpeg("a.jpg"), b = jpeg("b.jpg");
		choose(screen, 8, a, b);
		screen.findViewById(R.id.collect_photo).performClick();
		sheet("拍照");
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is played by copying a.jpg to the file it asked for.
		Files.copy(a.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		GridView photos = (GridView) screen.findViewById(R.id.collect_imgs);
		// Two chosen plus one taken.
		assertEquals(3, photos.getAdapter().getCount());

		// the second photo, viewed full size, is dropped
		photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
		// Position 1 is b.jpg, the second chosen image.
		Intent view = nextStarted();
		assertEquals(fullShowImage.class.getName(), view.getComponent().getClassName());
		assertEquals(b.getPath(), view.getStringExtra("imgUrl"));
		fullShowImage full = start(fullShowImage.class, view);
		assertEquals(View.VISIBLE, full.findViewById(R.id.image_delete).getVisibility());
		full.findViewById(R.id.image_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(full.isFinishing());
		shadowOf(screen).receiveResult(view, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
		// a.jpg and the camera copy are left.
		assertEquals(2, photos.getAdapter().getCount());

		File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "客户名单".getBytes(StandardCharsets.UTF_8));
		screen.findViewById(R.id.collect_file).performClick();
		Intent chooser = nextStarted();
		// The file button asks a chooser for text files.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("text/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		LinearLayout files = (LinearLayout) screen.findViewById(R.id.collect_files);
		assertEquals("notes.txt", ((TextView) files.getChildAt(0)).getText().toString());

		((TextView) screen.findViewById(R.id.collect_title)).setText("新客户线索");
		((TextView) screen.findViewById(R.id.collect_content)).setText("华远建材要扩建仓库");
		screen.findViewById(R.id.collect_submit).performClick();
		assertTrue(waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(InfoList.class.getName(), nextStarted().getComponent().getClassName());

		// The first row past the mark is the report just submitted.
		JsonObject row = store().table("collects").get(collects);
		assertEquals("新客户线索", Store.str(row, "TITLE"));
		assertEquals("华远建材要扩建仓库", Store.str(row, "CONTENT"));
		assertEquals("北京市东城区王府井大街1号", Store.str(row, "LOCATION"));
		assertEquals(39.915, Double.parseDouble(Store.str(row, "LATITUDE")), 1e-9);
		assertEquals("2", Store.str(row, "SENDID"));
		assertEquals("1", Store.str(row, "CREATEUSER"));
		// STATUS "0" is the unrated state, labelled "暂未评定" in the history.
		assertEquals("0", Store.str(row, "STATUS"));
		JsonArray sent = row.getAsJsonArray("photos");
		assertEquals(2, sent.size());
		// b.jpg was dropped, so the first uploaded photo holds a.jpg's bytes, in order.
		assertArrayEquals(Files.readAllBytes(a.toPath()), store().file(Store.str(sent.get(0).getAsJsonObject(), "URL")));
		String file = Store.str(row.getAsJsonArray("files").get(0).getAsJsonObject(), "URL");
		// The stored name carries a prefix before an underscore. The detail screen shows only the
		// part after it, so "upload/9_现场记录.txt" shows as "现场记录.txt".
		assertTrue(file.endsWith("_notes.txt"));
		assertEquals("客户名单", new String(store().file(file), StandardCharsets.UTF_8));
		JsonObject remind = store().table("reminds").get(reminds);
		assertEquals("2", Store.str(remind, "SENDID"));
		// TYPE 11 reminds the recipient of a new report. PID links the reminder to the report's
		// ID.
		assertEquals("11", Store.str(remind, "TYPE"));
		assertEquals(Store.str(row, "ID"), Store.str(remind, "PID"));
	}

	@Test
	public void aFileThatNamesNoPathAddsNoRowAndTheNextFileStillGoesWithTheReport() throws Exception {
		InfoCollect screen = report("zhangsan");
		screen.findViewById(R.id.collect_file).performClick();
		// A content URI with no file path adds no row and only shows the failure toast.
		shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
		assertEquals("选择文件失败", ShadowToast.getTextOfLatestToast());
		File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "客户名单".getBytes(StandardCharsets.UTF_8));
		screen.findViewById(R.id.collect_file).performClick();
		shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		// Only the readable file was added.
		assertEquals(1, ((LinearLayout) screen.findViewById(R.id.collect_files)).getChildCount());

		((TextView) screen.findViewById(R.id.collect_title)).setText("新客户线索");
		screen.findViewById(R.id.collect_submit).performClick();
		assertTrue(waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, store().table("collects").get(collects).getAsJsonArray("files").size());
	}

	@Test
	public void thePositionShowsOnTheMapAndRefreshesOnRequest() {
		InfoCollect screen = report("zhangsan");
		screen.findViewById(R.id.collect_location).performClick();
		Intent map = nextStarted();
		assertEquals(ShowLocation.class.getName(), map.getComponent().getClassName());
		ShowLocation shown = start(ShowLocation.class, map);
		MapView view = (MapView) shown.findViewById(R.id.mapview);
		Marker marker = (Marker) view.getMap().getOverlays().get(0);
		assertEquals(39.915, marker.getPosition().latitude, 1e-9);
		assertEquals(116.404, marker.getPosition().longitude, 1e-9);

		// The refresh button re-reads the location.
		locate(39.9, 116.48, "北京市朝阳区建国路88号");
		screen.findViewById(R.id.agintv).performClick();
		assertEquals("定位地址刷新成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> "北京市朝阳区建国路88号".equals(text(screen, R.id.collect_location))));
	}

	@Test
	public void aReportNeedsATitleARecipientAndAtMostEightPhotos() throws Exception {
		InfoCollect screen = report("zhangsan");
		// An empty title is checked first.
		screen.findViewById(R.id.collect_submit).performClick();
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());

		File a = jpeg("a.jpg");
		// Seven slots are taken, leaving needSize 1 for the next pick and 8 photos in all.
		choose(screen, 8, a, a, a, a, a, a, a);
		choose(screen, 1, a);
		// Clears earlier dialogs, so a null proves that the full report opens no sheet.
		ShadowDialog.reset();
		screen.findViewById(R.id.collect_photo).performClick();
		assertEquals("你最多可上传8张照片", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// chenqi has no supervisor on record: the recipient stays unchosen
		InfoCollect none = report("chenqi");
		// Without a supervisor on record, the recipient shows its placeholder.
		assertEquals("请选择对象", text(none, R.id.collect_send));
		((TextView) none.findViewById(R.id.collect_title)).setText("标题");
		none.findViewById(R.id.collect_submit).performClick();
		assertEquals("抄送人不能为空", ShadowToast.getTextOfLatestToast());
		// Lets any request reach the store before checking that no report was added.
		settle();
		assertEquals(collects, store().table("collects").size());
	}

	private static JsonObject row(String id) {
		return store().find("collects", "ID", id);
	}

	private static InfoList history(String account) {
		InfoCollect screen = report(account);
		screen.findViewById(R.id.collect_history).performClick();
		return start(InfoList.class, nextStarted());
	}

	/** Title → value label of each row of a history. */
	private static Map<String, String> labels(InfoList history) {
		Map<String, String> out = new HashMap<String, String>();
		for (View v : rows((ListView) history.findViewById(R.id.info_listview)))
			out.put(((TextView) v.findViewById(R.id.collect_title)).getText().toString(),
					((TextView) v.findViewById(R.id.collect_values)).getText().toString());
		return out;
	}

	@Test
	public void theHistoryLabelsEachRatingAndOpensTheDetailWithItsPhotosAndFiles() {
		// Indexed by STATUS. Two labels end in a space as the history shows them; the supervisor's
		// list shows "一般价值" without it.
		String[] label = { "暂未评定", "暂无价值 ", "价值较小", "一般价值 ", "价值较高" };
		// Status 3 is covered by seeded report 1. CREATEDATE is 2024-10-0(status+1), so status 4
		// gets 2024-10-05, the newest. Only that report has a photo.
		for (int status : new int[] { 0, 1, 2, 4 })
			store().insert("collects", OutsideServer.obj("TITLE", "评定" + status, "CONTENT", "内容" + status,
					"LOCATION", "位置" + status, "SENDID", "2", "SENDNAME", "李四", "CREATEUSER", "1", "CREATEUSERNAME", "张三",
					"CREATEDATE", "2024-10-0" + (status + 1) + " 08:00:00", "STATUS", String.valueOf(status),
					"photos", status == 4 ? new Gson().fromJson("[{URL:'upload/p4.jpg'}]", JsonArray.class) : new JsonArray(),
					"files", new Gson().fromJson("[{URL:'upload/9_现场记录.txt'}]", JsonArray.class)));
		InfoList history = history("zhangsan");
		Map<String, String> shown = labels(history);
		for (int status : new int[] { 0, 1, 2, 4 })
			assertEquals(label[status], shown.get("评定" + status));
		assertEquals(label[3], shown.get(Store.str(row("1"), "TITLE")));
		assertEquals(View.GONE, history.findViewById(R.id.none_text).getVisibility());

		ListView list = (ListView) history.findViewById(R.id.info_listview);
		// Rows are newest first, so row 0 is the status 4 report.
		clickRow(list, rows(list), 0); // the newest: 评定4
		Intent open = nextStarted();
		assertEquals(InfoDetail.class.getName(), open.getComponent().getClassName());
		InfoDetail detail = start(InfoDetail.class, open);
		assertTrue(waitFor(() -> "评定4".equals(text(detail, R.id.collect_title))));
		assertEquals("内容4", text(detail, R.id.collect_content));
		assertEquals("位置4", text(detail, R.id.collect_location));
		assertEquals("李四", text(detail, R.id.copyname));
		assertEquals("价值较高", text(detail, R.id.values));
		assertEquals("现场记录.txt", ((TextView) ((LinearLayout) detail.findViewById(R.id.files_layout)).getChildAt(0)).getText().toString());
		GridView photos = (GridView) detail.findViewById(R.id.collect_detail_imgs);
		assertEquals(1, photos.getAdapter().getCount());
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		Intent browse = nextStarted();
		assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
		// Photo URLs are prefixed with the image host.
		assertEquals(Arrays.asList(GlobalVar.HOST_IMAGE + "upload/p4.jpg"), browse.getStringArrayListExtra("extra_images"));
		assertEquals(0, browse.getIntExtra("extra_index", -1));
	}

	@Test
	public void anEmptyHistoryShowsItsEmptyViewAndAnUnknownReportIsNotRead() {
		InfoList history = history("chenqi");
		assertTrue(waitFor(() -> history.findViewById(R.id.none_text).getVisibility() == View.VISIBLE));
		// No report has this ID.
		InfoDetail detail = start(InfoDetail.class, new Intent().putExtra("collectId", "999999"));
		assertTrue(waitFor(() -> "读取数据失败！".equals(ShadowToast.getTextOfLatestToast())));
		// A failed read leaves the detail empty.
		assertEquals("", text(detail, R.id.collect_title));
	}

	@Test
	public void theSupervisorRatesAReportAndTheReportersHistoryShowsTheRating() {
		// restore() only drops appended rows, so report 2's rating is undone in finally, even when
		// an assertion fails.
		try {
			// Kept as a controller so that pause and resume can reload the list later.
			ActivityController<InformationList> c = Robolectric.buildActivity(InformationList.class,
					tile("lisi", "collectApprove")).setup();
			ListView list = (ListView) c.get().findViewById(R.id.informationexarmines_data);
			List<View> rows = rows(list);
			assertEquals(2, rows.size());
			assertEquals("竞品降价", ((TextView) rows.get(0).findViewById(R.id.informationexamines_title)).getText().toString());
			assertEquals("赵六", ((TextView) rows.get(0).findViewById(R.id.informationexamines_send)).getText().toString());
			assertEquals("暂未评定", ((TextView) rows.get(0).findViewById(R.id.informationexamines_status)).getText().toString());
			assertEquals("一般价值", ((TextView) rows.get(1).findViewById(R.id.informationexamines_status)).getText().toString());

			clickRow(list, rows, 0);
			Intent open = nextStarted();
			assertEquals("2", open.getStringExtra("collectId"));
			InformationDetial detail = start(InformationDetial.class, open);
			assertTrue(waitFor(() -> "竞品降价".equals(text(detail, R.id.informationdetail_title))));
			// Two spaces separate the sender from the date.
			assertEquals("赵六  2024-09-12 16:20:00", text(detail, R.id.informationdetail_time));
			assertEquals(View.VISIBLE, detail.findViewById(R.id.informationdetail_layout_yes).getVisibility());
			detail.findViewById(R.id.informationdetail_submit).performClick();
			// A rating must be chosen before it can be submitted.
			assertEquals("请选择信息价值", ShadowToast.getTextOfLatestToast());

			detail.findViewById(R.id.informationdetail_yes).performClick();
			sheet("价值较高");
			assertEquals("价值较高", text(detail, R.id.informationdetail_yes));
			detail.findViewById(R.id.informationdetail_submit).performClick();
			assertTrue(waitFor(() -> "提交数据成功".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(detail.isFinishing());
			// STATUS "4" is the label "价值较高".
			assertEquals("4", Store.str(row("2"), "STATUS"));
			// "2" is the rater's user ID.
			assertEquals("2", Store.str(row("2"), "UPDATEUSER"));
			JsonObject remind = store().table("reminds").get(reminds);
			// TYPE 20 reminds the reporter, user 4, that the report was rated.
			assertEquals("4", Store.str(remind, "SENDID"));
			assertEquals("20", Store.str(remind, "TYPE"));
			assertEquals("2", Store.str(remind, "PID"));

			// Resuming reloads the list with the new rating.
			c.pause().resume();
			assertTrue(waitFor(() -> "价值较高".equals(((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
					.findViewById(R.id.informationexamines_status)).getText().toString())));
			assertEquals("价值较高", labels(history("zhaoliu")).get("竞品降价"));
		} finally {
			row("2").addProperty("STATUS", "0");
			row("2").remove("UPDATEUSER");
			row("2").remove("UPDATEDATE");
		}
	}

	@Test
	public void aRatedReportOpensReadOnlyFromAReminderAndOnlyItsRecipientMayRate() {
		signIn("lisi", "123456");
		// as RemindBox opens a TYPE 11 reminder: its PID as collectId
		InformationDetial rated = start(InformationDetial.class, new Intent().putExtra("collectId", "1"));
		// An already rated report shows its rating and hides the rating controls.
		assertTrue(waitFor(() -> "一般价值".equals(text(rated, R.id.information_jiazhi_no))));
		assertEquals("2024-09-10 15:00:00", text(rated, R.id.information_times));
		assertEquals(View.GONE, rated.findViewById(R.id.informationdetail_layout_yes).getVisibility());
		assertEquals(View.GONE, rated.findViewById(R.id.informationdetail_submit).getVisibility());

		// This user is not report 2's recipient, so the server refuses the rating.
		signIn("chenqi", "123456");
		InformationDetial other = start(InformationDetial.class, new Intent().putExtra("collectId", "2"));
		assertTrue(waitFor(() -> "竞品降价".equals(text(other, R.id.informationdetail_title))));
		other.findViewById(R.id.informationdetail_yes).performClick();
		sheet("暂无价值");
		other.findViewById(R.id.informationdetail_submit).performClick();
		assertTrue(waitFor(() -> "提交数据失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("0", Store.str(row("2"), "STATUS"));
	}

	private static View listRow(ListView list, int i) {
		// Raw adapter position with no header offset, for a list whose count equals its rows.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void publicResourcesShowEachDaysNoticesAsCardsAndOpenOne() {
		NewInfocollectListActivity screen = start(NewInfocollectListActivity.class, tile("zhangsan", "newcollect"));
		ListView list = (ListView) screen.findViewById(R.id.new_infocollect_listview);
		// One row per day. A day with several notices shows one as its head and lists the rest
		// below it.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		View day = listRow(list, 0), single = listRow(list, 1);
		assertEquals("2024版产品手册", ((TextView) day.findViewById(R.id.two_textview_title1)).getText().toString());
		LinearLayout more = (LinearLayout) day.findViewById(R.id.threeLinear);
		assertEquals(2, more.getChildCount());
		assertEquals("考勤管理制度", ((TextView) more.getChildAt(0).findViewById(R.id.three_textview_title2)).getText().toString());
		assertEquals("客户拜访话术", ((TextView) single.findViewById(R.id.one_textview_titles)).getText().toString());
		assertEquals("2024-09-20 14:00:00", ((TextView) single.findViewById(R.id.one_textview_dates)).getText().toString());
		assertEquals("资源分享", ((TextView) single.findViewById(R.id.one_textview_types)).getText().toString());

		more.getChildAt(1).performClick();
		// Each card passes its notice ID as "ids": the second extra notice is 1, the single notice
		// is 4, the day's head is 3.
		assertEquals(1, nextStarted().getIntExtra("ids", 0));
		single.performClick();
		assertEquals(4, nextStarted().getIntExtra("ids", 0));
		day.performClick();
		Intent open = nextStarted();
		assertEquals(NewInfocollectDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("ids", 0));
		NewInfocollectDetail detail = start(NewInfocollectDetail.class, open);
		ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.webview));
		assertTrue(waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
		// The image host is the base URL, so relative image paths in the content resolve against
		// it.
		assertEquals(GlobalVar.HOST_IMAGE, web.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(web.getLastLoadDataWithBaseURL().data.startsWith("<h3>2024版产品手册</h3>"));
		// The page is the title in h3 followed by the notice's CONTENT unchanged.
		assertTrue(web.getLastLoadDataWithBaseURL().data.endsWith(Store.str(store().find("notices", "ID", "3"), "CONTENT")));
	}

	@Test
	public void offlineTheResourcesShowTheErrorViewAndTheRetryLoadsThem() {
		Intent open = tile("zhangsan", "newcollect");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the same network can be put back for the retry.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		NewInfocollectListActivity screen = start(NewInfocollectListActivity.class, open);
		// Without a network the list is not requested at all. The error view replaces it.
		assertEquals(screen.getString(R.string.app_network_bad), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.errornewinfo).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.new_infocollect_listview).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		screen.findViewById(R.id.error_buttonnewinfo).performClick();
		ListView list = (ListView) screen.findViewById(R.id.new_infocollect_listview);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals(View.GONE, screen.findViewById(R.id.errornewinfo).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
