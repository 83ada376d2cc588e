/*
 * Fills six text views from the launching intent's string extras qymc, lxr, sjhm, bgdh, cyyx and
 * xxdz, fetching nothing, and closes on the back view.
 */
package cn.brivevan.outside.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class ItemCustomerDetail extends BaseActivity {
    @InjectView(id = R.id.detail_qymc)
    TextView detail_qymc;
    @InjectView(id = R.id.detail_lxr)
    TextView detail_lxr;
    @InjectView(id = R.id.detail_sjhm)
    TextView detail_sjhm;
    @InjectView(id = R.id.detail_bgdh)
    TextView detail_bgdh;
    @InjectView(id = R.id.detail_cyyx)
    TextView detail_cyyx;
    @InjectView(id = R.id.detail_xxdz)
    TextView detail_xxdz;
    @Inject
    IDialog dialoger;
    @InjectView(click = "toBack", id = R.id.item_wdkhxq_back)
    View item_wdkhxq_back;
    @InjectExtra(name = "visitId")
    String visitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_wdkh_detail);
        loadData();
    }

    public void toBack() {
        finish();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        Intent i = getIntent();
        // The bundle must exist: a null from getExtras makes the first getString throw. A single
        // missing key only yields null, which setText shows as empty text.
        Bundle bundle = i.getExtras();
        detail_qymc.setText(bundle.getString("qymc"));
        detail_lxr.setText(bundle.getString("lxr"));
        detail_sjhm.setText(bundle.getString("sjhm"));
        detail_bgdh.setText(bundle.getString("bgdh"));
        detail_cyyx.setText(bundle.getString("cyyx"));
        detail_xxdz.setText(bundle.getString("xxdz"));
    }
}
