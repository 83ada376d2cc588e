/*
 * Shows one notice's title, time and HTML content, taken either from intent extras or from a
 * detail request. When no "infoId" extra is injected, loadData reads "title", "time" and "context"
 * from the intent. Otherwise it checks the network, sends a GET with that ID and fills the views
 * in the NetTask callback. In both paths the content is rendered with Html.fromHtml and a
 * URLImageGetter bound to the content view, so images referenced in the HTML are loaded for that
 * view.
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
 * @ClassName ItemInfoNoticeGZZDDetail
 * @description 通知公告详细信息
 */
public class ItemInfoNoticeGZZDDetail extends BaseActivity {
	/**
	 * Null when the starting intent has no "infoId". The list screen here sets only title, time
	 * and context, so taps from it take the extras branch.
	 */
	@InjectExtra(name = "infoId")
	String infoId;
	@InjectView(id = R.id.info_notice_detail_titlegzzd)
	TextView info_notice_detail_titlegzzd;
	@InjectView(id = R.id.info_notice_detail_timegzzd)
	TextView info_notice_detail_timegzzd;
	@InjectView(id = R.id.info_notice_detail_contentgzzd)
	TextView info_notice_detail_contentgzzd;
	/**
	 * The click on this view is wired by name to toBack, which closes the screen.
	 */
	@InjectView(click = "toBack", id = R.id.base_notice_detail_back)
	View base_notice_detail_back;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_info_notice_gzzd_details);
		loadData();
	}

	public void toBack() {
		finish();
	}

	@SuppressWarnings("deprecation")
	private void loadData() {
		if (infoId == null) {
			// getExtras gives null for an intent without extras, so this branch expects the
			// starter to have put the three keys.
			Bundle bundle = this.getIntent().getExtras();
			String title = bundle.getString("title");
			String time = bundle.getString("time");
			String content = bundle.getString("context");
			// The getter receives the content view so that images loaded later can be attached to
			// it.
			ImageGetter imgGetter = new URLImageGetter(this, info_notice_detail_contentgzzd);
			Spanned htmlSpan = Html.fromHtml(content, imgGetter, null);
			info_notice_detail_titlegzzd.setText(title);
			info_notice_detail_timegzzd.setText(time);
			info_notice_detail_contentgzzd.setText(htmlSpan);
		} else {
			// With no network only a long toast appears, and the views keep their layout defaults.
			if (!AppUtils.checkNetWorkStatus(this)) {
				dialoger.showToastLong(this, this.getResources().getString(R.string.app_network_bad));
			} else {
				DhNet net = new DhNet(AppUtils.getUrl("outside_info_notice_client_detail"));
				net.addParam("ID", infoId);
				NetTask task = new NetTask(this) {
					@SuppressWarnings("deprecation")
					@Override
					public void doInUI(Response response, Integer transfer) {
						try {
							// The whole response body is parsed as one JSON object. A missing
							// TITLE, CONTENT or CREATEDATE key throws JSONException.
							JSONObject json = new JSONObject(response.plain());
							// 取出json中的各个字段
							String title = json.getString("TITLE");
							info_notice_detail_titlegzzd.setText(title);
							String content = json.getString("CONTENT");
							ImageGetter imgGetter = new URLImageGetter(ItemInfoNoticeGZZDDetail.this,
									info_notice_detail_contentgzzd);
							Spanned htmlSpan = Html.fromHtml(content, imgGetter, null);
							info_notice_detail_contentgzzd.setText(htmlSpan);
							String time = json.getString("CREATEDATE");
							info_notice_detail_timegzzd.setText(time);
						} catch (Exception e) {
							// Every parse or field error lands here. Fields set before the failing
							// key stay filled: a body lacking CREATEDATE still shows its title and
							// content.
							dialoger.showToastLong(ItemInfoNoticeGZZDDetail.this, "读取数据失败！");
							e.printStackTrace();
						}
					}
				};
				// Sends the request as a GET, after which doInUI above receives the response.
				net.doGetInDialog(task); // 请求方式
			}
		}
	}
}
