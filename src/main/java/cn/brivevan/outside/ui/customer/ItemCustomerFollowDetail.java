/*
 * Displays one follow-up record passed whole in the intent under "cf", copying seven of its fields
 * into text views; the back view finishes the activity.
 */
package cn.brivevan.outside.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.brivevan.outside.bean.CustomerFollow;
import cn.brivevan.outside.ui.R;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class ItemCustomerFollowDetail extends BaseActivity {
    @InjectView(id = R.id.detail_qymc_wdkh)
    TextView detail_qymc_wdkh ;
    @InjectView(id = R.id.detail_lxr_wdkh)
    TextView detail_lxr_wdkh ;
    @InjectView(id = R.id.detail_sjhm_wdkh)
    TextView detail_sjhm_wdkh ;
    @InjectView(id = R.id.detail_cyxq_wdkh)
    TextView detail_cyxq_wdkh ;
    @InjectView(id = R.id.detail_lxdz_wdkh)
    TextView detail_lxdz_wdkh ;
    @InjectView(id = R.id.detail_bzxx_wdkh)
    TextView detail_bzxx_wdkh ;
    @InjectView(id = R.id.detail_context_wdkh)
    TextView detail_context_wdkh ;
    @InjectView(click = "toBack", id = R.id.item_wdbfgjdetail_back)
    View item_wdbfgjdetail_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_wdkh_gj_detail);
        loadData();
    }
    
    private void loadData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // bundle.get returns the stored object untyped, so the extra must have been put as a
        // CustomerFollow or the cast throws ClassCastException. A missing key leaves cf null and
        // the first getter throws.
        CustomerFollow cf = (CustomerFollow) bundle.get("cf");
        detail_qymc_wdkh.setText(cf.getCUSTOMERNAME());
        detail_lxr_wdkh.setText(cf.getLINKMAN());
        detail_sjhm_wdkh.setText(cf.getLINKNUMBER());
        detail_cyxq_wdkh.setText(cf.getLINKDATE());
        // View ids and contents differ here: the follow type name goes into detail_lxdz_wdkh and
        // the maturity name into detail_bzxx_wdkh. Layout changes must follow this mapping rather
        // than the id names.
        detail_lxdz_wdkh.setText(cf.getFOLLOWTYPENAME());
        detail_bzxx_wdkh.setText(cf.getMATURITYNAME());
        detail_context_wdkh.setText(cf.getCONTENT());
    }
    public void toBack(){
        finish();
    }
}
