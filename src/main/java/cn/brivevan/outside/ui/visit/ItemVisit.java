/*
 * Records a customer visit and posts it to the server together with the device location. onCreate
 * starts a Baidu LocationClient, and its listener keeps latitude and longitude current and fills
 * the contact address. When the SDK gives no address, it falls back to BaiduUtil reverse lookup.
 * addDate runs format checks, then checkData's empty checks, then a network check, then posts the
 * form plus the coordinates and the most recently created stored user. On success it clears the
 * form and opens ItemVisitList. The coordinates are shared by the listener, showLocation and
 * addDate, and they stay 0 until the first fix arrives.
 */
package cn.brivevan.outside.ui.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.common.ShowLocation;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.BaiduUtil;
import cn.brivevan.outside.util.VationRulesUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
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

public class ItemVisit extends BaseActivity {
	@InjectView(id = R.id.wdbf_qymc)
	EditText wdbf_qymc;
	@InjectView(id = R.id.wdbf_lxr)
	EditText wdbf_lxr ;
	@InjectView(id = R.id.wdbf_sjh)
	EditText wdbf_sjh ;
	@InjectView(id = R.id.wdbf_bgdh)
	EditText wdbf_bgdh ;
	@InjectView(id = R.id.wdbf_cyyx)
	EditText wdbf_cyyx ;
	@InjectView(id = R.id.wdbf_bzxx)
	EditText wdbf_bzxx ;
	@InjectView(id=R.id.wdbf_bgdh_qh)
	EditText wdbf_bgdh_qh;
	@InjectView(id=R.id.wdbf_job)
	TextView mSelect;
	
	@InjectView(click="showLocation",id = R.id.wdbf_lxdz)
	TextView wdbf_lxdz;
	@InjectView(id = R.id.wdbf_xxaddress)
	EditText wdbf_xxaddress ;
	@InjectView(click = "toBack", id = R.id.item_wdbf_back)
	View item_wdbf_back;
	@InjectView(click="loadList",id=R.id.item_wdbf_history)
	TextView item_wdbf_history;
	/**
	 * Written only by myListener, and 0 before the first fix.
	 */
	private double latitude;
	private double longitude;
	LocationClient mLocationClient ;
	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;
	@InjectView(id = R.id.item_visit_title)
	TextView title;
	@InjectView(click="addDate",id=R.id.wdbf_button)
	Button wdbf_button;
	
	@InjectView(click="agin",id=R.id.aginvisittv)
	TextView agintv;
	private int selectId = 0;

	/**
	 * 初始化数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.item_wdbf);
		Intent i =getIntent();
		title.setText(i.getStringExtra("title"));
		// Started at creation so a fix can arrive before the user taps submit or the address
		// field.
		loadLocation();
		// The listener set here opens the visit history list.
		item_wdbf_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i =new Intent(ItemVisit.this,ItemVisitList.class);
				startActivity(i);
				
			}
		});
	}

	/**
	 * 展示地图
	 */
	public void showLocation(){
		// Both coordinates must pass isValid before the map screen opens. Before any fix arrives,
		// both are still 0 and are checked as they are.
		if(BaiduUtil.isValid(latitude) && BaiduUtil.isValid(longitude) ){
			Intent i = new Intent(ItemVisit.this, ShowLocation.class);
			i.putExtra("latitude",latitude);
			i.putExtra("longitude",longitude);
			startActivity(i);
		}else{
			dialoger.showToastShort(this,"未获取有效经纬度信息");
		}
	}
	
	/**
	 * 提交数据
	 */
	public void addDate(){
		// Format checks run in a fixed order: company name, contact, mobile, detailed address,
		// then email. The first failure shows a dialog whose button only dismisses it, and nothing
		// further runs. A null from a validator counts as a pass.
		Boolean falgname = VationRulesUtils.isNum(wdbf_qymc.getText().toString());
		if(falgname != null && falgname){
			new AlertDialog.Builder(ItemVisit.this)
					.setTitle("提示")
					.setMessage("企业名称不能是纯数字，请重新输入")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {

								}
							}).show();
		}else{
			Boolean falglxr = VationRulesUtils.isNum(wdbf_lxr.getText().toString());
			if(falglxr != null && falglxr){
				new AlertDialog.Builder(ItemVisit.this)
						.setTitle("提示")
						.setMessage("联系人不能是纯数字，请重新输入")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
			}else{
				// The polarity is reversed here: isphone returns true for a valid number, so only
				// an explicit false blocks submission.
				Boolean falgphone = VationRulesUtils.isphone(wdbf_sjh.getText().toString());
				if(falgphone != null && !falgphone){
					new AlertDialog.Builder(ItemVisit.this)
							.setTitle("提示")
							.setMessage("您输入的手机号码不合法，请重新输入")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}else{
					Boolean falgaddress = VationRulesUtils.isNum(wdbf_xxaddress.getText().toString());
					if(falgaddress != null && falgaddress){
						new AlertDialog.Builder(ItemVisit.this)
								.setTitle("提示")
								.setMessage("详细地址不能为纯数字，请重新输入")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					}else{
						// Like the phone check, only an explicit false from isEmail blocks
						// submission.
						Boolean validEmail= VationRulesUtils.isEmail(wdbf_cyyx.getText().toString());
						if(validEmail != null  && !validEmail){
							new AlertDialog.Builder(ItemVisit.this)
									.setTitle("提示")
									.setMessage("您输入的邮箱不合法，请重新输入")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						}else{
							// Empty fields are checked only after the format checks, and the
							// network is checked only after both.
							if(checkData()){
								if(!AppUtils.checkNetWorkStatus(this)){
							        dialoger.showToastLong(this,getResources().getString(R.string.app_network_bad));
								}else{
							       	DhNet net = new DhNet(AppUtils.getUrl("visit_client_Add"));
									// A stored user is required, because its id and name fill the
									// follower, creator and updater fields.
									SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
									Map<String, Object> parmarMap = new HashMap<String, Object>();
									parmarMap.put("CUSTOMERNAME",wdbf_qymc.getText().toString());//客户名称
									parmarMap.put("LINKMAN",wdbf_lxr.getText().toString());//联系人
									parmarMap.put("MOBILE",wdbf_sjh.getText().toString());//联系人手机
									// The area code is prefixed only when one is entered. For
									// example, "010" and "12345678" give "010-12345678", while an
									// empty area code sends "12345678" unchanged.
									String phoneNumber = wdbf_bgdh.getText().toString();
									String phoneCode = wdbf_bgdh_qh.getText().toString();
									if(!phoneCode.equals("")){
										phoneNumber = phoneCode+"-"+phoneNumber;
									}
									parmarMap.put("PHONE",phoneNumber);//办公电话
									parmarMap.put("EMAIL",wdbf_cyyx.getText().toString());//常用邮箱
									parmarMap.put("ADDRESS",wdbf_lxdz.getText().toString());//联系地址
									parmarMap.put("DETAILEDADDRESS",wdbf_xxaddress.getText().toString());//详细地址
									// These are whatever the listener last stored, which is 0 if
									// no fix has arrived yet.
									parmarMap.put("LATITUDE",latitude);//纬度
									parmarMap.put("LONGITUDE",longitude);//经度
									parmarMap.put("STATUS",0);//状态
									parmarMap.put("FOLLOWID",user.getUserid());//拜访人ID
									parmarMap.put("FOLLOWNAME",user.getUsername());//拜访人
									parmarMap.put("UPDATEUSER",user.getUserid());//更新人
									parmarMap.put("CREATEUSER",user.getUserid());//创建人
									parmarMap.put("CREATEUSERNAME",user.getUsername());//创建人姓名
									parmarMap.put("REMARK",wdbf_bzxx.getText().toString());//备注信息
									parmarMap.put("POSITION",mSelect.getText().toString());//职位
									net.addParams(parmarMap);
									NetTask netTask = new NetTask(this) {

										@Override
										public void doInUI(
												Response response,
												Integer transfer) {
			
											try {
												JSONObject data = new JSONObject(
														response.plain());
												// If "success" is missing or is not a boolean,
												// getBoolean throws and the catch below shows the
												// failure toast.
												Boolean success = data.getBoolean("success");
												if(success){
													Toast.makeText(ItemVisit.this.getApplicationContext(), "客户拜访成功！", Toast.LENGTH_LONG).show();
													// Clears the form before opening the list. The area
													// code and position fields are not part of creanDate
													// and keep their text.
													creanDate();
													Intent i = new Intent(ItemVisit.this, ItemVisitList.class);
													startActivity(i);
												}else{
													Toast.makeText(ItemVisit.this, "添加失败", Toast.LENGTH_LONG).show();
												}
											} catch (Exception e) {
												e.printStackTrace();
												Toast.makeText(ItemVisit.this, "添加失败", Toast.LENGTH_LONG).show();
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
			}
		}	}

	/**
	 * 返回上一页
	 */
	public void toBack() {
		finish();
	}
	
	/**
	 * 清空数据
	 */
	public void creanDate(){
		wdbf_qymc.setText("");
		wdbf_lxr.setText("");
		wdbf_sjh.setText("");
		wdbf_bgdh.setText("");
		wdbf_cyyx.setText("");
		wdbf_lxdz.setText("");
		wdbf_xxaddress.setText("");
		wdbf_bzxx.setText("");
	}

	/**
	 * Returns true only when none of the checks below fires. The first one that fires shows its
	 * toast, so only one message appears at a time.
	 */
	private boolean checkData(){
		boolean valid = false;
		if(wdbf_qymc.getText().toString().equals("")){
			dialoger.showToastLong(this,"企业名称不能为空");
		}else if(wdbf_lxr.getText().toString().equals("")){
			dialoger.showToastLong(this,"企业联系人不能为空");
		}else if(wdbf_sjh.getText().toString().equals("")){
			dialoger.showToastLong(this,"手机号码不能为空");
		}else if(wdbf_bgdh.getText().toString().equals("")){
			dialoger.showToastLong(this,"办公电话不能为空");
		}else if(wdbf_cyyx.getText().toString().equals("")){
			dialoger.showToastLong(this,"常用邮箱不能为空");
		}else if(wdbf_lxdz.getText().equals("")){
			dialoger.showToastLong(this,"联系地址不能为空");
		}else if(wdbf_bzxx.getText().toString().equals("")){
			dialoger.showToastLong(this,"备注不能为空");
		}else if(wdbf_xxaddress.getText().toString().equals("")){
			dialoger.showToastLong(this,"详细地址不能为空");
		}else if(mSelect.getText().toString().equals("")){
			dialoger.showToastLong(this,"职位信息不能为空");
		}else{
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Called by the LocationClient for each fix, including fixes from loadLocation's start and
	 * from agin's requestLocation.
	 */
	public 	BDLocationListener myListener =new BDLocationListener(){


		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			String address = bdLocation.getAddrStr();
			// The coordinates are stored before the address branch, so they update even when the
			// address has to be looked up separately.
			longitude = bdLocation.getLongitude();
			latitude = bdLocation.getLatitude();
			// The literal text "null" is treated as a missing address, just like a null reference.
			if(address != null && !address.equals("null")){
				wdbf_lxdz.setText(address);
			}else{
					// The coordinates are turned into strings by concatenation, so 39.9 becomes
					// "39.9".
					BaiduUtil.getAddress(latitude + "", longitude + "",new BaiduUtil.INetAddress() {
					@Override
					public void ok(String address) {
						wdbf_lxdz.setText(address);
					}

					@Override
					public void err(String err) {
						// A lookup failure is shown as a toast and leaves the address field as it
						// was, so the error text is never sent as the address.
						dialoger.showToastLong(ItemVisit.this, err);
					}
				});
			}
		}
	};
	private void loadLocation(){
		mLocationClient= new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// Asks the SDK to include an address in each fix, which the listener uses directly when it
		// is present.
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		// bd09ll coordinates are what get sent to the server and to ShowLocation.
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);
		// From here on, fixes are delivered to myListener.
		mLocationClient.start();
		
	}
	@Override
	protected void onDestroy() {
		// The guard covers the case where the client was never created.
		if(mLocationClient!=null){
			mLocationClient.stop();
		}
		super.onDestroy();
		
	}
	/**
	 * Re-requests a fix so the address and coordinates refresh.
	 */
	public  void agin(){
		if(!AppUtils.checkNetWorkStatus(this)){
			dialoger.showToastLong(this,getResources().getString(R.string.app_network_bad));
		}else{
			if(mLocationClient!=null){
				// The toast appears as soon as the request is issued; the new address arrives
				// later through myListener.
				mLocationClient.requestLocation();
				Toast.makeText(this, "定位地址刷新成功！", Toast.LENGTH_LONG).show();
			}
		}
		
	}

	/**
	 * 检查网络
	 */
	private void checkNet() {
		boolean flag= AppUtils.checkNetWorkStatus(this);
		if(!flag){
			dialoger.showToastLong(this,getResources().getString(R.string.app_network_bad));
		}
	}
	
	

}
