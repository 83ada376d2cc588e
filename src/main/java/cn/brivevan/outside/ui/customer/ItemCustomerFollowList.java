/*
 * Shows one customer's follow-up records and contact card, taking the customer id and name from
 * the launching intent's extras. On creation it loads the record list through a NetJSONAdapter
 * only when the network check passes, and it fetches the contact details into the header text
 * views in every case. It also registers a receiver that reloads the list on a refresh broadcast,
 * and onDestroy unregisters that receiver. Tapping a row's content area opens that record's detail
 * screen. Tapping the row itself or the header phone block opens an action sheet that dials the
 * number, texts it or saves it to the device contacts.
 */
package cn.brivevan.outside.ui.customer;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.Customer;
import cn.brivevan.outside.bean.CustomerFollow;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.StringUtils;
import cn.brivevan.outside.view.ActionSheetDialog;
import cn.brivevan.outside.view.RefreshListView;

import java.util.ArrayList;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCustomerFollowList extends BaseActivity{
	/**
	 * One CustomerFollow is reused for every detail tap. Each click in loadData overwrites the
	 * fields it sets before passing the object along, so any field not set there keeps whatever
	 * value it already held.
	 */
	CustomerFollow cf=new CustomerFollow();
	@InjectView(id = R.id.wdkhgj_listview,itemClick="itemClick")
	RefreshListView listview;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	private NetJSONAdapter adapter;
	Customer cust;
	@InjectView(click="toBack",id=R.id.item_wdkh_genjback)
	View item_wdkh_genjback;
	BroadcastReceiver mRefreshBroadcastReceiver;
	@InjectView(id=R.id.item_wdkh_add)
	TextView item_wdkh_add;
	@InjectView(click="showPops",id=R.id.follow_phones)
	LinearLayout folloPhone;
	@InjectView(id=R.id.myfollow_coustomername)
	TextView myfollowCoustomername;
	@InjectView(id=R.id.mylinkman_username)
	TextView mylinkmanUsername;
	@InjectView(id=R.id.mylinkman_job)
	TextView mylinkmanJob;
	@InjectView(id=R.id.mylinkman_phone)
	TextView mylinkmanPhone;
	@InjectView(id=R.id.mylinkman_phone_number)
	TextView mylinkmanPhoneNumber;
	@InjectView(id=R.id.mylinkman_address)
	TextView mylinkmanAddress;
	@InjectView(id=R.id.wdgj_none_text)
	TextView noneText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.item_wdkh_genj);	
		//检查网络并且从服务端加载数据到进去界面
		checkInternet();
		//初始化广播接收者
		initReceiver();
		//搜索联系人
		searchDetail();
		// Reads the extras at click time and forwards the same id and name to AddCustomerFollow,
		// so the launching intent must carry extras.
		item_wdkh_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle b=getIntent().getExtras();
				String cname=b.getString("name");
				int cid=b.getInt("id");
				Intent intent=new Intent(ItemCustomerFollowList.this, AddCustomerFollow.class);
				intent.putExtra("id", cid);
				intent.putExtra("name", cname);
				startActivity(intent);
			}
		});
		// This listener replaces any click listener already on the view. It passes the header's
		// name, MOBILE and PHONE texts, trimmed, to showPops.
		folloPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPops(mylinkmanUsername.getText().toString().trim(),
						mylinkmanPhone.getText().toString().trim(),mylinkmanPhoneNumber.getText().toString().trim());
				
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initReceiver, which onCreate calls. Without this call the
		// receiver would outlive the activity.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
	
	public void toBack(){
		finish();
	}
	//检查网络状态
	private void checkInternet(){
		// When offline, only a long toast is shown and loadData is skipped, so no adapter is
		// created. The refresh receiver relies on this and runs the check again when it finds no
		// adapter.
		if(!AppUtils.checkNetWorkStatus(this)){
			dialoger.showToastLong(this,getResources().getString(R.string.app_network_bad));
		}else{
			loadData();
		}
	}
	//搜索联系人详情
	private void searchDetail(){
		// Bundle.getInt returns 0 when "id" is missing, and that 0 is still sent as the ID
		// parameter.
		Bundle b=getIntent().getExtras();
		int cid=b.getInt("id");
		// This request runs whether or not the network check passed, so the detail request is
		// issued even when offline.
		DhNet dNet=new DhNet(AppUtils.getUrl("outside_customer_client_initDetail"));
		dNet.addParam("ID", cid);
		NetTask task=new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// The body is parsed as one flat JSON object. getString throws if a key is
					// absent, which jumps to the catch: fields set before the missing key keep
					// their text, later ones stay unset, and a failure toast appears.
					JSONObject jsonObject = new JSONObject(response.plain());
					System.out.println(jsonObject);
					myfollowCoustomername.setText(StringUtils.nullToString(jsonObject.getString("CUSTOMERNAME")));
					mylinkmanUsername.setText(StringUtils.nullToString(jsonObject.getString("LINKMAN")));
					mylinkmanJob.setText(StringUtils.nullToString(jsonObject.getString("POSITION")));
					mylinkmanPhone.setText(StringUtils.nullToString(jsonObject.getString("MOBILE")));
					mylinkmanPhoneNumber.setText(StringUtils.nullToString(jsonObject.getString("PHONE")));
					mylinkmanAddress.setText(StringUtils.nullToString(jsonObject.getString("ADDRESS")));
					
				} catch (Exception e) {
					dialoger.showToastLong(ItemCustomerFollowList.this,"读取数据失败！");
					e.printStackTrace();
					
				}
			}
		};
		dNet.doGetInDialog(task);
	}
	//加载跟进数据
	private void loadData(){
		Bundle b=getIntent().getExtras();
		int cid=b.getInt("id");
		// Each list row is inflated from adapter_wdkh_gj_list. Each addField call pairs a JSON key
		// with a view id in that row.
		adapter=new NetJSONAdapter(AppUtils.getUrl("outside_customer_follow_client_List"), this, R.layout.adapter_wdkh_gj_list);
		adapter.addparam("CUSTOMERID", cid);
		adapter.addField("LINKDATE",R.id.follow_linkman_time);
		adapter.addField("LINKMAN",R.id.follow_linkman_username);
		adapter.addField("CONTENT",R.id.follow_linkman_context);
		adapter.addField("FOLLOWTYPE",R.id.follow_linkman_away);
		adapter.addField("LINKNUMBER",R.id.follow_linkman_phone);
		adapter.addField("MATURITY",R.id.follow_linkman_maturity);
		adapter.addField("POSITION",R.id.follow_linkman_job);
		// 跟进内容一栏打开这条跟进记录的详情
		adapter.addField(new FieldMap("ID", R.id.wdkh_gj_ll) {
			@Override
			public Object fix(View itemV, Integer po, Object o, final Object jo) {
				itemV.findViewById(R.id.wdkh_gj_ll).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// optString gives an empty string for a missing key, so an incomplete row
						// still opens the detail screen.
						JSONObject row = (JSONObject) jo;
						cf.setCUSTOMERNAME(row.optString("CUSTOMERNAME"));
						cf.setLINKMAN(row.optString("LINKMAN"));
						cf.setLINKNUMBER(row.optString("LINKNUMBER"));
						cf.setLINKDATE(row.optString("LINKDATE"));
						cf.setFOLLOWTYPENAME(row.optString("FOLLOWTYPE"));
						cf.setMATURITYNAME(row.optString("MATURITY"));
						cf.setCONTENT(row.optString("CONTENT"));
						startActivity(new Intent(ItemCustomerFollowList.this, ItemCustomerFollowDetail.class).putExtra("cf", cf));
					}
				});
				return o;
			}
		});
		// Only a successful response is inspected, and its raw result must be JSON with an integer
		// total. For example, total 0 shows noneText and total 5 hides it. A missing total throws
		// JSONException, which is only printed, so noneText stays as it was and the success toast
		// is skipped.
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			
			@Override
			public void callBack(Response response) {
				boolean issuccess=response.isSuccess();
				JSONObject job;
				try {
					if(issuccess){
						job = new JSONObject(response.result);
				 
				int size = job.getInt("total");
				if(size == 0){
					noneText.setVisibility(View.VISIBLE);
					} else{
					noneText.setVisibility(View.GONE);
					}
				
				dialoger.showToastShort(ItemCustomerFollowList.this, "加载成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		adapter.refresh();
		adapter.showProgressOnFrist(true);
		listview.setAdapter(adapter);
		
		// Handles clicks on a row that the content area's own listener does not take. It reads the
		// name and phone back from the row's bound text views, so the action sheet shows exactly
		// what the row displays.
		listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView f=(TextView) view.findViewById(R.id.follow_linkman_username);
				TextView t=(TextView) view.findViewById(R.id.follow_linkman_phone);
				showPop(f.getText().toString().trim(), t.getText().toString().trim());
			}
			
		});

	}
	//初始化广播接收者
	private void initReceiver(){
		// Only this one action is registered, so the receiver reacts to nothing else.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.coustmerfollow.refreshFollow");
		
		mRefreshBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("action.coustmerfollow.refreshFollow")){
					// The broadcast reloads the adapter held by the list. That adapter is set only
					// in loadData, which runs only when the network check passes, so without one
					// the check runs again.
					NetJSONAdapter noAdapter = (NetJSONAdapter) listview.getNetAdapter();
					if(noAdapter == null){
						checkInternet();
					}else{
						noAdapter.refresh();
					}
				}
							
			}
		};
		registerReceiver(mRefreshBroadcastReceiver, filter);
	}
	/**
	 * Uses the header's linkman and mobile text, untrimmed, to open the same sheet that list rows
	 * open.
	 */
	public void showPop(){
		String username=mylinkmanUsername.getText().toString();
		String phone=mylinkmanPhone.getText().toString();
		showPop(username, phone);
	}
	
	/**
	 * Builds a three-item sheet titled with the name. When phone is null, the call and text labels
	 * leave out the number. For phone "123", the labels read 打电话123 and 发短信123 and the dial URI is
	 * tel:123.
	 */
	public void showPop(final String username,final String phone){
		new ActionSheetDialog(ItemCustomerFollowList.this)
		.builder()
		.setTitle(username)
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem(phone==null?"打电话":"打电话"+phone, ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent();
						// ACTION_DIAL opens the dialer with the number filled in rather than
						// placing the call.
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"+phone));
						startActivity(intent);
					}
				}).addSheetItem(phone==null?"发短信":"发短信"+phone, ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
						
								Uri uri = Uri.parse("smsto:"+phone); 
								// ACTION_SENDTO with an smsto: URI opens a messaging app addressed
								// to the number, with an empty body.
								Intent  mIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri); 
								mIntent.putExtra("sms_body", ""); 
								startActivity(mIntent);
						
							}
						}).addSheetItem("保存到手机", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										ContentResolver cntentResolver = ItemCustomerFollowList.this.getContentResolver();
										Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
										ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

										// Operation 0 creates the raw contact. Both data inserts
										// use withValueBackReference with index 0 to take its new
										// id, so this operation must stay first in the list.
										ContentProviderOperation op = ContentProviderOperation
												.newInsert(uri).withValue("account_name", null)
												.build();
										operations.add(op);
										uri = Uri.parse("content://com.android.contacts/data");
										op = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0)
												.withValue("mimetype","vnd.android.cursor.item/name")
												.withValue("data2", username).build();
										operations.add(op);
										op = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0)
												.withValue("mimetype","vnd.android.cursor.item/phone_v2")
												.withValue("data1", phone).withValue("data2", "2").build();
										operations.add(op);
										try {
											// All three inserts are applied in one batch, so a
											// failure in any of them means "保存失败" instead of
											// "保存成功".
											cntentResolver.applyBatch("com.android.contacts",operations);
											Toast.makeText(ItemCustomerFollowList.this, "保存成功", Toast.LENGTH_LONG).show();
										} catch (Exception e) {
											Toast.makeText(ItemCustomerFollowList.this, "保存失败", Toast.LENGTH_LONG).show();
											e.printStackTrace();
										}
									}
								}).show();

	}
	/**
	 * Works like showPop but with two numbers. The first item dials mobile and the second dials
	 * phoneNumber, texting uses mobile, and saving stores only mobile as the contact's phone.
	 */
	public void showPops(final String username,final String mobile,final String phoneNumber){
		new ActionSheetDialog(ItemCustomerFollowList.this)
		.builder()
		.setTitle(username)
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem(mobile==null?"打电话":"打电话"+mobile, ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:"+mobile));
						startActivity(intent);
					}
				}).addSheetItem(mobile==null?"打电话":"打电话"+phoneNumber, ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:"+phoneNumber));
								startActivity(intent);
							}
						}).addSheetItem(mobile==null?"发短信":"发短信"+mobile, ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										Uri uri = Uri.parse("smsto:"+mobile); 
										Intent  mIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri); 
										mIntent.putExtra("sms_body", ""); 
										startActivity(mIntent);
										
									}
								}).addSheetItem("保存到手机", ActionSheetDialog.SheetItemColor.Blue,
										new ActionSheetDialog.OnSheetItemClickListener() {
											@Override
											public void onClick(int which) {
												ContentResolver cntentResolver = ItemCustomerFollowList.this.getContentResolver();
												Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
												ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
												
												// Uses the same batch layout as showPop: the raw
												// contact at index 0, then name and phone rows tied
												// to it by back reference. phoneNumber is not saved.
												ContentProviderOperation op = ContentProviderOperation
														.newInsert(uri).withValue("account_name", null)
														.build();
												operations.add(op);
												uri = Uri.parse("content://com.android.contacts/data");
												op = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0)
														.withValue("mimetype","vnd.android.cursor.item/name")
														.withValue("data2", username).build();
												operations.add(op);
												op = ContentProviderOperation.newInsert(uri).withValueBackReference("raw_contact_id", 0)
														.withValue("mimetype","vnd.android.cursor.item/phone_v2")
														.withValue("data1", mobile).withValue("data2", "2").build();
												operations.add(op);
												try {
													cntentResolver.applyBatch("com.android.contacts",operations);
													Toast.makeText(ItemCustomerFollowList.this, "保存成功", Toast.LENGTH_LONG).show();
												} catch (Exception e) {
													Toast.makeText(ItemCustomerFollowList.this, "保存失败", Toast.LENGTH_LONG).show();
													e.printStackTrace();
												}
											}
										}).show();
		
	}
	
}
