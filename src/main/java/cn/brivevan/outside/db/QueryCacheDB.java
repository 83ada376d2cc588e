package cn.brivevan.outside.db;

import cn.brivevan.outside.application.CmspApplication;
import cn.brivevan.outside.util.PrefUtil;
import cn.brivevan.outside.util.SpUtil;

/**
 * 本地缓存：应用版本号、首页模块、通讯录人员、部门和常用联系人的服务器返回数据，
 * 先显示缓存再请求网络。保存在SharedPreferences中。
 *
 */
public class QueryCacheDB {

	/**
	 * The favourites go through PrefUtil under this key. The other caches use SpUtil's own
	 * methods.
	 */
	private static final String APP_PHONE_KEY = "app_phone_key";

	/**
	 * Each call passes CmspApplication.getContext(), so callers never need a Context.
	 */
	public static String getVersion() {
		return SpUtil.getAppVersion(CmspApplication.getContext());
	}

	public static void setVersion(String version) {
		SpUtil.setAppVersion(CmspApplication.getContext(), version);
	}

	public static String getHomeItemData() {
		return SpUtil.getHomeItemData(CmspApplication.getContext());
	}

	public static void setHomeItemData(String data) {
		SpUtil.setHomeItemData(CmspApplication.getContext(), data);
	}

	public static String getPersonnelData() {
		return SpUtil.getPersonnelData(CmspApplication.getContext());
	}

	public static void setPersonnelData(String data) {
		SpUtil.setPersonnelData(CmspApplication.getContext(), data);
	}

	public static String getDepartmentData() {
		return SpUtil.getDepartmentData(CmspApplication.getContext());
	}

	public static void setDepartmentData(String data) {
		SpUtil.setDepartmentData(CmspApplication.getContext(), data);
	}

	// 常用联系人（收藏）
	public static String getPhoneData() {
		// null when nothing has been saved yet.
		return PrefUtil.getString(CmspApplication.getContext(), APP_PHONE_KEY, null);
	}

	public static void setPhoneData(String data) {
		// Replaces the whole stored value with data.
		PrefUtil.putString(CmspApplication.getContext(), APP_PHONE_KEY, data);
	}
}
