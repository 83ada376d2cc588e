/*
 * Shows the current user's visited clients as a list loaded from the visit_client_List endpoint,
 * with an empty-state view and a tap-through to the detail screen. onCreate checks the network and
 * only then calls loadData. loadData builds one NetJSONAdapter that sends the newest local
 * SysUsers id, maps JSON keys onto row views, turns STATUS into a label, and toggles the empty
 * view from the response total. itemClick reads the text already shown in a tapped row and passes
 * it to ItemVisitListDetil as string extras, with no visitId, so that screen fills itself from the
 * extras.
 */
package cn.brivevan.outside.ui.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拜访客户列表
 */
public class ItemVisitList extends BaseActivity {

    /**
     * The itemClick attribute names the row handler below by string, so renaming that method means
     * changing this annotation too.
     */
    @InjectView(id = R.id.wdbf_kList, itemClick = "itemClick")
    ListView listview;

    @Inject
    IDialog dialoger;

    @InjectView(click = "toBack", id = R.id.item_wdkq_back)
    View item_wdkq_back;

    /**
     * Container made visible when the server reports a total of zero and hidden otherwise.
     */
    @InjectView(id = R.id.bftv)
    RelativeLayout bftv;

    @Inject
    DhDB db;


    /**
     * Created only in loadData, so it stays null if the network check in onCreate fails.
     */
    private NetJSONAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_wdbf_list);
        // Loading is tried once here; with no network the user only gets a toast and the list
        // never gets an adapter.
        checkInternet();
    }

    private void checkInternet() {
        if (!AppUtils.checkNetWorkStatus(this)) {
            dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
        } else {
            loadData();
        }
    }

    private void loadData() {
        adapter = new NetJSONAdapter(AppUtils.getUrl("visit_client_List"), this, R.layout.adapter_wdbf_list);

        // The newest SysUsers row by createtime is taken as the logged-in user, and its id is sent
        // as CREATEUSER so the server returns that user's visits.
        SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
        adapter.addparam("CREATEUSER", user.getUserid());

        // Each call binds a JSON key to a TextView in the row layout; itemClick later reads these
        // same views back, so this mapping decides what the detail screen receives.
        adapter.addField("CUSTOMERNAME", R.id.visit_customername);
        adapter.addField("CREATEDATE", R.id.visit_time);
        adapter.addField("LINKMAN", R.id.visit_username);
        adapter.addField("MOBILE", R.id.visit_phone);
        adapter.addField("PHONE", R.id.visit_phone_number);
        adapter.addField("EMAIL", R.id.baifang_cyyx);
        adapter.addField("ADDRESS", R.id.visit_address);
        adapter.addField("DETAILEDADDRESS", R.id.baifang_xxdz);
        adapter.addField("REMARK", R.id.baifang_bzxx);
        adapter.addField("POSITION", R.id.visit_job);

        // Custom binding that reads the integer STATUS from the row's JSON and writes one of three
        // labels for 0, 1 or 2 into baifang_status; any other value leaves that view's text
        // untouched, and a missing key is only logged.
        adapter.addField(new FieldMap("STATUS", 1) {

            @Override
            public Object fix(View itemV, Integer po, Object o, Object jo) {
                JSONObject object = (JSONObject) jo;
                try {
                    int falg = object.getInt("STATUS");
                    TextView tv = (TextView) itemV.findViewById(R.id.baifang_status);
                    if (falg == 0) {
                        tv.setText("未审核");
                    } else if (falg == 1) {
                        tv.setText("审核通过");
                    } else if (falg == 2) {
                        tv.setText("审核未通过");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return o;
            }
        });

        // Runs after a page loads; a failed response does nothing here, and a parse error in the
        // result is only logged.
        adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
            @Override
            public void callBack(Response response) {
                boolean success = response.isSuccess();
                try {
                    if (success) {
                        dialoger.showToastShort(ItemVisitList.this, "加载成功");
                        JSONObject result = new JSONObject(response.result);
                        // Example: a result with total 0 shows bftv over the empty list; total 5
                        // hides it.
                        if (result.getInt("total") == 0) {
                            bftv.setVisibility(View.VISIBLE);
                        } else {
                            bftv.setVisibility(View.GONE);
                        }

                        // Jumps back to the top only when the first page was loaded, so loading
                        // later pages keeps the scroll position.
                        if (adapter.getPageNo() == 1) {
                            listview.setSelection(0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.refresh();
        adapter.showProgressOnFrist(true);
        listview.setAdapter(adapter);
    }

    /**
     * Builds the detail extras from the row's displayed text, not from its JSON, so STATUS is not
     * passed on; the extra keys here must match those read in ItemVisitListDetil.loadData.
     */
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        String qymc = ((TextView) view.findViewById(R.id.visit_customername)).getText().toString();
        String time = ((TextView) view.findViewById(R.id.visit_time)).getText().toString();
        String lxr = ((TextView) view.findViewById(R.id.visit_username)).getText().toString();
        String sjhm = ((TextView) view.findViewById(R.id.visit_phone)).getText().toString();

        String xxdz = ((TextView) view.findViewById(R.id.baifang_xxdz)).getText().toString();

        String bgdh = ((TextView) view.findViewById(R.id.visit_phone_number)).getText().toString();
        String cyyx = ((TextView) view.findViewById(R.id.baifang_cyyx)).getText().toString();
        String lxdz = ((TextView) view.findViewById(R.id.visit_address)).getText().toString();
        String bzxx = ((TextView) view.findViewById(R.id.baifang_bzxx)).getText().toString();
        String job = ((TextView) view.findViewById(R.id.visit_job)).getText().toString();
        Intent intent = new Intent(this, ItemVisitListDetil.class);
        intent.putExtra("qymc", qymc);
        intent.putExtra("lxr", lxr);
        intent.putExtra("sjhm", sjhm);
        intent.putExtra("bgdh", bgdh);
        intent.putExtra("cyyx", cyyx);
        intent.putExtra("lxdz", lxdz);
        intent.putExtra("bzxx", bzxx);
        intent.putExtra("xxdz", xxdz);
        intent.putExtra("time", time);
        intent.putExtra("job", job);
        startActivity(intent);
    }

    /**
     * Bound by name to the back view's click attribute; closes this screen.
     */
    public void toBack() {
        finish();
    }
}
