/*
 * Shows one ZYGX notice with title, time and HTML content. loadData uses the intent extras
 * "title", "time" and "content" when no "infoId" is injected. Otherwise, if the network is up, it
 * fetches the detail by ID and fills the views from the JSON reply in a NetTask callback. Content
 * in either path goes through Html.fromHtml with a URLImageGetter bound to the content view, so
 * embedded images load into it. toBack, at the end, closes the screen from the back view.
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
 * @ClassName ItemInfoNoticeZYGXDetail
 * @description 通知公告详细信息
 */
public class ItemInfoNoticeZYGXDetail extends BaseActivity {
	/**
	 * Null when "infoId" is absent. ItemInfoNoticeZYGX supplies only title, time and content.
	 */
	@InjectExtra(name = "infoId")
	String infoId;
	@InjectView(id = R.id.info_notice_detail_zxgxzygx)
	TextView info_notice_detail_zxgxzygx;
	@InjectView(id = R.id.info_notice_detail_timezygx)
	TextView info_notice_detail_timezygx;
	@InjectView(id = R.id.info_notice_detail_contentzygx)
	TextView info_notice_detail_contentzygx;
	/**
	 * This back view has its own id, separate from the other detail screens, and is bound by name
	 * to toBack.
	 */
	@InjectView(click = "toBack", id = R.id.base_notice_detail_back_zygx)
	View base_notice_detail_back_zygx;
	@Inject
	IDialog dialoger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_info_notice_detail_list);

		loadData();
	}

	@SuppressWarnings("deprecation")
	private void loadData() {
		if (infoId == null) {
			// Expects extras to exist. getExtras yields null for an intent that has none.
			Bundle bundle = this.getIntent().getExtras();
			String title = bundle.getString("title");
			String time = bundle.getString("time");
			// Reads "content", the key written by ItemInfoNoticeZYGX.
			String content = bundle.getString("content");
			ImageGetter imgGetter = new URLImageGetter(this, info_notice_detail_contentzygx);
			// imgGetter 对象，为了匹配图片
			Spanned htmlSpan = Html.fromHtml(content, imgGetter, null);
			info_notice_detail_zxgxzygx.setText(title);
			info_notice_detail_timezygx.setText(time);
			info_notice_detail_contentzygx.setText(htmlSpan);
		} else {
			if (!AppUtils.checkNetWorkStatus(this)) {
				// Without network only a long toast appears, and no request is made.
				dialoger.showToastLong(this, this.getResources().getString(R.string.app_network_bad));
			} else {
				DhNet net = new DhNet(AppUtils.getUrl("outside_info_notice_client_detail"));
				net.addParam("ID", infoId);
				NetTask task = new NetTask(this) {
					@SuppressWarnings("deprecation")
					@Override
					public void doInUI(Response response, Integer transfer) {
						try {
							// Parses the whole body as one JSON object. A missing TITLE, CONTENT
							// or CREATEDATE makes getString throw.
							JSONObject json = new JSONObject(response.plain());
							// 取出json中的各个字段
							String title = json.getString("TITLE");
							info_notice_detail_zxgxzygx.setText(title);
							String content = json.getString("CONTENT");
							ImageGetter imgGetter = new URLImageGetter(ItemInfoNoticeZYGXDetail.this,
									info_notice_detail_contentzygx);
							Spanned htmlSpan = Html.fromHtml(content, imgGetter, null);
							info_notice_detail_contentzygx.setText(htmlSpan);

							String time = json.getString("CREATEDATE");
							info_notice_detail_timezygx.setText(time);

						} catch (Exception e) {
							// On any error, views already set keep their text. A reply without
							// CREATEDATE, for instance, still shows title and content.
							dialoger.showToastLong(ItemInfoNoticeZYGXDetail.this, "读取数据失败！");
							e.printStackTrace();
						}
					}
				};
				// Sends the GET, and doInUI then receives the response.
				net.doGetInDialog(task); // 请求方式
			}
		}

	}

	/**
	 * Bound by name to the back view's click. It only finishes this activity.
	 */
	public void toBack() {
		finish();
	}
}
