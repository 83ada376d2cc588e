package cn.brivevan.outside.ui.wdxx;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.common.TabPagesActivity;
import cn.brivevan.outside.util.AppUtils;

import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 我的消息: hosts the three notice lists as pages: 规章制度 (TYPE 1), 通知公告 (TYPE 2), 资源共享
 * (TYPE 3).
 */
public class ItemWDXX extends TabPagesActivity {

	@InjectView(id = R.id.info_titles)
	TextView title;

	@InjectView(id = R.id.item_wdxx_back, click = "toBack")
	View item_wdxx_back;

	@Inject
	IDialog dialoger;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdxx);

		title.setText(getIntent().getStringExtra("title"));

		// Offline only warns; the pages are still created.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		}
		// The three label ids pair in order with the three page classes, and the order gives TYPE
		// 1, 2, 3. The arrays must keep the same length.
		initTabs(savedInstanceState, R.id.info_notice_viewpage, R.id.info_notice_cursor,
				new int[] { R.id.info_notice_text1, R.id.info_notice_text2, R.id.info_notice_text3 },
				ItemInfoNoticeGZZD.class, ItemInfoNoticeTZGG.class, ItemInfoNoticeZYGX.class);
	}

	public void toBack() {
		finish();
	}
}
