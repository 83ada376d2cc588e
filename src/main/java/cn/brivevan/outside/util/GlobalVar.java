/*
 * Holds application-wide constants: server roots, storage paths on external storage, file names,
 * result codes and media folder names.
 */
package cn.brivevan.outside.util;

import android.os.Environment;

import java.io.File;

public class GlobalVar {
	// 当前版本号
	public static String APP_VERSION;

	 /**
	  * The server root comes from the "outside.host" system property, with a built-in default; the
	  * upload and client URLs are built by appending to it, so it must end with "/".
	  */
	 public static final String HOST_IMAGE = System.getProperty("outside.host", "http://203.0.113.10:8101/");
	 /**
	  * Resolved once at class load, so a property set later does not change these derived URLs.
	  */
	 public static final String HOST_PAHT = HOST_IMAGE + "upload/";
	 public static final String HOST_NAME = HOST_IMAGE + "client/";
	 
	// 是否是Debug模式
	public static final boolean isDebug = false;
	// 当前APP名称
	public static final String APP_NAME = "outside";
	/**
	 * Must match the application's package name where it is compared with or used as one.
	 */
	public static final String PACKAGE_NAME = "cn.brivevan.outside.ui";

	// 系统配置文件名称
	public static final String SYSTEM_CONFIGNAME = "sysconfig.xml";

	// SD卡路径
	public static final String SDBASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ APP_NAME;

	// 数据库文件名称
	public static final String DATABASE_FILENAME = "outsidedb.db";

	// 保存数据库的文件路径
	public static final String DATABASE_FOLDER = SDBASE_PATH + File.separator
			+ "databases";

	// 下载目录
	public static final String DOWN_FOLDER = SDBASE_PATH + File.separator
			+ "download";

	// 应用程序升级版本文件
	public static final String UPDATE_SERVERAPK = "zx_outside_app.apk";

	// 网络错误
	public static final Integer NETWORK_BAD = 2;

	// 返回成功
	public static final Integer MSG_SUCCESS = 1;

	// 返回失败
	public static final Integer MSG_FAIL = 0;

	// 返回异常
	public static final Integer MSG_EXCEPTION = 4;

	// SharedPreferences保存文件 登陆用户信息
	public static final String PREFERENCES_FILE = "saveUserInfo";

	// 系统编码方式
	public static final String CODE_FORMART = "UTF-8";

	// DESKEY
	public static final String DESKEY = "REPLACE_DES_KEY_";

	// app 中版本升级存放的文件路径
	public static final String APP_DOWN_FILE = "updatefile/";

	// 媒体文件（包括图片和视频）保存文件的目录路径 media
	public static final String MEDIA_PATH="media";

	// 媒体文件（包括图片和视频）保存文件的子目录路径 media/task/
	public static final String MEDIA_TASK_PATH="task/";

	//音频 目录
	public static final String AUDIO_PATH="audio";
}
