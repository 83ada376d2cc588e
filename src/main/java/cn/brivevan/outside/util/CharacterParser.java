package cn.brivevan.outside.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（用于通讯录按首字母排序、搜索），拼音由pinyin4j取得
 *
 */
public class CharacterParser {

	/**
	 * A single instance is created eagerly, and its output format is shared by all callers.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	private HanyuPinyinOutputFormat format;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 becomes "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 把一个汉字转成小写无声调拼音（多音字取第一个读音）；不是汉字时原样返回
	 */
	private String convert(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// pinyin4j returns null for characters that are not Chinese, such as Latin letters and
			// digits; the character is then kept as it is.
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return String.valueOf(c);
	}

	/**
	 * 整个字符串转成拼音，例如"张三"为"zhangsan"，"Tom张"为"Tomzhang"
	 */
	public String getPinyin(String chs) {
		StringBuilder buffer = new StringBuilder();
		// chs must not be null; an empty string gives "".
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(convert(chs.charAt(i)));
		}
		return buffer.toString();
	}
}
