/*
 * Shows one work plan fetched by its planId, with its replies, and lets the user post a new reply.
 * onCreate first loads the newest stored user, because the reply adapter and submitReply both need
 * that user. It then hides the reply form in check mode, requests the plan header with a GET, and
 * starts the reply list. A successful reply post refreshes the same adapter, so the new reply
 * appears in the list.
 */
package cn.brivevan.outside.ui.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.brivevan.outside.adapter.WorkPlanReplyAdaper;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlanDetail extends BaseActivity {

    @InjectView(id = R.id.workdate)
    TextView dateText;

    @InjectView(id = R.id.create_user)
    TextView userText;

    @InjectView(id = R.id.workcontent)
    TextView contentText;

    @InjectView(id = R.id.workremark)
    TextView remark;

    @InjectView(id = R.id.reply_List)
    ListView listView;

    @InjectView(id = R.id.reply_img)
    ImageView replyImg;

    @InjectView(id = R.id.reply_content)
    EditText replyText;

    @InjectView(click = "submitReply", id = R.id.reply_submit)
    View submitBtn;

    @InjectView(id = R.id.reply_layout)
    View replyLayout;

    @InjectExtra(name = "planId")
    String planId;

    /**
     * Only the value check hides the reply form; any other value, including null, keeps it.
     */
    @InjectExtra(name = "type")
    String type;

    @InjectView(click = "toBack", id = R.id.back)
    View backBtn;

    NetJSONAdapter adapter;

    @Inject
    IDialog dialoger;

    @Inject
    DhDB db;

    SysUsers user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_plan_detail);
        // This must run before loadData and submitReply, which read this user's ID and name.
        user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
        initView();
        loadDetail();
        loadData();
    }

    private void initView() {
        if (type != null && type.equals("check")) {
            replyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * REPLYNUM is read first, so if it is missing or unparsable the exception is only logged and
     * no header view is filled. A later missing key stops filling at that field.
     */
    private void loadDetail() {
        DhNet dhNet = new DhNet(AppUtils.getUrl("work_client_workPlanDetail"));
        dhNet.addParam("ID", planId);
        NetTask netTask = new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                try {
                    JSONObject jsonObject = new JSONObject(response.plain());
                    int replyNum = jsonObject.getInt("REPLYNUM");
                    if (replyNum > 0) {
                        replyImg.setImageResource(R.drawable.reply_yes_big);
                    } else {
                        replyImg.setImageResource(R.drawable.reply_no_big);
                    }
                    dateText.setText(jsonObject.getString("STATDATE"));
                    userText.setText(jsonObject.getString("USERNAME"));
                    contentText.setText(jsonObject.getString("PLANCONTENT"));
                    remark.setText(jsonObject.getString("REMARK"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        dhNet.doGet(netTask);
    }

    private void loadData() {
        // The user ID reaches the adapter as text through string concatenation.
        adapter = new WorkPlanReplyAdaper(AppUtils.getUrl("work_client_replyList"), this, "" + user.getUserid());
        adapter.addparam("PLANID", planId);

        adapter.addField("CONTENT", R.id.reply_content);
        adapter.addField("CREATEUSERNAME", R.id.reply_user);
        adapter.addField("CREATEDATE", R.id.reply_time);
        adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
            @Override
            public void callBack(Response response) {
                boolean flag = response.isSuccess();
                JSONObject dataJson;
                try {
                    if (flag) {
                        dataJson = new JSONObject(response.result);
                        // Selects the position equal to the number of rows just received, one past
                        // the last index, to bring the end of the list into view.
                        int listcount = dataJson.getJSONArray("rows").length();
                        listView.setSelection(listcount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.refresh();
        listView.setAdapter(adapter);
    }

    public void submitReply() {
        DhNet dhNet = new DhNet(AppUtils.getUrl("work_client_addReply"));
        dhNet.addParam("PLANID", planId);
        // The field text is sent as typed, without trimming and without a check for emptiness.
        dhNet.addParam("CONTENT", replyText.getText());
        dhNet.addParam("CREATEUSER", user.getUserid());
        dhNet.addParam("CREATEUSERNAME", user.getUsername());
        NetTask netTask = new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                try {
                    JSONObject jsonObj = new JSONObject(response.plain());
                    boolean flag = jsonObj.getBoolean("success");
                    // On success the reply list is fetched again rather than updated locally, then
                    // the input is cleared. A body that is not JSON is also reported as a failure.
                    if (flag) {
                        adapter.refresh();
                        replyText.setText("");
                        dialoger.showToastLong(WorkPlanDetail.this, "提交成功");
                    } else {
                        dialoger.showToastLong(WorkPlanDetail.this, "提交失败");
                    }
                } catch (JSONException e) {
                    dialoger.showToastLong(WorkPlanDetail.this, "提交失败");
                    e.printStackTrace();
                }
            }
        };
        dhNet.doPostInDialog(netTask);
    }

    public void toBack() {
        finish();
    }
}
