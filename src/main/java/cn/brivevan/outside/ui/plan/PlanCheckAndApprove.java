package cn.brivevan.outside.ui.plan;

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
 * 审批计划: hosts the two plan-review screens as pages: 审批计划 (PlanApprove: my employees) and
 * 计划查看 (PlanCheck: the company tree).
 */
public class PlanCheckAndApprove extends TabPagesActivity {

	@InjectView(id = R.id.plan_check_approve_title)
	TextView title;

	@InjectView(id = R.id.back, click = "toBack")
	View backBtn;

	@Inject
	IDialog dialoger;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_check_approve);

		title.setText(getIntent().getStringExtra("title"));

		// Offline only warns; the pages are still created.
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		}
		// The label ids pair in order with the page classes: text1 with PlanApprove, text2 with
		// PlanCheck. Both arrays must keep the same length.
		initTabs(savedInstanceState, R.id.viewpage, R.id.cursor, new int[] { R.id.text1, R.id.text2 },
				PlanApprove.class, PlanCheck.class);
	}

	public void toBack() {
		finish();
	}
}
