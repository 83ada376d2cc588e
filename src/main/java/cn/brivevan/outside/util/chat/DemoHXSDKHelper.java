package cn.brivevan.outside.util.chat;

import android.content.Context;

import cn.brivevan.outside.bean.chat.User;
import cn.brivevan.outside.util.PrefUtil;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信帮助类：保存环信账号和密码、联系人，登录状态和退出登录。
 * CmspApplication创建唯一的实例，getInstance()返回它。
 *
 */
public class DemoHXSDKHelper {

	private static final String PREF_USERNAME = "hx_username";
	private static final String PREF_PASSWORD = "hx_password";

	/**
	 * Holds the most recently constructed instance. It is null until the first construction.
	 */
	private static DemoHXSDKHelper me = null;

	private Context appContext;
	private String hxId;
	private String password;
	private Map<String, User> contactList;

	public DemoHXSDKHelper() {
		me = this;
	}

	public static DemoHXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 在Application.onCreate中调用，账号和密码保存在SharedPreferences中
	 */
	public void onInit(Context context) {
		// Until this runs, the account and password live only in memory and are neither read from
		// nor written to preferences.
		appContext = context;
	}

	/**
	 * 环信是否已登录
	 */
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}

	public String getHXId() {
		// The stored value is read only while the field is null. Once set, later changes to the
		// preference are not seen.
		if (hxId == null && appContext != null) {
			hxId = PrefUtil.getString(appContext, PREF_USERNAME, null);
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		if (appContext != null) {
			PrefUtil.putString(appContext, PREF_USERNAME, hxId);
		}
	}

	public String getPassword() {
		if (password == null && appContext != null) {
			password = PrefUtil.getString(appContext, PREF_PASSWORD, null);
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		if (appContext != null) {
			PrefUtil.putString(appContext, PREF_PASSWORD, password);
		}
	}

	/**
	 * Never returns null: after setContactList(null), the next call makes a new empty map.
	 */
	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new HashMap<String, User>();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 退出环信：成功后清除保存的密码和联系人，再回调callback
	 */
	public void logout(final EMCallBack callback) {
		// callback must not be null, since every outcome is forwarded to it.
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				// Only the password and contacts are cleared; the stored account stays. On error
				// nothing is cleared.
				setPassword(null);
				setContactList(null);
				callback.onSuccess();
			}

			@Override
			public void onProgress(int progress, String status) {
				callback.onProgress(progress, status);
			}

			@Override
			public void onError(int code, String message) {
				callback.onError(code, message);
			}
		});
	}
}
