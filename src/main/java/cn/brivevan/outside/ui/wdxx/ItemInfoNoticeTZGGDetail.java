/*
 * Displays a single notice for the TZGG list: title, time and content rendered from HTML. If
 * "infoId" is not injected, loadData takes "title", "time" and "content" from the intent extras.
 * Otherwise it first checks connectivity, then requests the detail by ID and fills the three views
 * from the JSON reply inside the NetTask callback. URLImageGetter, bound to the content view,
 * supplies the images for img tags in both paths.
 */
package cn.brivevan.outside.ui.wdxx;

import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.wdxx.common.URLImageGetter;
import cn.brivevan.outside.util.AppUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * 
 * @ClassName ItemInfoNoticeTZGGDetail
 * @description 通知公告详细信息
 */
public class ItemInfoNoticeTZGGDetail extends BaseActivity {
	/**
	 * Stays null unless the starting intent carries "infoId". ItemInfoNoticeTZGG sends only title,
	 * time and content.
	 */
	@InjectExtra(name = "infoId")
	String infoId;
	@InjectView(id = R.id.info_notice_detail_title)
	TextView info_notice_detail_title;
	@InjectView(id = R.id.info_notice_detail_time)
	TextView info_notice_detail_time;
	@InjectView(id = R.id.info_notice_detail_content)
	TextView info_notice_detail_content;
	/**
	 * Clicking this view calls toBack by name.
	 */
	@InjectView(click = "toBack", id = R.id.base_notice_detail_back)
	View base_notice_detail_back;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_info_notice_tzgg_detail);
		loadData();
	}

	public void toBack() {
		finish();
	}

	@SuppressWarnings("deprecation")
	private void loadData() {
		if (infoId == null) {
			// Assumes extras are present. The TZGG list always supplies all three keys.
			Bundle bundle = this.getIntent().getExtras();
			String title = bundle.getString("title");
			String time = bundle.getString("time");
			// Reads "content", the key ItemInfoNoticeTZGG writes.
			String content = bundle.getString("content");
			ImageGetter imgGetter = new URLImageGetter(this, info_notice_detail_content);
			// imgGetter 对象，为了匹配图片
			Spanned htmlSpan = Html.fromHtml(content, imgGetter, null);
			info_notice_detail_title.setText(title);
			info_notice_detail_time.setText(time);
			info_notice_detail_content.setText(htmlSpan);
		} else {
			if (!AppUtils.checkNetWorkStatus(this)) {
				// Offline, the screen only shows a long toast and sends no request.
				dialoger.showToastLong(this, this.getResources().getString(R.string.app_network_bad));
			} else {
				DhNet net = new DhNet(AppUtils.getUrl("outside_info_notice_client_detail"));
				net.addParam("ID", infoId);
				NetTask task = new NetTask(this) {
					@SuppressWarnings("deprecation")
					@Override
					public void doInUI(Response response, Integer transfer) {
						try {
							// The reply must be a single JSON object with TITLE, CONTENT and
							// CREATEDATE. getString throws on any missing key.
							JSONObject json = new JSONObject(response.plain());
							// 取出json中的各个字段
							String title = json.getString("TITLE");
							info_notice_detail_title.setText(title);

							String content = json.getString("CONTENT");
							ImageGetter imgGetter = new URLImageGetter(ItemInfoNoticeTZGGDetail.this,
									info_notice_detail_content);
							Spanned htmlSpan = Html.fromHtml(content, imgGetter, null);
							info_notice_detail_content.setText(htmlSpan);

							String time = json.getString("CREATEDATE");
							info_notice_detail_time.setText(time);

						} catch (Exception e) {
							// On failure the views set before the failing key keep their values.
							// For example, a missing CONTENT leaves the title shown but no content
							// or time.
							dialoger.showToastLong(ItemInfoNoticeTZGGDetail.this, "读取数据失败！");
							e.printStackTrace();
						}
					}
				};
				// Issues the GET, whose response is then handled in doInUI.
				net.doGetInDialog(task); // 请求方式
			}
		}

	}
}
