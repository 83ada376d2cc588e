/*
 * Form for entering one work plan and posting it to the server. initView fills the plan-time label
 * from the optional date extra plus the current clock time. initListener wires the save and back
 * buttons and two focus listeners that clear each text field the first time it gains focus. On
 * save, the trimmed field values and the newest stored user's ID are gathered into parmarMap,
 * checked, and posted with DhNet. The outcome reaches the user through mhandler, whose codes 1, 2
 * and 3 mean no network, saved, and missing input.
 */
package cn.brivevan.outside.ui.plan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkPlan extends BaseActivity {

    private EditText jhnr;
    private TextView jhsj;
    private EditText bz;
    private Button save;
    private ImageView back;
    private JSONObject dataJson;
    /**
     * Reused across saves; the same four keys are overwritten on every click, so no earlier value
     * lingers.
     */
    private Map<String, Object> parmarMap = new HashMap<String, Object>();// 添加参数
    private final Calendar cd = Calendar.getInstance();
    /**
     * 0 means the content field has not been cleared since it was last blank, and 1 means the user
     * is editing it. bzsel plays the same role for the remark field.
     */
    private int nrsel = 0;
    private int bzsel = 0;
    Date date = new Date();

    @Inject
    DhDB db;

    /**
     * Messages are sent from the UI thread itself, so each toast is shown on a later pass of the
     * main loop. Code 2 clears both inputs and closes the screen, and unknown codes are ignored.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(), "网络连接异常，请检查网络！", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "工作计划提交成功！", Toast.LENGTH_LONG).show();
                    jhnr.setText("");
                    bz.setText("");
                    finish();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "请填写计划时间和具体内容！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_plan);
        initView();
        // This is only a warning: the form still opens, and the check is repeated on each save.
        if (!AppUtils.checkNetWorkStatus(this)) {
            Toast.makeText(this, "网络连接异常，请检查网络！", Toast.LENGTH_LONG).show();
        }
        initListener();
    }

    /**
     * 初始化控件，设置计划时间
     */
    private void initView() {
        jhnr = (EditText) findViewById(R.id.jhnr);
        jhsj = (TextView) findViewById(R.id.jhsj);
        bz = (EditText) findViewById(R.id.bz);
        save = (Button) findViewById(R.id.save);
        back = (ImageView) findViewById(R.id.back);
        cd.setTime(date);
        Intent i = getIntent();
        // Example: if the date extra is a date part D, then a space, then anything else, and the
        // clock reads HH:mm, the label becomes D HH:mm. An extra without a space is used whole,
        // followed by the clock time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = i.getStringExtra("date");
        String[] times = sdf.format(date).split(" ");
        // With no date extra, or an empty one, the label gets the full current date and time.
        if (TextUtils.isEmpty(time)) {
            jhsj.setText(sdf.format(date));
        } else {
            String[] t = time.split(" ");
            jhsj.setText(t[0] + " " + times[1]);
        }
    }

    private void initListener() {
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // nulltoString trims, so input made only of spaces counts as empty in the check
                // below.
                String textjhsj = nulltoString(jhsj.getText().toString());
                String textjhnr = nulltoString(jhnr.getText().toString());
                String textbz = nulltoString(bz.getText().toString());
                parmarMap.put("STATDATE", textjhsj);
                parmarMap.put("PLANCONTENT", textjhnr);
                parmarMap.put("REMARK", textbz);
                // The stored user with the latest createtime is taken as the plan's author.
                SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
                parmarMap.put("CREATEUSER", user.getUserid());
                if (!AppUtils.checkNetWorkStatus(WorkPlan.this)) {
                    mhandler.sendEmptyMessage(1);
                } else {
                    // Content still equal to this fixed literal counts as not filled in, just like
                    // empty content.
                    if (textjhsj.equals("") || textjhnr.equals("") || textjhnr.equals("具体内容")) {
                        mhandler.sendEmptyMessage(3);
                    } else {
                        DhNet net = new DhNet(AppUtils.getUrl("work_client_WorkPlan"));
                        net.addParams(parmarMap);
                        NetTask task = new NetTask(WorkPlan.this) {
                            @Override
                            public void doInUI(Response response, Integer transfer) {
                                try {
                                    dataJson = new JSONObject(response.plain());
                                    if (dataJson.getBoolean("success")) {
                                        mhandler.sendEmptyMessage(2);
                                    } else {
                                        Toast.makeText(WorkPlan.this, dataJson.getString("msg"), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        net.doPostInDialog(task);
                    }
                }
            }
        });
        /**
         * 给计划内容添加焦点改变监听
         */
        jhnr.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears the field only on its first focus, so typed text is kept when focus
                // returns. Losing focus with blank text resets the flag, so the next focus clears
                // the field again.
                if (hasFocus && nrsel == 0) {
                    jhnr.setText("");
                    nrsel = 1;
                } else if (!hasFocus) {
                    String jhnrStr = jhnr.getText().toString().trim();
                    if (jhnrStr.equals("")) {
                        nrsel = 0;
                    }
                }
            }
        });
        bz.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && bzsel == 0) {
                    bz.setText("");
                    bzsel = 1;
                } else if (!hasFocus) {
                    String bzstr = bz.getText().toString().trim();
                    if (bzstr.equals("")) {
                        bzsel = 0;
                    }
                }
            }
        });
        /**
         * 返回按钮事件监听，销毁当前页
         */
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WorkPlan.this.finish();
            }
        });
    }

    /**
     * Returns the trimmed text, or the empty string for null or blank input; the result is never
     * null.
     */
    private String nulltoString(Object obj) {
        String str = "";
        if (obj == null || obj.toString().trim().equals("")) {
        } else {
            str = obj.toString().trim();
        }
        return str;
    }

}
