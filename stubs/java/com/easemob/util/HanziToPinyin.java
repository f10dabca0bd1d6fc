// Replacement of the Easemob chat SDK's HanziToPinyin, done with pinyin4j: one Token per character,
// whose target is the upper-case toneless pinyin of a Chinese character, else the character itself.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.ArrayList;

public class HanziToPinyin
{
	public static class Token
	{
		public String target;
	}

	private static final HanziToPinyin instance = new HanziToPinyin();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin()
	{
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static HanziToPinyin getInstance()
	{
		return instance;
	}

	public ArrayList<Token> get(String input)
	{
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (char c : input.toCharArray()) {
			Token token = new Token();
			token.target = String.valueOf(c);
			try {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (pinyin != null && pinyin.length > 0) {
					token.target = pinyin[0];
				}
			} catch (Exception e) {
			}
			tokens.add(token);
		}
		return tokens;
	}
}
