package cn.brivevan.outside.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings such as "  " count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 服务器把空值返回为文本"null"，显示时null和"null"都换成空串
	 */
	public static String nullToString(String str) {
		// The match is exact and case-sensitive, so "NULL" or " null" is returned unchanged.
		if (str == null || "null".equals(str)) {
			return "";
		}
		return str;
	}

	/**
	 * 32位小写十六进制的MD5（UTF-8编码），用作环信登录密码
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null str throws here.
			byte[] digest = md.digest(str.getBytes(GlobalVar.CODE_FORMART));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff stops negative bytes from sign-extending, and %02x keeps the leading
				// zero: byte -1 gives "ff", byte 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions become unchecked, so callers need no catch.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
