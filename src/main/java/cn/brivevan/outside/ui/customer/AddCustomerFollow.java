/*
 * Form for adding a follow-up record to the customer whose ID arrives in the "id" extra. On
 * creation it fetches that customer's detail from the server and fills both the read-only contact
 * panel and the editable fields. Follow method, maturity and job are picked in child activities,
 * and each pick is written into the "sp" SharedPreferences file. Submitting validates the input,
 * posts the record along with the newest locally stored user's id, then broadcasts a refresh
 * action and closes. The contact panel also opens a sheet for dialing, texting or saving the
 * contact to the phone's contacts.
 */
package cn.brivevan.outside.ui.customer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.Code;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.CommonSelectActivity;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;
import cn.brivevan.outside.util.VationRulesUtils;
import cn.brivevan.outside.view.ActionSheetDialog;
import cn.brivevan.outside.view.ActionSheetDialog.OnSheetItemClickListener;
import cn.brivevan.outside.view.ActionSheetDialog.SheetItemColor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * 添加跟进记录
 * 
 */
public class AddCustomerFollow extends BaseActivity {
	// 我的客户详细信息控件
	@InjectView(id = R.id.add_wdkh_qymc)
	TextView add_wdkh_qymc;
	@InjectView(id = R.id.add_wdkh_lxr)
	EditText add_wdkh_lxr;
	@InjectView(id = R.id.add_wdkh_sjh)
	EditText add_wdkh_sjh;
	@InjectView(click = "loadTime", id = R.id.add_wdkh_sj)
	TextView add_wdkh_sj;
	@InjectView(id = R.id.add_wdKH_bzxx)
	EditText add_wdKH_bzxx;

	/**
	 * Captured once when the activity is built, so the date picker always opens on the activity's
	 * creation date, not on the date last chosen.
	 */
	private final Calendar cd = Calendar.getInstance();

	@InjectView(click = "addSubmit", id = R.id.wdkh_add_button)
	Button wdkh_add_button;
	public List<Code> xxlyCode = new ArrayList<Code>();
	public List<Code> yysCode = new ArrayList<Code>();

	@InjectView(click = "toBack", id = R.id.item_add_back)
	View item_add_back;
	@InjectView(id = R.id.follow_coustomername)
	TextView followCoustomername;

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	@InjectView(click = "loadFollow", id = R.id.add_mycustomer_followaway)
	TextView mycustomerFollowaway;
	@InjectView(click = "loadMaturity", id = R.id.add_mycustomer_maturity)
	TextView mycustomermaturity;
	@InjectView(id = R.id.linkman_phone)
	TextView phone;

	@InjectView(id = R.id.add_wdkh_job)
	TextView job;

	// 联系人信息
	@InjectView(id = R.id.linkman)
	TextView linkman;
	@InjectView(id = R.id.linkman_job)
	TextView mylinkmanJob;
	@InjectView(id = R.id.linkman_address)
	TextView linkmanAddress;
	@InjectView(id = R.id.linkman_phone_number)
	TextView phoneNumber;
	@InjectView(click = "showPop", id = R.id.follow_phone)
	LinearLayout folloPhone;
	@InjectView(id = R.id.codeid)
	TextView codeid;

	/**
	 * Code ids picked in child activities; followType and maturity are posted as FOLLOWTYPE and
	 * MATURITY, and stay null if nothing was picked.
	 */
	String maturity;
	String maturityname;
	String matu;
	String follows;
	String followname;
	String followType;

	/**
	 * Set on the first returned pick; onDestroy uses it as the signal that the preference file was
	 * written.
	 */
	SharedPreferences.Editor edit;
	Bundle bundles;
	/**
	 * Customer id from the launching intent, used as the detail query's ID, as CUSTOMERID in the
	 * submit, and as searchId for the pickers.
	 */
	int id;
	private SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_add_wdkh_gj);
		bundles = this.getIntent().getExtras();
		// getInt yields 0 when the "id" extra is missing.
		id = bundles.getInt("id");
		searchDetail();
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Prefills today's date as yyyy-MM-dd, so the "请选择" check in checkData only fails if the
		// text was set to that elsewhere.
		add_wdkh_sj.setText(sdf.format(date));

		sp = this.getSharedPreferences("sp", Context.MODE_PRIVATE);// 共享数据
	}

	public void toBack() {
		finish();
	}

	/**
	 * 搜索我的客户的详细信息
	 */
	private void searchDetail() {
		// Sends a GET with the customer ID and copies the JSON fields into the contact panel and
		// the matching editable fields.
		DhNet network = new DhNet(AppUtils.getUrl("outside_customer_client_initDetail"));
		network.addParam("ID", id);
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// getString throws on any missing key, so one absent field aborts the rest of
					// the filling and shows the read-failure toast instead.
					JSONObject jsonObject = new JSONObject(response.plain());
					followCoustomername.setText(StringUtils.nullToString(jsonObject.getString("CUSTOMERNAME")));
					add_wdkh_qymc.setText(StringUtils.nullToString(jsonObject.getString("CUSTOMERNAME")));// 企业名称
					linkman.setText(StringUtils.nullToString(jsonObject.getString("LINKMAN")));// 联系人
					add_wdkh_lxr.setText(StringUtils.nullToString(jsonObject.getString("LINKMAN")));// 企业联系人
					phone.setText(StringUtils.nullToString(jsonObject.getString("MOBILE")));// 手机
					add_wdkh_sjh.setText(StringUtils.nullToString(jsonObject.getString("MOBILE")));// 手机
					phoneNumber.setText(StringUtils.nullToString(jsonObject.getString("PHONE")));// 电话
					linkmanAddress.setText(StringUtils.nullToString(jsonObject.getString("ADDRESS")));// 地址
					// A JSON null read through getString comes back as the text "null", so that
					// case shows the hint instead of a job title.
					if (!jsonObject.getString("POSITION").equals("null")) {
						job.setText(StringUtils.nullToString(jsonObject.getString("POSITION")));// 职位
					} else {
						job.setHint(R.string.hint_text);
					}
					mylinkmanJob.setText(StringUtils.nullToString(jsonObject.getString("POSITION")));// 职位

				} catch (Exception e) {
					dialoger.showToastLong(AddCustomerFollow.this, "读取数据失败！");
					e.printStackTrace();
				}
			}
		};
		network.doGetInDialog(netTask);
	}

	/**
	 * 提交跟进记录
	 */
	public void addSubmit() {
		// The contact name is rejected when isNum returns true for it.
		boolean falg = VationRulesUtils.isNum(add_wdkh_lxr.getText().toString());
		if (falg) {
			new AlertDialog.Builder(AddCustomerFollow.this).setTitle("提示").setMessage("您输入的联系人不合法，请重新输入")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		} else {
			boolean falgs = VationRulesUtils.isphone(add_wdkh_sjh.getText().toString());
			if (!falgs) {
				new AlertDialog.Builder(AddCustomerFollow.this).setTitle("提示").setMessage("您输入的手机号不合法，请重新输入").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			} else {
				// Runs only after the name and phone checks pass; checkData reports its own first
				// failure as a toast.
				if (checkData()) {
					if (!AppUtils.checkNetWorkStatus(this)) {
						dialoger.showToastLong(AddCustomerFollow.this, getResources().getString(R.string.app_network_bad));
					} else {
						Map<String, Object> parmarMap = new HashMap<String, Object>();
						// The submitting user is the SysUsers row with the newest createtime in
						// the local database, used for both CREATEUSER and UPDATEUSER.
						SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
						parmarMap.put("CREATEUSER", user.getUserid());
						parmarMap.put("UPDATEUSER", user.getUserid());
						parmarMap.put("FOLLOWTYPE", followType);
						parmarMap.put("MATURITY", maturity);

						parmarMap.put("CONTENT", add_wdKH_bzxx.getText().toString().trim());// 备注
						parmarMap.put("LINKDATE", add_wdkh_sj.getText().toString());// 时间
						parmarMap.put("LINKMAN", add_wdkh_lxr.getText().toString());// 联系人
						parmarMap.put("LINKNUMBER", add_wdkh_sjh.getText().toString());// 手机号
						parmarMap.put("CUSTOMERNAME", add_wdkh_qymc.getText().toString());// 企业名称
						parmarMap.put("POSITION", job.getText().toString());// 职位

						parmarMap.put("CUSTOMERID", id);

						DhNet net = new DhNet(AppUtils.getUrl("outside_customer_follow_client_Add"));

						net.addParams(parmarMap);

						NetTask netTask = new NetTask(this) {
							@Override
							public void doInUI(Response response, Integer transfer) {
								try {
									JSONObject job = new JSONObject(response.plain());
									if (job.getBoolean("success")) {
										Toast.makeText(getApplicationContext(), "跟进记录提交成功！", Toast.LENGTH_LONG).show();
										Intent intent = new Intent();
										// Other screens listening for this action can reload their
										// follow-up lists; the broadcast is sent only on success.
										intent.setAction("action.coustmerfollow.refreshFollow");
										sendBroadcast(intent);
										finish();
									} else {
										Toast.makeText(AddCustomerFollow.this, "添加失败", Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(AddCustomerFollow.this, "添加失败", Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							}
						};
						net.doPostInDialog(netTask);
					}
				}
			}
		}
	}

	/**
	 * 加载时间选择框
	 */
	public void loadTime() {
		final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based, hence +1; months and days are not zero-padded here,
				// unlike the yyyy-MM-dd text set in onCreate.
				add_wdkh_sj.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));
			}
		}, cd.get(Calendar.YEAR), // 传入年份
				cd.get(Calendar.MONTH), // 传入月份
				cd.get(Calendar.DAY_OF_MONTH)// 传入天数
				);
		dialog.show();
	}

	/**
	 * 验证表单数据
	 * 
	 * @return true：符合规则 <br>
	 *         false：不符合规则
	 */
	private boolean checkData() {
		// Checks fields in a fixed order and stops at the first failure, so at most one toast is
		// shown per call.
		boolean valid = false;
		if (add_wdkh_qymc.getText().toString().equals("")) {
			dialoger.showToastLong(AddCustomerFollow.this, "企业名称不能为空");
		} else if (add_wdkh_lxr.getText().toString().equals("")) {
			dialoger.showToastLong(AddCustomerFollow.this, "企业联系人不能为空");
		} else if (TextUtils.isEmpty(job.getText().toString())) {
			dialoger.showToastLong(AddCustomerFollow.this, "职位不能为空");
		} else if (add_wdkh_sjh.getText().toString().equals("")) {
			dialoger.showToastLong(AddCustomerFollow.this, "手机号码不能为空");
		} else if (add_wdkh_sj.getText().toString().equals("请选择")) {
			dialoger.showToastLong(AddCustomerFollow.this, "跟进时间不能为空");
		} else if (TextUtils.isEmpty(mycustomerFollowaway.getText().toString())) {
			dialoger.showToastLong(AddCustomerFollow.this, "请选择跟进方式");
		} else if (TextUtils.isEmpty(mycustomermaturity.getText().toString())) {
			dialoger.showToastLong(AddCustomerFollow.this, "请选择成熟度");
		} else if (add_wdKH_bzxx.getText().toString().equals("")) {
			dialoger.showToastLong(AddCustomerFollow.this, "备注不能为空");
		} else if (job.getText().toString().equals("")) {
			dialoger.showToastLong(AddCustomerFollow.this, "职位信息不能为空");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 加载跟进方式
	 */
	public void loadFollow() {
		// The current label is sent as "selectName" so the picker can mark it; the answer arrives
		// in onActivityResult under request code 1.
		Intent intent = new Intent(this, AddCustomerFollowAway.class);
		intent.putExtra("searchId", id);
		intent.putExtra("selectName", mycustomerFollowaway.getText());
		startActivityForResult(intent, 1);
	}

	/**
	 * 加载成熟度
	 */
	public void loadMaturity() {
		Intent intentMataurity = new Intent(this, AddCustomerMaturity.class);
		intentMataurity.putExtra("searchId", id);
		intentMataurity.putExtra("selectName", mycustomermaturity.getText());
		startActivityForResult(intentMataurity, 2);
	}

	/**
	 * 加载职位
	 */
	public void loadJob() {
		// Request code 3: CommonSelectActivity loads the "position_List" list and returns "id" and
		// "text".
		Intent intents = new Intent(this, CommonSelectActivity.class);
		intents.putExtra("url", "position_List");
		intents.putExtra("selectName", job.getText());
		startActivityForResult(intents, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent means the child was closed without a choice, so nothing changes.
		if (data != null) { // 如果没有数据返回，返回键
			switch (requestCode) {
				case 1:
					followType = data.getStringExtra("codeid");
					mycustomerFollowaway.setText(data.getStringExtra("name"));
					// Each pick is saved into the shared "sp" file, and onDestroy clears that file
					// again.
					edit = sp.edit();
					edit.putString("codeid", followType + "");
					edit.putString("name", mycustomerFollowaway.getText().toString());
					edit.commit();
					break;
				// Case 2 has no break, so after storing the maturity it also runs the job branch
				// on the same data; that branch only acts when a non-empty "text" extra is
				// present.
				case 2:
					maturity = data.getStringExtra("maturityid");
					mycustomermaturity.setText(data.getStringExtra("maturityname"));

					edit = sp.edit();
					edit.putString("maturity", maturity + "");
					edit.putString("maturityname", mycustomermaturity.getText().toString());
					edit.commit();
					// 继续执行职位的回调
				case 3:
					// 职位的回调
					int jobid = data.getIntExtra("id", 0);
					String jobs = data.getStringExtra("text");
					if (!TextUtils.isEmpty(jobs)) {
						job.setText(jobs);
						codeid.setText(jobid + "");
						edit = sp.edit();
						edit.putString("jodid", jobid + "");
						edit.putString("jobname", job.getText().toString());
						edit.commit();
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Reads the name and mobile number shown in the contact panel and passes them to the sheet.
	 */
	public void showPop() {
		String Username = linkman.getText().toString();
		String p = phone.getText().toString();
		showPop(Username, p);
	}

	public void showPop(final String Username, final String p) {
		// The dial and SMS item labels append the number only when p is not null.
		new ActionSheetDialog(AddCustomerFollow.this).builder().setTitle(Username).setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem(p == null ? "打电话" : "打电话" + p, SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call itself.
						intent.setData(Uri.parse("tel:" + p));
						startActivity(intent);
					}
				}).addSheetItem(p == null ? "发短信" : "发短信" + p, SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Uri uri = Uri.parse("smsto:" + p);
						Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri);
						mIntent.putExtra("sms_body", "");
						startActivity(mIntent);
					}
				}).addSheetItem("保存到手机", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						ContentResolver cr = getContentResolver();
						Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
						ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
						// Three inserts run as one batch: a raw contact first, then the name and
						// phone data rows, which take their raw_contact_id from operation 0's
						// result.
						ContentProviderOperation op1 = ContentProviderOperation.newInsert(uri).withValue("account_name", null).build();
						operations.add(op1);
						uri = Uri.parse("content://com.android.contacts/data");
						ContentProviderOperation op2 = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0).withValue("mimetype", "vnd.android.cursor.item/name").withValue(
								"data2", Username).build();
						operations.add(op2);

						ContentProviderOperation op3 = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0).withValue("mimetype",
								"vnd.android.cursor.item/phone_v2").withValue("data1", p).withValue("data2", "2").build();
						operations.add(op3);
						try {
							// applyBatch can throw, for example when contact writing is not
							// permitted, and that case shows the save-failure toast.
							cr.applyBatch("com.android.contacts", operations);
							Toast.makeText(AddCustomerFollow.this, "保存成功", Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							Toast.makeText(AddCustomerFollow.this, "保存失败", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		// Clearing through the editor removes every key in the "sp" file, not only the ones this
		// screen wrote, and it happens only after at least one pick was returned.
		if (edit != null) {
			edit.clear();
			edit.commit();
		}
		super.onDestroy();
	}
}
