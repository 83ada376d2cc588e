/*
 * Lists the customers with STATUS 1 whose FOLLOWID is the most recently created local user, using
 * a paged MyNetJsonAdapter, and opens a detail screen for a tapped row. onCreate sets the title
 * passed in the intent and checks connectivity. Only when the network is available does loadData
 * build the adapter, map JSON keys to row views and start loading. The load callback sets wdkhtv's
 * visibility from the returned total. itemClick copies texts of the tapped row into extras for
 * ItemCustomerDetail, so the detail shows what the row displayed.
 */
package cn.brivevan.outside.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivevan.outside.adapter.MyNetJsonAdapter;
import cn.brivevan.outside.bean.Customer;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.RefreshListView;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的客户
 *
 */
public class ItemCustomer extends BaseActivity {
    @InjectView(id= R.id.wdkh_List,itemClick="itemClick")
    RefreshListView listview;
    @Inject
    DhDB db;
    @Inject
    IDialog dialoger;
    @InjectView(id=R.id.item_wdkh_title)
    TextView title;
    private MyNetJsonAdapter adapter;
    @InjectView(click="toBack",id=R.id.item_wdkh_back)
    View item_wdkh_back;
    @InjectView(id=R.id.wdkhtv)
    RelativeLayout wdkhtv;
    Customer c=new Customer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_wdkh);
        Intent i = getIntent();
        String titleName = i.getStringExtra("title");
        title.setText(titleName);
        checkInternet();
    }
    public void toBack(){
        finish();
    }
    /**
     * 检测网络
     */
    private void checkInternet() {
        boolean networkAvailable = AppUtils.checkNetWorkStatus(ItemCustomer.this);
        // Offline, only a long toast appears. This is the sole path to loadData, so the list then
        // stays without an adapter and there is no retry.
        if (!networkAvailable) {
            dialoger.showToastLong(ItemCustomer.this, getResources().getString(R.string.app_network_bad));
        }else{
            loadData();
        }
    }
    /**
     * 加载数据
     */
    private void loadData(){
        adapter = new MyNetJsonAdapter(AppUtils.getUrl("outside_customer_client_List"),ItemCustomer.this,R.layout.adapter_wdkh_list);
        // The newest SysUsers row by createtime supplies FOLLOWID. With an empty table user is
        // null and getUserid throws, so a user record must exist before this screen opens.
        SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
        adapter.addparam("FOLLOWID", user.getUserid());
        adapter.addparam("STATUS", 1);
        // Each addField binds a JSON key of a result row to a view id in adapter_wdkh_list.
        // itemClick reads several of these views back, so the two must stay in step.
        adapter.addField("CUSTOMERNAME", R.id.wdkh_qymc);
        adapter.addField("ID", R.id.wdkh_id);
        adapter.addField("LINKMAN", R.id.wdkh_lxr);
        adapter.addField("MOBILE", R.id.wdkh_sjh);
        adapter.addField("PHONE", R.id.wdkh_bgdh);
        adapter.addField("CREATEDATE", R.id.wdkh_sj);
        adapter.addField("POSITION", R.id.wdkh_job);
        adapter.addField("EMAIL", R.id.wdkh_cyyx);
        adapter.addField("ADDRESS", R.id.wdkh_lxdz);
        adapter.addField("REMARK", R.id.wdkh_bzxx);
        adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			
			@Override
			public void callBack(Response response) {
				// Failed responses are skipped here, leaving wdkhtv's visibility unchanged.
				boolean success = response.isSuccess();
				if(success){
					try {
						JSONObject reust = new JSONObject(response.result);
						System.out.println(reust);
						// A total of 0 makes wdkhtv visible; any other value, e.g. 25, hides it.
						int total = reust.getInt("total");
						if(total==0){
							wdkhtv.setVisibility(View.VISIBLE);
						}else{
							wdkhtv.setVisibility(View.GONE);
						}
						// On the first page the list jumps back to its top; later pages keep the
						// scroll position.
						if(adapter.getPageNo()==1){
							listview.setSelection(0);
						}
						
						dialoger.showToastShort(ItemCustomer.this, "加载成功");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
        adapter.refresh();
        adapter.showProgressOnFrist(true);
        listview.setAdapter(adapter);
    }
    /**
     * Opens the customer's detail with the values the row shows (its follow-up area opens the
     * follow-ups instead, see MyNetJsonAdapter).
     */
    public void itemClick(AdapterView<?> parent, View view, final int position, long id){
        // Values come from the views of the tapped row as the adapter bound them, not from a new
        // request. ItemCustomerDetail reads them under the keys qymc, lxr, sjhm, bgdh, cyyx and
        // xxdz, and the wdkh_lxdz text travels as xxdz.
        TextView qy = (TextView)view.findViewById(R.id.wdkh_qymc);
        TextView sj = (TextView)view.findViewById(R.id.wdkh_sj);
        TextView tv_id = (TextView)view.findViewById(R.id.wdkh_id);
        TextView lxr = (TextView)view.findViewById(R.id.wdkh_lxr);
        TextView sjh = (TextView)view.findViewById(R.id.wdkh_sjh);
        TextView bgdh = (TextView)view.findViewById(R.id.wdkh_bgdh);
        TextView cyyx = (TextView)view.findViewById(R.id.wdkh_cyyx);
        TextView lxdz = (TextView)view.findViewById(R.id.wdkh_lxdz);
        TextView bzxx = (TextView)view.findViewById(R.id.wdkh_bzxx);
        startActivity(new Intent(this, ItemCustomerDetail.class).putExtra("qymc", qy.getText().toString())
                .putExtra("lxr", lxr.getText().toString()).putExtra("sjhm", sjh.getText().toString())
                .putExtra("bgdh", bgdh.getText().toString()).putExtra("cyyx", cyyx.getText().toString())
                .putExtra("xxdz", lxdz.getText().toString()));
    }
}
