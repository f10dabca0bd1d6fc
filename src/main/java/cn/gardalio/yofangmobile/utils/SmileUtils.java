package cn.gardalio.yofangmobile.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * 聊天文字的表情处理。应用没有带表情图片，所以没有表情字段，文字原样返回
 */
public class SmileUtils {
	public static Spannable getSmiledText(Context context, CharSequence text) {
		return Spannable.Factory.getInstance().newSpannable(text);
	}

	/** 是否是表情的文字，没有表情时总为false */
	public static boolean containsKey(String key) {
		return false;
	}
}
