package cn.brivevan.outside.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.server.Store;
import cn.brivevan.outside.ui.common.fullShowImage;
import cn.brivevan.outside.ui.photo.Camera;
import cn.brivevan.outside.ui.wdrw.ItemWDRW;
import cn.brivevan.outside.ui.wdrw.ItemWDRWDetail;
import cn.brivevan.outside.ui.wdrw.ItemWDRWEdit;
import cn.brivevan.outside.view.RefreshListView;

import com.google.gson.JsonObject;
import com.likebamboo.imagechooser.ui.ImageBrowseActivity;
import com.likebamboo.imagechooser.ui.ImageMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.duohuo.dhroid.adapter.NetJSONAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Tasks: the three tabs, executing and closing a task, its photos, the completed task's detail. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest extends AppTestBase {

	/**
	 * Static so the static helpers can reach it; it is installed again before each test.
	 */
	private static MediaStoreStub media;

	private final List<JsonObject> tasks = new ArrayList<JsonObject>(), photos = new ArrayList<JsonObject>();

	@Before
	public void signedIn() {
		media = MediaStoreStub.install();
		// Deep copies, because the server edits task objects in place (the tests read STATUS back
		// from the same object), so keeping the references would keep the edits.
		for (JsonObject t : store().table("tasks"))
			tasks.add(t.deepCopy());
		photos.addAll(store().table("photos"));
		signedInAs("zhangsan");
	}

	@After
	public void restoreStore() {
		// Clearing and refilling also brings back a task a test removed, in its first position.
		store().table("tasks").clear();
		store().table("tasks").addAll(tasks);
		// Photo rows are only ever added by these tests, so keeping the originals drops the
		// uploads and no copy is needed.
		store().table("photos").retainAll(photos);
	}

	private static Store store() {
		return server().store();
	}

	/** Taps the task tile of the home and opens the screen it starts. */
	private static ItemWDRW openTasks() {
		String name = Store.str(store().find("modules", "KEYWORD", "task"), "NAME");
		Intent next = openTile("task");
		assertEquals(ItemWDRW.class.getName(), next.getComponent().getClassName());
		assertEquals(name, next.getStringExtra("title"));
		ItemWDRW screen = start(ItemWDRW.class, next);
		settle();
		assertEquals(name, ((TextView) screen.findViewById(R.id.item_task_title)).getText().toString());
		return screen;
	}

	/** Taps the tab (0 not executed, 1 in progress, 2 completed) and returns its list once loaded. */
	private static RefreshListView tab(ItemWDRW screen, int index) {
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3 };
		int[] lists = { R.id.wdrwno_listview, R.id.wdrwdo_listview, R.id.wdrwyes_listview };
		screen.findViewById(tabs[index]).performClick();
		settle();
		assertEquals(index, ((ViewPager) screen.findViewById(R.id.viewpage)).getCurrentItem());
		RefreshListView list = page(screen, lists[index]);
		// Rows arrive asynchronously, so reading them before the adapter stops loading could see
		// an empty or stale list.
		assertTrue(waitFor(() -> !list.getNetAdapter().isLoading()));
		return list;
	}

	/**
	 * The view with the id in the tab pages the pager holds (each page is a child activity's window,
	 * which the screen's own findViewById does not enter); null when none holds it.
	 */
	private static <T extends View> T page(ItemWDRW screen, int id) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpage);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager child is the window of a child activity, so the search has to go into
			// each one.
			T view = pager.getChildAt(i).findViewById(id);
			if (view != null)
				return view;
		}
		return null;
	}

	/** The task titles the list shows. */
	private static List<String> shown(ListView list) {
		NetJSONAdapter rows = (NetJSONAdapter) ((RefreshListView) list).getNetAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			out.add(((TextView) rows.getView(i, null, list).findViewById(R.id.task_title)).getText().toString());
		return out;
	}

	/** Taps the row showing the title and returns the Intent it sends. */
	private static Intent tapRow(ListView list, String title) {
		// The title must be on show; otherwise the index is -1 and no row matches.
		int i = shown(list).indexOf(title);
		View row = ((NetJSONAdapter) ((RefreshListView) list).getNetAdapter()).getView(i, null, list);
		// The ListView position counts the list's header views, while the adapter index and id do
		// not.
		list.performItemClick(row, i + list.getHeaderViewsCount(), i);
		return nextStarted();
	}

	private static String title(String id) {
		return Store.str(store().find("tasks", "ID", id), "TASKTITLE");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the status picker from the edit screen, taps the status and hands the choice back. */
	private static void pickStatus(ItemWDRWEdit edit, String status) {
		edit.findViewById(R.id.collect_send).performClick();
		Intent pick = nextStarted();
		assertEquals(CommonSelectActivity.class.getName(), pick.getComponent().getClassName());
		CommonSelectActivity select = start(CommonSelectActivity.class, pick);
		ListView options = (ListView) select.findViewById(R.id.workattence_place_lv);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < options.getAdapter().getCount(); i++)
			labels.add(((TextView) options.getAdapter().getView(i, null, options).findViewById(R.id.placename)).getText().toString());
		// The picker offers exactly these two statuses, in this order.
		assertEquals(Arrays.asList("已执行", "已完成"), labels);
		int i = labels.indexOf(status);
		options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
		assertTrue(select.isFinishing());
		// Robolectric does not pass a finished activity's result back by itself, so it is handed
		// to the edit screen here.
		shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(status, text(edit, R.id.collect_send));
	}

	/** A small JPEG written to the file, as a camera or the gallery holds one. */
	private static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		// The pixels are irrelevant; only a file that decodes as a JPEG is needed.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Opens the photo screen from the edit screen of the task. */
	private static Camera openCamera(String taskId) {
		ItemWDRWEdit edit = start(ItemWDRWEdit.class, new Intent().putExtra("taskId", taskId));
		edit.findViewById(R.id.btn_photo).performClick();
		Intent next = nextStarted();
		assertEquals(Camera.class.getName(), next.getComponent().getClassName());
		assertEquals(taskId, next.getStringExtra("pid"));
		assertEquals("1", next.getStringExtra("type"));
		Camera camera = start(Camera.class, next);
		settle();
		return camera;
	}

	/** Pictures in the gallery (the media store), by name. */
	private static List<File> gallery(String... names) throws Exception {
		List<File> out = new ArrayList<File>();
		for (String name : names)
			out.add(jpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), name)));
		// Replaced so the chooser's grid shows only this test's files, in the given order.
		media.images.clear();
		media.images.addAll(out);
		return out;
	}

	private static <T extends View> T find(View root, Class<T> type, String text) {
		// Text is matched as a prefix, so a label with more after it still matches; a non-null
		// text requires a TextView type.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text)))
			return type.cast(root);
		// Leaves are skipped by the ViewGroup check, which also guards the cast.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the gallery button, ticks the first images in the image chooser and hands its result back. */
	private static Intent choose(Camera camera, int count) {
		camera.findViewById(R.id.natives).performClick();
		Intent chooser = nextStarted();
		assertEquals(ImageMainActivity.class.getName(), chooser.getComponent().getClassName());
		ImageMainActivity pick = start(ImageMainActivity.class, chooser);
		// The chooser's views come from a library layout, so they are found by type and label from
		// the decor view.
		View root = pick.getWindow().getDecorView();
		GridView images = find(root, GridView.class, null);
		// Ticks the first count images in grid order.
		for (int i = 0; i < count; i++)
			images.performItemClick(images.getAdapter().getView(i, null, images), i, i);
		find(root, TextView.class, "完成").performClick();
		shadowOf(camera).receiveResult(chooser, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		return chooser;
	}

	private static int photoCount(Camera camera) {
		return ((GridView) camera.findViewById(R.id.camera_images)).getAdapter().getCount();
	}

	@Test
	public void theTaskTileOpensMyTasksInThreeTabsByStatusAndARowOpensItsScreen() {
		ItemWDRW screen = openTasks();
		RefreshListView no = tab(screen, 0);
		assertEquals(Arrays.asList(title("1")), shown(no));
		// The empty text sits beside the list in the tab page, so it is found through the list's
		// parent.
		assertEquals(View.GONE, ((View) no.getParent()).findViewById(R.id.none_text).getVisibility());
		assertEquals(Arrays.asList(title("2")), shown(tab(screen, 1)));
		RefreshListView yes = tab(screen, 2);
		assertEquals(Arrays.asList(title("3")), shown(yes));

		Intent detail = tapRow(yes, title("3"));
		assertEquals(ItemWDRWDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("taskId"));
		Intent edit = tapRow(tab(screen, 0), title("1"));
		assertEquals(ItemWDRWEdit.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("taskId"));
	}

	@Test
	public void aUserWithoutTasksSeesTheEmptyTextOnEachTab() {
		// This user has no tasks in any status.
		signIn("wangwu", "123456");
		settle();
		ItemWDRW screen = openTasks();
		for (int i = 0; i < 3; i++) {
			RefreshListView list = tab(screen, i);
			assertEquals(0, shown(list).size());
			assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.none_text).getVisibility());
		}
	}

	@Test
	public void executingAndThenClosingATaskMovesItAcrossTheTabs() {
		ItemWDRW screen = openTasks();
		ItemWDRWEdit edit = start(ItemWDRWEdit.class, tapRow(tab(screen, 0), title("1")));
		JsonObject task = store().find("tasks", "ID", "1");
		// The task's fields load asynchronously, so the test waits for them to appear.
		assertTrue(waitFor(() -> text(edit, R.id.task_linkman).equals(Store.str(task, "LINKMAN"))));
		assertEquals(Store.str(task, "LINKNUMBER"), text(edit, R.id.task_linknumber));
		assertEquals("", text(edit, R.id.task_executioncontent));

		pickStatus(edit, "已执行");
		((EditText) edit.findViewById(R.id.task_executioncontent)).setText("已到店");
		edit.findViewById(R.id.btn_submit).performClick();
		assertTrue(waitFor(edit::isFinishing));
		assertTrue(ShadowToast.showedToast("提交数据成功"));
		// Executed is stored as "1", completed as "5"; UPDATEUSER is the signed-in user's ID.
		assertEquals("1", Store.str(task, "STATUS"));
		assertEquals("已到店", Store.str(task, "EXECUTIONCONTENT"));
		assertEquals("1", Store.str(task, "UPDATEUSER"));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpage);
		// After a submit the list screen moves to the tab the task now belongs to.
		assertEquals(1, pager.getCurrentItem());
		RefreshListView doing = page(screen, R.id.wdrwdo_listview);
		assertTrue(waitFor(() -> shown(doing).contains(title("1"))));
		assertTrue(waitFor(() -> shown(page(screen, R.id.wdrwno_listview)).isEmpty()));

		ItemWDRWEdit close = start(ItemWDRWEdit.class, tapRow(doing, title("1")));
		assertTrue(waitFor(() -> text(close, R.id.task_executioncontent).equals("已到店")));
		pickStatus(close, "已完成");
		close.findViewById(R.id.btn_submit).performClick();
		assertTrue(waitFor(close::isFinishing));
		assertEquals("5", Store.str(task, "STATUS"));
		assertEquals(2, pager.getCurrentItem());
		RefreshListView done = page(screen, R.id.wdrwyes_listview);
		assertTrue(waitFor(() -> shown(done).contains(title("1"))));
		assertTrue(waitFor(() -> Arrays.asList(title("2")).equals(shown(doing))));
	}

	@Test
	public void submittingWithoutAStatusIsRefusedAndTheScreenStaysOpen() {
		ItemWDRWEdit edit = start(ItemWDRWEdit.class, new Intent().putExtra("taskId", "1"));
		settle();
		((EditText) edit.findViewById(R.id.task_executioncontent)).setText("只写了内容");
		edit.findViewById(R.id.btn_submit).performClick();
		assertTrue(waitFor(() -> "提交数据失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(edit.isFinishing());
		// A refused submit leaves the task as it was, with status "0" and no content.
		assertEquals("0", Store.str(store().find("tasks", "ID", "1"), "STATUS"));
		assertNull(Store.str(store().find("tasks", "ID", "1"), "EXECUTIONCONTENT"));
	}

	@Test
	public void photosTakenAndChosenAreUploadedForTheTaskWithTheRemarkAndPosition() throws Exception {
		// The fix is set before the screen opens, so the upload carries these coordinates.
		locate(39.9, 116.4, null);
		Camera camera = openCamera("1");
		camera.findViewById(R.id.take_photo).performClick();
		Intent capture = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// Writes to the path the capture intent asked for, as a camera app would, then reports
		// RESULT_OK with no data.
		jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		List<File> gallery = gallery("dropped.png", "kept.png");
		File dropped = gallery.get(0), kept = gallery.get(1);
		// One photo has been taken and eight may be held, so the chooser is asked for 8 - 1 = 7.
		assertEquals(7, choose(camera, 2).getIntExtra("needSize", 0));
		// 1 taken + 2 chosen = 3.
		assertEquals(3, photoCount(camera));

		GridView grid = (GridView) camera.findViewById(R.id.camera_images);
		// Position 1 is the first chosen image, since the taken photo comes first.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent view = nextStarted();
		assertEquals(fullShowImage.class.getName(), view.getComponent().getClassName());
		assertEquals(dropped.getPath(), view.getStringExtra("imgUrl"));
		fullShowImage full = start(fullShowImage.class, view);
		full.findViewById(R.id.image_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(full::isFinishing));
		// The full view's result is what removes the photo from the grid.
		shadowOf(camera).receiveResult(view, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
		assertEquals(2, photoCount(camera));

		((EditText) camera.findViewById(R.id.remark)).setText("店内陈列");
		camera.findViewById(R.id.upload).performClick();
		assertTrue(waitFor(camera::isFinishing));
		assertTrue(ShadowToast.showedToast("提交成功"));
		List<JsonObject> saved = store().where("photos", "PID", "1", "TYPE", "1");
		assertEquals(2, saved.size());
		for (JsonObject p : saved) {
			assertEquals("店内陈列", Store.str(p, "REMARK"));
			assertEquals("1", Store.str(p, "USER_ID"));
			assertEquals("张三", Store.str(p, "USER_NAME"));
			assertEquals(39.9, Double.parseDouble(Store.str(p, "LATITUDE")), 1e-9);
			assertEquals(116.4, Double.parseDouble(Store.str(p, "LONGITUDE")), 1e-9);
		}
		// The stored name keeps the original base name but ends in .jpg, e.g. kept.png becomes
		// ..._kept.jpg.
		assertTrue(Store.str(saved.get(1), "URL").endsWith("_kept.jpg"));
		// The uploaded bytes equal the chosen file's bytes.
		assertArrayEquals(Files.readAllBytes(kept.toPath()), store().file(Store.str(saved.get(1), "URL")));
	}

	@Test
	public void atMostEightPhotosAreHeldAndTheChooserIsAskedOnlyForTheSlotsLeft() throws Exception {
		Camera camera = openCamera("1");
		gallery("p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg");
		// Nothing is held yet, so all 8 slots are asked for; 3 chosen leave 8 - 3 = 5 for the next
		// call.
		assertEquals(8, choose(camera, 3).getIntExtra("needSize", 0));
		assertEquals(5, choose(camera, 5).getIntExtra("needSize", 0));
		assertEquals(8, photoCount(camera));

		camera.findViewById(R.id.take_photo).performClick();
		assertEquals("最多可上传八张图片!", ShadowToast.getTextOfLatestToast());
		// Reset so the next check cannot pass on the first button's toast.
		ShadowToast.reset();
		camera.findViewById(R.id.natives).performClick();
		assertEquals("最多可上传八张图片!", ShadowToast.getTextOfLatestToast());
		// Neither button started anything once all eight slots were full.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void anUploadForATaskTheServerNoLongerHasFailsAndThePhotosScreenStaysOpen() throws Exception {
		Camera camera = openCamera("1");
		gallery("p.jpg");
		choose(camera, 1);
		// With the task gone, the server refuses the upload.
		store().table("tasks").remove(store().find("tasks", "ID", "1"));
		camera.findViewById(R.id.upload).performClick();
		assertTrue(waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(camera.isFinishing());
		assertEquals(1, photoCount(camera));
		// A refused upload saves no photo row.
		assertEquals(0, store().where("photos", "PID", "1").size());
	}

	@Test
	public void aCompletedTaskShowsItsDetailAndPhotosWhichOpenInTheBrowser() {
		ItemWDRWDetail detail = start(ItemWDRWDetail.class, tapRow(tab(openTasks(), 2), title("3")));
		JsonObject task = store().find("tasks", "ID", "3");
		assertTrue(waitFor(() -> text(detail, R.id.task_title).equals(Store.str(task, "TASKTITLE"))));
		assertEquals(Store.str(task, "UPDATEDATE"), text(detail, R.id.task_time));
		assertEquals(Store.str(task, "CONTENT"), text(detail, R.id.task_content));
		assertEquals(Store.str(task, "LINKMAN"), text(detail, R.id.task_linkman));
		assertEquals(Store.str(task, "LINKNUMBER"), text(detail, R.id.task_linknumber));
		assertEquals(Store.str(task, "EXECUTIONCONTENT"), text(detail, R.id.task_executioncontent));

		GridView imgs = (GridView) detail.findViewById(R.id.detail_imgs);
		assertEquals(2, imgs.getAdapter().getCount());
		imgs.performItemClick(imgs.getAdapter().getView(1, null, imgs), 1, 1);
		Intent browse = nextStarted();
		assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
		List<String> urls = new ArrayList<String>();
		// The browser gets full addresses, the server base followed by each stored path, in store
		// order.
		for (JsonObject p : store().where("photos", "PID", "3", "TYPE", "1"))
			urls.add(server().url() + Store.str(p, "URL"));
		assertEquals(urls, browse.getStringArrayListExtra("extra_images"));
		// The index is the tapped position.
		assertEquals(1, browse.getIntExtra("extra_index", -1));
	}
}
