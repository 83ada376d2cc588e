/*
 * Sets up process-wide services when the application process starts and exposes them through
 * static fields and delegate methods. onCreate stores this object and its context statically, then
 * starts push and the background location service. Next it sets the dhroid paging and network
 * constants and initializes the Baidu map SDK. It then registers dependency bindings, and
 * initializes the image loader, the local database and finally the chat helper. Order matters: the
 * IoC container gets the application before any bind or get, and Const.DATABASE_VERSION is
 * assigned before dhDB.init reads it. Location fixes reach SpUtil through myListener once
 * loadLocation has created the client, and every account and contact method forwards to the shared
 * static hxSDKHelper.
 */
package cn.brivevan.outside.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.brivevan.outside.bean.chat.User;
import cn.brivevan.outside.service.LocationService;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.GlobalVar;
import cn.brivevan.outside.util.ImageLoaders;
import cn.brivevan.outside.util.SpUtil;
import cn.brivevan.outside.util.chat.DemoHXSDKHelper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.igexin.sdk.PushManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.DialogImpl;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Instance;
import net.duohuo.dhroid.ioc.IocContainer;

public class CmspApplication extends Application {
	
	/**
	 * Assigned in onCreate, so getInstance returns null until the application has been created.
	 */
	private static CmspApplication instance;
	/**
	 * Also assigned in onCreate; getContext returns null before that, and myListener writes
	 * through it.
	 */
	public static Context mContext;
	public static String currentUserNick = "";
	/**
	 * Created when the class loads and shared by all callers; onInit runs at the end of onCreate,
	 * and the contact, name, password and logout methods below all delegate to it.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	
	public static Context getContext() {
		return mContext;
	}

	/**
	 * baidu location 声明LocationClient类
	 */
	public LocationClient mLocationClient = null;
	/**
	 * Receives each fix from mLocationClient once loadLocation has registered it, and copies
	 * latitude, longitude and the address string into SpUtil.
	 */
	public BDLocationListener myListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Runs on every fix from the client; not checked here, as SpUtil keeps the stored values
			// when a fix has no valid coordinates or no address.
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			String address = location.getAddrStr();
			SpUtil.setLatitude(mContext, latitude);
			SpUtil.setLongitude(mContext, longitude);
			SpUtil.setAddress(mContext, address);

		}
	};

	/**
	 * The first call builds the client, registers myListener, applies the options and starts it.
	 * Every later call reuses that client and only asks for one more fix, so the options here are
	 * applied once.
	 */
	public void loadLocation() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			// Fixes are reported in Baidu's bd09ll latitude/longitude system, and that is what the
			// listener stores.
			option.setCoorType("bd09ll");
			// Needed so that getAddrStr in myListener can return an address.
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		} else {
			mLocationClient.requestLocation();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = this;
		// mContext must already be set here, because this line and the following SDK calls pass it
		// on.
		GlobalVar.APP_VERSION = AppUtils.getVersionName(mContext);
		PushManager.getInstance().initialize(mContext);
		// 启动后台定位服务
		Intent intent = new Intent(mContext,LocationService.class);
		// Runs on every process start, so the service is (re)started whenever the application is
		// created.
		startService(intent);		
		//改变网络请求时分页的key名称
		Const.netadapter_page_no="page";
		Const.netadapter_step="rows";
		Const.response_total = "total";
		Const.response_data="rows";
		// 网络请求默认步长 
		Const.netadapter_step_default=20;
		//使用时间线后，当一页返回的数据不正确时，数据库中数据展示不完全时，这个字段很重要。
		Const.netadapter_json_timeline="pubdate";
		//数据库版本变化升级时，保证数据库更新。
		Const.DATABASE_VERSION=20;
		// 最大的线程数
		Const.net_pool_size = 30;
		//出概率错误是否重试
		Const.net_error_try = true;
		
		//静态初始化百度地图
		SDKInitializer.initialize(mContext);
		
		//注入到 ioc中
		IocContainer.getShare().initApplication(this);
		//依赖注入dialog实现类
		IocContainer.getShare().bind(DialogImpl.class).to(IDialog.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);
		//依赖注入数据填充类
		IocContainer.getShare().bind(CmspValueFixer.class).to(ValueFix.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);
		// Bound under the name "testmm" rather than to an interface, as a single shared instance.
		IocContainer.getShare().bind(CmspManagerMM.class).name("testmm").scope(Instance.InstanceScope.SCOPE_SINGLETON);
		//依赖注入，且每次获得都是一个新的实例, 实例化后执行perpare方法，对实例化的对象进行 设置name属性
		IocContainer.getShare().bind(CmspDateHelper.class).to(CmspDateHelper.class).scope(Instance.InstanceScope.SCOPE_PROTOTYPE).perpare(new Instance.PerpareAction() {
			@Override
			public void perpare(Object obj) {
				((CmspDateHelper) obj).setName("我是在初始化是提供名字的");
			}
		});
		ImageLoaders.getInstance().init(this);
		// 初始化数据库
		DhDB dhDB = IocContainer.getShare().get(DhDB.class);
    	// Opens the database file "outsidedb.db" with the version set above.
    	dhDB.init("outsidedb.db", Const.DATABASE_VERSION);
    	
    	// Runs last, after the IoC container and the database are ready.
    	hxSDKHelper.onInit(mContext);
	}

	public static CmspApplication getInstance() {
		return instance;
	}
	
	/**
	 * Walks the running processes and returns the name of the one whose pid equals pID. If the
	 * package lookup for that process throws, the exception is swallowed and the search goes on,
	 * so the result is then null. The label lookup's result is discarded; only whether it throws
	 * affects the outcome.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List processes = am.getRunningAppProcesses();
		Iterator iterator = processes.iterator();
		PackageManager pm = this.getPackageManager();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (iterator.next());
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				// 查询失败时继续查找下一个进程
			}
		}
		return processName;
	}
	
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}
	
	public String getUserName(){
		return hxSDKHelper.getHXId();
	}
	
	public String getPassword(){
		return hxSDKHelper.getPassword();
	}
	
	public void setUserName(String username){
		hxSDKHelper.setHXId(username);
	}
	
	public void setPassword(String pwd){
		hxSDKHelper.setPassword(pwd);
	}
	
	/**
	 * Passes the caller's callback straight to the chat helper's logout.
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}

}
