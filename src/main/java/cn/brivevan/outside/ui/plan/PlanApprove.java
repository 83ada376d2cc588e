/*
 * Lists the employees the server returns for the newest stored user's id, company, role and
 * department, and opens that person's plan calendar when a row is tapped. loadData posts the
 * request and binds each array element's ID and USERNAME into a SimpleAdapter row. toCalendar
 * reads the id back from the tapped row's view and starts PlanCalendar with a non-empty type.
 */
package cn.brivevan.outside.ui.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计划管理,计划审核权限,列出用户信息
 */
public class PlanApprove extends BaseActivity {

    @InjectView(id = R.id.back, click = "toBack")
    View backBtn;

    @InjectView(id = R.id.plan_approve_list, itemClick = "toCalendar")
    ListView approveList;

    @Inject
    DhDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_approve);

        //加载数据
        loadData();
    }

    //加载用户数据列表
    private void loadData() {
        //先获取登陆用户信息
        SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");

        //请求地址
        DhNet net = new DhNet(AppUtils.getUrl("loginuser_client_getAllEmployee"));
        // All four parameters come from the SysUsers row with the newest createtime.
        net.addParam("userId", user.getUserid());
        net.addParam("COMPANYID", user.getCompanyId());
        net.addParam("roleId", user.getRoleid());
        net.addParam("deptId", user.getDeptId());
        // The adapter is built and set inside this callback, so the list stays empty until the
        // response arrives.
        NetTask task = new NetTask(this) {
            @Override
            public void doInUI(Response reponse, Integer transfer) {
                try {
                    // The response is expected to be a bare JSON array of objects that each have
                    // ID and USERNAME; a malformed body leaves the list empty and says so.
                    JSONArray list = new JSONArray(reponse.plain());
                    List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject employee = list.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("ID", employee.getString("ID"));
                        map.put("USERNAME", employee.getString("USERNAME"));
                        result.add(map);
                    }

                    // The key array and the view id array pair up by position: ID goes into
                    // user_id and USERNAME into user_name, which toCalendar relies on.
                    SimpleAdapter userAdapter = new SimpleAdapter(PlanApprove.this,
                            result, R.layout.adapter_plan_user, new String[]{"ID", "USERNAME"}, new int[]{
                            R.id.user_id, R.id.user_name});
                    approveList.setAdapter(userAdapter);


                } catch (JSONException e) {
                    Toast.makeText(PlanApprove.this, "读取数据失败！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        };
        net.doPost(task);
    }

    public void toCalendar(AdapterView<?> parent, View view, int position, long id) {
        //跳转到查询日历
        String userId = ((TextView) view.findViewById(R.id.user_id)).getText().toString();
        // The id comes from the row's user_id text view, filled by the adapter above. PlanCalendar
        // only checks that type is non-empty: it then hides its add-plan button and forwards type
        // to WorkHistory.
        Intent intent = new Intent(this, PlanCalendar.class);
        intent.putExtra("userId", userId);
        intent.putExtra("type", "apprvoe");
        startActivity(intent);
    }

    public void toBack() {
        PlanApprove.this.finish();
    }

}
