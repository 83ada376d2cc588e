package cn.brivevan.outside.ui.newinfocollect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.GlobalVar;
import cn.brivevan.outside.util.StringUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * 公用资源详情: the notice of the int extra "ids", title, date and HTML content in a WebView.
 * Relative image paths in the content resolve against the image host.
 */
public class NewInfocollectDetail extends BaseActivity {

	@InjectView(id = R.id.new_collect_detail_back, click = "toBack")
	View backBtn;
	@InjectView(id = R.id.webview)
	WebView webview;

	@Inject
	IDialog dialoger;

	private int noticeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newinfo_collect_detail);
		// The list adapter puts an Integer (a boxed ID) or an int; both read back as int.
		noticeId = getIntent().getIntExtra("ids", 0);
		loadData();
	}

	private void loadData() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
			return;
		}
		DhNet net = new DhNet(AppUtils.getUrl("outside_info_notice_client_detail"));
		// Without the "ids" extra this requests ID 0.
		net.addParam("ID", noticeId);
		NetTask task = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// A bad reply or a missing TITLE, CREATEDATE or CONTENT key throws here; the
					// toast shows and the WebView stays blank.
					JSONObject json = new JSONObject(response.plain());
					// Only the title and date are escaped; CONTENT goes in unescaped so its own
					// markup renders.
					String html = "<h3>" + TextUtils.htmlEncode(StringUtils.nullToString(json.getString("TITLE")))
							+ "</h3><p style=\"color:#888888\">"
							+ TextUtils.htmlEncode(StringUtils.nullToString(json.getString("CREATEDATE")))
							+ "</p>" + StringUtils.nullToString(json.getString("CONTENT"));
					webview.loadDataWithBaseURL(GlobalVar.HOST_IMAGE, html, "text/html", "UTF-8", null);
				} catch (Exception e) {
					dialoger.showToastLong(NewInfocollectDetail.this, "读取数据失败！");
					e.printStackTrace();
				}
			}
		};
		net.doGetInDialog(task);
	}

	public void toBack() {
		finish();
	}
}
