/*
 * Requests data for the newest stored user's COMPANYID and hands the whole JSON reply to
 * PlanCheckAdapter, which fills the list. The top and up buttons only delegate to the adapter's
 * backTop and backData, so both do nothing until the request has succeeded.
 */
package cn.brivevan.outside.ui.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.brivevan.outside.adapter.PlanCheckAdapter;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * 计划管理,计划查看
 */
public class PlanCheck extends BaseActivity {
    @InjectView(id = R.id.back, click = "toBack")
    View backBtn;

    @InjectView(id = R.id.top, click = "toTop")
    View topBtn;

    @InjectView(id = R.id.up, click = "toUp")
    View upBtn;

    @InjectView(id = R.id.plan_check_list)
    ListView checkList;

    @Inject
    DhDB db;

    PlanCheckAdapter listadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_check);

        //加载数据
        loadData();
    }

    private void loadData() {
        //先获取登陆用户信息
        SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");

        DhNet net = new DhNet(AppUtils.getUrl("addressBook_client_queyrSaler"));
        // Only the company id is sent, not the user id.
        net.addParam("COMPANYID", user.getCompanyId());
        NetTask task = new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                try {
                    // Any failure, whether a parse error or an exception from the adapter, is only
                    // printed. listadapter then stays null and the list stays empty.
                    JSONObject data = new JSONObject(response.plain());
                    listadapter = new PlanCheckAdapter(PlanCheck.this, data);
                    checkList.setAdapter(listadapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        net.doGetInDialog(task);
    }

    public void toUp() {
        // Called from the up button; listadapter stays null until the request succeeds, so
        // pressing it earlier does nothing.
        if (listadapter != null) {
            listadapter.backData();
        }
    }

    /**
     * Uses the same guard as toUp: before a successful load there is no adapter to move.
     */
    public void toTop() {
        if (listadapter != null) {
            listadapter.backTop();
        }
    }

    public void toBack() {
        PlanCheck.this.finish();
    }

}
