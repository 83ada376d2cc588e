/*
 * Shows one visited client's contact details and offers to dial, text or save that contact.
 * loadData picks the source: without a visitId extra it copies the string extras that
 * ItemVisitList puts; with one it fetches the record from the visit_client_detail endpoint by ID,
 * if the network is up. showPop, opened from the follow_phone view, reads the numbers from the
 * TextViews at that moment. Its four actions are: dial the mobile number, dial the office number,
 * text the mobile number, or insert a new device contact with the name and mobile number.
 */
package cn.brivevan.outside.ui.visit;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.Logger;
import cn.brivevan.outside.util.StringUtils;
import cn.brivevan.outside.view.ActionSheetDialog;

import java.util.ArrayList;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * 拜访客户列表详细
 */
public class ItemVisitListDetil extends BaseActivity {

    @InjectView(id = R.id.visit_coustomername_detail)
    TextView coustomername;

    @InjectView(id = R.id.visit_linkman_detail)
    TextView linkman;

    /**
     * Tapping this view calls showPop, named by string in the annotation.
     */
    @InjectView(click = "showPop", id = R.id.follow_phone)
    View folloPhone;

    @InjectView(id =R.id.visit_linkman_phone_detail)
    TextView phone;

    @InjectView(id = R.id.visit_linkman_phone_number_detail)
    TextView phoneNumber;

    @InjectView(id =R.id.visit_address_detail)
    TextView address;

    @InjectView(id = R.id.visit_email_detail)
    TextView eamil;

    @InjectView(id = R.id.visit_remark_detail)
    TextView remark;

    @InjectView(id = R.id.visit_time_detail)
    TextView time;

    @InjectView(id = R.id.visit_linkman_job_detail)
    TextView job;

    @InjectView(id = R.id.visit_addres)
    TextView add;

    @InjectView(click = "toBack", id = R.id.item_wdkhxq_back)
    View item_wdkhxq_back;

    @Inject
    IDialog dialoger;

    /**
     * Filled from the "visitId" extra; null selects the extras path in loadData, non-null selects
     * the network path.
     */
    @InjectExtra(name="visitId")
    String visitId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_wdbf_list_detail);
        loadData();
    }

    /**
     * Name and numbers are read when the sheet opens, so they reflect whatever loadData has
     * written into the views by then.
     */
    public void showPop() {
        final String Username = linkman.getText().toString();
        final String p = phone.getText().toString();
        final String n = phoneNumber.getText().toString();
        new ActionSheetDialog(ItemVisitListDetil.this).builder().setTitle(Username).setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem(p == null ? "打电话" : "打电话" + p, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in without placing the call,
                // so no call permission is needed.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + p));
                startActivity(intent);
            }
        }).addSheetItem(p == null ? "打电话" : "打电话" +n, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Second entry does the same as the first but with the office number taken from
                // phoneNumber.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + n));
                startActivity(intent);
            }
        }).addSheetItem((p == null ?"发短信":"发短信"+ p), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the mobile
                // number, with an empty body.
                Uri uri = Uri.parse("smsto:" + p);
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
                mIntent.putExtra("sms_body", "");
                startActivity(mIntent);
            }
        }).addSheetItem("保存到手机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Saves a new contact as one batch: a raw contact insert at index 0, then a name
                // row and a phone row that each take their raw_contact_id from the result of
                // operation 0, so that first insert must stay at index 0.
                ContentResolver cr = ItemVisitListDetil.this.getContentResolver();
                Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                // A null account_name makes the raw contact a local one on the device rather than
                // one tied to a sync account.
                ContentProviderOperation op = ContentProviderOperation.newInsert(uri)
                        .withValue("account_name", null).build();
                operations.add(op);

                uri = Uri.parse("content://com.android.contacts/data");
                op = ContentProviderOperation.newInsert(uri)
                        .withValueBackReference("raw_contact_id", 0)
                        .withValue("mimetype", "vnd.android.cursor.item/name")
                        .withValue("data2", Username).build();
                operations.add(op);

                // Phone row holding the mobile number in data1, with type 2, which is the mobile
                // type in the platform contacts schema; the office number is not saved.
                op = ContentProviderOperation.newInsert(uri)
                        .withValueBackReference("raw_contact_id", 0)
                        .withValue("mimetype", "vnd.android.cursor.item/phone_v2")
                        .withValue("data1", p).withValue("data2", "2")
                        .build();
                operations.add(op);
                // Any failure, including a missing contacts write permission, surfaces as an
                // exception from applyBatch and shows the failure toast instead of the success
                // one.
                try {
                    cr.applyBatch("com.android.contacts", operations);
                    Toast.makeText(ItemVisitListDetil.this, "保存成功", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(ItemVisitListDetil.this, "保存失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }).show();

    }

    public void toBack() {
        finish();
    }


    private void loadData() {
        // Keys read here match those ItemVisitList.itemClick puts; a key that is absent leaves its
        // view with empty text.
        if (visitId == null) {
            Bundle extras = getIntent().getExtras();

            coustomername.setText(extras.getString("qymc"));
            linkman.setText(extras.getString("lxr"));
            phone.setText(extras.getString("sjhm"));
            phoneNumber.setText(extras.getString("bgdh"));
            eamil.setText(extras.getString("cyyx"));
            address.setText(extras.getString("lxdz"));
            remark.setText(extras.getString("bzxx"));
            time.setText(extras.getString("time"));
            job.setText(extras.getString("job"));
            add.setText(extras.getString("xxdz"));
        } else {
            // Without network the user gets a toast and the views stay as the layout defines them.
            if (!AppUtils.checkNetWorkStatus(this)) {
                dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
            } else {
                // The request sends the record ID as the ID parameter; doGetInDialog runs it and
                // hands the response to doInUI below.
                DhNet network = new DhNet(AppUtils.getUrl("visit_client_detail"));
                network.addParam("ID", visitId);
                NetTask netTask = new NetTask(this) {
                    @Override
                    public void doInUI(Response response, Integer transfer) {
                        try {
                            Logger.i("ItemVisitListDetil", "------------------" + response.plain());
                            // The response body is parsed as one JSON object; getString throws on
                            // a missing key, which stops the remaining fields and shows the
                            // read-failure toast, leaving earlier fields already set.
                            JSONObject jsonObject = new JSONObject(response.plain());
                            coustomername.setText(StringUtils.nullToString(jsonObject.getString("CUSTOMERNAME")));
                            linkman.setText(StringUtils.nullToString(jsonObject.getString("LINKMAN")));
                            phone.setText(StringUtils.nullToString(jsonObject.getString("MOBILE")));
                            phoneNumber.setText(StringUtils.nullToString(jsonObject.getString("PHONE")));
                            eamil.setText(StringUtils.nullToString(jsonObject.getString("EMAIL")));
                            address.setText(StringUtils.nullToString(jsonObject.getString("ADDRESS")));
                            remark.setText(StringUtils.nullToString(jsonObject.getString("REMARK")));
                            time.setText(StringUtils.nullToString(jsonObject.getString("CREATEDATE")));
                            // The job comes from CODEDESC here, while the list screen shows
                            // POSITION.
                            job.setText(StringUtils.nullToString(jsonObject.getString("CODEDESC")));
                            // optString returns an empty string for a missing DETAILEDADDRESS
                            // instead of throwing, so that key alone cannot abort the fill.
                            add.setText(jsonObject.optString("DETAILEDADDRESS"));
                        } catch (Exception e) {
                            dialoger.showToastLong(ItemVisitListDetil.this, "读取数据失败！");
                            e.printStackTrace();
                        }
                    }
                };
                network.doGetInDialog(netTask);
            }
        }
    }
}
