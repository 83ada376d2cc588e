/*
 * Shows the work plans one user recorded for a single day, fetched from the server through a
 * NetJSONAdapter keyed by the userId and day extras. onCreate sets the title and the add button
 * from the extras, then loadData builds the adapter only if the network check passes. onResume
 * refreshes that adapter whenever it exists. Tapping a row opens WorkPlanDetail with the row's
 * plan ID and the incoming type, and the add button opens WorkPlan.
 */
package cn.brivevan.outside.ui.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.RefreshListView;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkHistory extends BaseActivity {

    @InjectView(id = R.id.title)
    TextView titleView;

    @InjectView(id = R.id.worksList, itemClick = "itemClick")
    RefreshListView listview;

    @InjectView(id = R.id.workplantv)
    RelativeLayout noneText;

    @InjectView(click = "toAddPlan", id = R.id.addPlan)
    View addBtn;

    @InjectView(click = "toBack", id = R.id.backhistory)
    ImageView backhistory;

    NetJSONAdapter adapter;

    @Inject
    DhDB db;

    @Inject
    IDialog dialoger;

    /**
     * Expected as yyyy-MM-dd; it becomes the title and is also sent to the server as STATDATE.
     */
    @InjectExtra(name = "day")
    String day;

    @InjectExtra(name = "type")
    String type;

    @InjectExtra(name = "userId")
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_history);
        initView();
        loadData();
    }

    /**
     * This runs right after onCreate and again on return from WorkPlan or WorkPlanDetail, so plans
     * or replies added there show up in the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // adapter is only created when the network was available in loadData
        if (adapter != null) {
            adapter.refresh();
        }
    }

    private void initView() {
        // Replaces the first dash with the year character and the second with the month character,
        // and the day character is appended below, so yyyy-MM-dd reads as yyyy年MM月dd日.
        String dayStr = day.replaceFirst("-", "年").replaceFirst("-", "月");
        titleView.setText(dayStr + "日");
        // Any non-empty type hides the add button, while null or empty shows it; the same value is
        // passed on to WorkPlanDetail.
        if (type != null && !type.equals("")) {
            addBtn.setVisibility(View.GONE);
        } else {
            addBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载数据到listview里面
     */
    public void loadData() {
        // Without network no adapter is made, so the list stays empty and onResume skips its
        // refresh.
        if (!AppUtils.checkNetWorkStatus(this)) {
            dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
        } else {
            adapter = new NetJSONAdapter(AppUtils.getUrl("work_client_newList"), this, R.layout.adapter_work);
            adapter.addparam("CREATEUSER", userId);
            adapter.addparam("STATDATE", day);

            adapter.addField("PLANCONTENT", R.id.workcontents);
            adapter.addField("REMARK", R.id.workremarks);
            adapter.addField("STATDATE", R.id.workdates);
            // The ID goes into a row view so that itemClick can read it back from the tapped row.
            adapter.addField("ID", R.id.workplans_ids);
            // REPLYNUM is shown as an icon: fix sets the drawable itself and returns the value
            // unchanged.
            adapter.addField(new FieldMap("REPLYNUM", R.id.reply_imgs) {
                @Override
                public Object fix(View view, Integer position, Object o, Object jo) { // 这个jo是整个json对象
                    JSONObject jsonObject = (JSONObject) jo;
                    ImageView imageView = (ImageView) view.findViewById(R.id.reply_imgs);
                    try {
                        // A missing or non-integer REPLYNUM throws here, is only logged, and
                        // leaves the icon as it was.
                        int replyNum = jsonObject.getInt("REPLYNUM");
                        if (replyNum > 0) {
                            imageView.setImageResource(R.drawable.reply_yes);
                        } else {
                            imageView.setImageResource(R.drawable.reply_no);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return o;
                }
            });
            adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
                @Override
                public void callBack(Response response) {
                    boolean flag = response.isSuccess();
                    JSONObject dataJson;
                    try {
                        if (flag) {
                            dataJson = new JSONObject(response.result);
                            System.out.println("返回来的数据是"+dataJson);
                            // If total is zero, the empty-state layout is shown, and any other
                            // count hides it. A failed or unparsable response leaves the layout as
                            // it was.
                            int total = dataJson.getInt("total");
                            if (total == 0) {
                                noneText.setVisibility(View.VISIBLE);
                            } else {
                                noneText.setVisibility(View.GONE);
                            }
                            dialoger.showToastShort(WorkHistory.this, "加载成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            adapter.refresh();
            listview.setAdapter(adapter);
        }
    }

    public void toBack() {
        finish();
    }

    /**
     * 设置按钮跳转,
     */
    public void toAddPlan() {
        // Forwards the launching intent's date extra, if any. When it is null, WorkPlan falls back
        // to the current date and time.
        Intent i = getIntent();
        Intent intent = new Intent(WorkHistory.this, WorkPlan.class);
        if (i != null) {
            intent.putExtra("date", i.getStringExtra("date"));
        }
        startActivity(intent);
    }

    /**
     * 跳转到详情
     */
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the ID from the row view bound in loadData, so that binding must stay in the row
        // layout.
        String planId = ((TextView) view.findViewById(R.id.workplans_ids)).getText().toString();
        Intent intent = new Intent(this, WorkPlanDetail.class);
        intent.putExtra("planId", planId);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
