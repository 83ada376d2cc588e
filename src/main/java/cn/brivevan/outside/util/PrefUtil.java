package cn.brivevan.outside.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写工具类，所有值都保存在GlobalVar.PREFERENCES_FILE文件中
 *
 */
public class PrefUtil {

	private static SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences(GlobalVar.PREFERENCES_FILE, Context.MODE_PRIVATE);
	}

	public static void putString(Context ctx, String key, String value) {
		getPreferences(ctx).edit().putString(key, value).commit();
	}

	public static String getString(Context ctx, String key, String defValue) {
		return getPreferences(ctx).getString(key, defValue);
	}

	public static void putLong(Context ctx, String key, long value) {
		getPreferences(ctx).edit().putLong(key, value).commit();
	}

	public static long getLong(Context ctx, String key, long defValue) {
		return getPreferences(ctx).getLong(key, defValue);
	}
}
