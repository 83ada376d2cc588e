package cn.brivevan.outside.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.likebamboo.imagechooser.ui.ImageBrowseActivity;
import com.likebamboo.imagechooser.ui.ImageMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Information collection: the report, its history and detail, the supervisor's rating, public resources. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest extends AppTestBase {

	private int collects, reminds;

	/** The media scanner's part for a camera Intent's file Uri: gives the file Uri back. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void marks() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		collects = store().table("collects").size();
		reminds = store().table("reminds").size();
		fix(39.915, 116.404, "北京市东城区王府井大街1号");
	}

	/** Drops the reports and reminders the test made. */
	@After
	public void restore() {
		synchronized (store()) {
			List<JsonObject> c = store().table("collects"), r = store().table("reminds");
			c.subList(collects, c.size()).clear();
			r.subList(reminds, r.size()).clear();
		}
	}

	private static Store store() {
		return server().store();
	}

	/** The GPS fix the location stand-in reads, with its address. */
	private static void fix(double latitude, double longitude, String address) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		Bundle extras = new Bundle();
		extras.putString("address", address);
		l.setExtras(extras);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Signs in, then clicks the home tile of the keyword; returns the Intent it starts. */
	private static Intent tile(String account, String keyword) {
		signIn(account, "123456");
		settle();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens the sign-in opened
		}
		GridView grid = (GridView) start(MainFaceActivity.class, new Intent().putExtra("flag", "1")).findViewById(R.id.main_items);
		assertTrue(waitFor(() -> grid.getAdapter() != null));
		String name = Store.str(store().find("modules", "KEYWORD", keyword), "NAME");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) v.findViewById(R.id.item_textview)).getText().toString())) {
				v.performClick();
				Intent next = nextStarted();
				assertEquals(name, next.getStringExtra("title"));
				return next;
			}
		}
		throw new AssertionError("no tile " + keyword);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the item of the latest action sheet with the text. */
	private static void sheet(String item) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		find(d.getWindow().getDecorView(), item).performClick();
	}

	private static View find(View v, String text) {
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
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
		List<View> out = new ArrayList<View>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			out.add(list.getAdapter().getView(i, null, list));
		return out;
	}

	private static void clickRow(ListView list, List<View> rows, int index) {
		list.performItemClick(rows.get(index), index + list.getHeaderViewsCount(), 0);
	}

	private static File jpeg(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Picks images in the image chooser that the photo button's sheet opens. */
	private static void choose(InfoCollect screen, int needSize, File... images) {
		screen.findViewById(R.id.collect_photo).performClick();
		sheet("从相册选取");
		Intent chooser = nextStarted();
		assertEquals(ImageMainActivity.class.getName(), chooser.getComponent().getClassName());
		assertEquals(needSize, chooser.getIntExtra("needSize", 0));
		ArrayList<String> paths = new ArrayList<String>();
		for (File f : images)
			paths.add(f.getPath());
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedImages", paths));
	}

	private static InfoCollect report(String account) {
		InfoCollect screen = start(InfoCollect.class, tile(account, "collect"));
		assertEquals("信息收集", text(screen, R.id.item_info_collect_title));
		settle();
		return screen;
	}

	@Test
	public void aReportWithPhotosAndAFileGoesToTheSupervisorWhoIsReminded() throws Exception {
		InfoCollect screen = report("zhangsan");
		assertEquals("李四", text(screen, R.id.collect_send));
		assertEquals("北京市东城区王府井大街1号", text(screen, R.id.collect_location));

		File a = jpeg("a.jpg"), b = jpeg("b.jpg");
		choose(screen, 8, a, b);
		screen.findViewById(R.id.collect_photo).performClick();
		sheet("拍照");
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Files.copy(a.toPath(), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		GridView photos = (GridView) screen.findViewById(R.id.collect_imgs);
		assertEquals(3, photos.getAdapter().getCount());

		// the second photo, viewed full size, is dropped
		photos.performItemClick(photos.getAdapter().getView(1, null, photos), 1, 1);
		Intent view = nextStarted();
		assertEquals(fullShowImage.class.getName(), view.getComponent().getClassName());
		assertEquals(b.getPath(), view.getStringExtra("imgUrl"));
		fullShowImage full = start(fullShowImage.class, view);
		assertEquals(View.VISIBLE, full.findViewById(R.id.image_delete).getVisibility());
		full.findViewById(R.id.image_delete).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(full.isFinishing());
		shadowOf(screen).receiveResult(view, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
		assertEquals(2, photos.getAdapter().getCount());

		File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "客户名单".getBytes(StandardCharsets.UTF_8));
		screen.findViewById(R.id.collect_file).performClick();
		Intent chooser = nextStarted();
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

		JsonObject row = store().table("collects").get(collects);
		assertEquals("新客户线索", Store.str(row, "TITLE"));
		assertEquals("华远建材要扩建仓库", Store.str(row, "CONTENT"));
		assertEquals("北京市东城区王府井大街1号", Store.str(row, "LOCATION"));
		assertEquals(39.915, Double.parseDouble(Store.str(row, "LATITUDE")), 1e-9);
		assertEquals("2", Store.str(row, "SENDID"));
		assertEquals("1", Store.str(row, "CREATEUSER"));
		assertEquals("0", Store.str(row, "STATUS"));
		JsonArray sent = row.getAsJsonArray("photos");
		assertEquals(2, sent.size());
		assertArrayEquals(Files.readAllBytes(a.toPath()), store().file(Store.str(sent.get(0).getAsJsonObject(), "URL")));
		String file = Store.str(row.getAsJsonArray("files").get(0).getAsJsonObject(), "URL");
		assertTrue(file.endsWith("_notes.txt"));
		assertEquals("客户名单", new String(store().file(file), StandardCharsets.UTF_8));
		JsonObject remind = store().table("reminds").get(reminds);
		assertEquals("2", Store.str(remind, "SENDID"));
		assertEquals("11", Store.str(remind, "TYPE"));
		assertEquals(Store.str(row, "ID"), Store.str(remind, "PID"));
	}

	@Test
	public void thePositionShowsOnTheMapAndRefreshesOnRequest() {
		InfoCollect screen = report("zhangsan");
		screen.findViewById(R.id.collect_location).performClick();
		Intent map = nextStarted();
		assertEquals(ShowLocation.class.getName(), map.getComponent().getClassName());
		ShowLocation shown = start(ShowLocation.class, map);
		com.baidu.mapapi.map.MapView view = (com.baidu.mapapi.map.MapView) shown.findViewById(R.id.mapview);
		Marker marker = (Marker) view.getMap().getOverlays().get(0);
		assertEquals(39.915, marker.getPosition().latitude, 1e-9);
		assertEquals(116.404, marker.getPosition().longitude, 1e-9);

		fix(39.9, 116.48, "北京市朝阳区建国路88号");
		screen.findViewById(R.id.agintv).performClick();
		assertEquals("定位地址刷新成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(waitFor(() -> "北京市朝阳区建国路88号".equals(text(screen, R.id.collect_location))));
	}

	@Test
	public void aReportNeedsATitleARecipientAndAtMostEightPhotos() throws Exception {
		InfoCollect screen = report("zhangsan");
		screen.findViewById(R.id.collect_submit).performClick();
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());

		File a = jpeg("a.jpg");
		choose(screen, 8, a, a, a, a, a, a, a);
		choose(screen, 1, a);
		ShadowDialog.reset();
		screen.findViewById(R.id.collect_photo).performClick();
		assertEquals("你最多可上传8张照片", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// chenqi has no supervisor on record: the recipient stays unchosen
		InfoCollect none = report("chenqi");
		assertEquals("请选择对象", text(none, R.id.collect_send));
		((TextView) none.findViewById(R.id.collect_title)).setText("标题");
		none.findViewById(R.id.collect_submit).performClick();
		assertEquals("抄送人不能为空", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(collects, store().table("collects").size());
	}
}
