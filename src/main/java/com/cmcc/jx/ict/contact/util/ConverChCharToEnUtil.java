/*
 * Turns names into search keys. spell gives each character its first pinyin reading, or the
 * character itself in uppercase. The two converter methods join first letters or full spellings,
 * and converEnToNumber maps letters to phone keypad digits for dial-pad search.
 */
package com.cmcc.jx.ict.contact.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j，多音字取第一个读音），其他字符原样大写保留
 */
public class ConverChCharToEnUtil {
	/**
	 * One digit per letter from A to Z, read at index c - 'A'.
	 */
	private static final String KEYPAD = "22233344455566677778889999";

	/**
	 * 每个字的拼音首字母，如 张伟 → ZW
	 */
	public static String converterToAllFirstSpellsUppercase(String chines) {
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			// A character with no reading keeps itself in uppercase, so 张a gives ZA.
			sb.append(spell(c).charAt(0));
		}
		return sb.toString();
	}

	/**
	 * 全拼，如 张伟 → ZHANGWEI
	 */
	public static String converterToPingYingHeadUppercase(String chines) {
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			sb.append(spell(c));
		}
		return sb.toString();
	}

	/**
	 * 字母转为电话键盘上的数字，如 ZW → 99
	 */
	public static String converEnToNumber(String en) {
		StringBuilder sb = new StringBuilder();
		for (char c : en.toUpperCase().toCharArray()) {
			// Only A to Z are mapped. Digits and other characters pass through unchanged.
			sb.append(c >= 'A' && c <= 'Z' ? KEYPAD.charAt(c - 'A') : c);
		}
		return sb.toString();
	}

	private static String spell(char c) {
		// A new format for each character. WITH_V writes ü as V, so 吕 becomes LV.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			String[] spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// pinyin4j gives null for characters it has no reading for, such as digits or Latin
			// letters, and those fall through to the uppercase fallback.
			if (spells != null && spells.length > 0) {
				return spells[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return String.valueOf(Character.toUpperCase(c));
	}
}
