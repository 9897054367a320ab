package com.prisatix.wuhan.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/** The first letters of the pinyin of a text. */
public class ConverterToFirstSpellUtil {

	/** Each Chinese character becomes the first letter of its pinyin; other characters stay. */
	public static String converterToFirstSpell(String chines) {
		StringBuilder spell = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			spell.append(pinyin == null || pinyin.length == 0 ? c : pinyin[0].charAt(0));
		}
		return spell.toString();
	}
}
