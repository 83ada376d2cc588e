package cn.brivevan.outside.util;

import java.util.regex.Pattern;

/**
 * 输入校验规则
 *
 */
public class VationRulesUtils {

	/**
	 * ASCII digits only; the + makes an empty string fail.
	 */
	private static final Pattern NUM = Pattern.compile("^[0-9]+$");
	// 11位手机号，1开头，第二位3-9
	private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

	/**
	 * 是否为纯数字（true时调用方提示"不能是纯数字"）；空串不是纯数字
	 */
	public static boolean isNum(String str) {
		// All three checks trim first, so " 123 " counts as all digits.
		return str != null && NUM.matcher(str.trim()).matches();
	}

	/**
	 * 是否为合法手机号
	 */
	public static boolean isphone(String str) {
		return str != null && PHONE.matcher(str.trim()).matches();
	}

	/**
	 * 是否为合法邮箱
	 */
	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}
}
