package cn.brivevan.outside.util;

import android.util.Log;

/**
 * 日志工具类，只在GlobalVar.isDebug为true时输出
 *
 */
public class Logger {

	public static void i(String tag, String msg) {
		if (GlobalVar.isDebug) {
			// Only info level is offered, and nothing is logged when isDebug is false.
			Log.i(tag, msg);
		}
	}
}
