package cn.gardalio.yofangmobile.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天文字的表情处理。每个表情字段的值是它的文字代码，字段名是它的图片资源名
 */
public class SmileUtils {
	public static String face_1 = "[f001]";
	public static String face_2 = "[f002]";
	public static String face_3 = "[f003]";
	public static String face_4 = "[f004]";
	public static String face_5 = "[f005]";
	public static String face_6 = "[f006]";
	public static String face_7 = "[f007]";
	public static String face_8 = "[f008]";
	public static String face_9 = "[f009]";
	public static String face_10 = "[f010]";
	public static String face_11 = "[f011]";
	public static String face_12 = "[f012]";
	public static String face_13 = "[f013]";
	public static String face_14 = "[f014]";
	public static String face_15 = "[f015]";
	public static String face_16 = "[f016]";
	public static String face_17 = "[f017]";
	public static String face_18 = "[f018]";
	public static String face_19 = "[f019]";
	public static String face_20 = "[f020]";
	public static String face_21 = "[f021]";
	public static String face_22 = "[f022]";
	public static String face_23 = "[f023]";
	public static String face_24 = "[f024]";
	public static String face_25 = "[f025]";
	public static String face_26 = "[f026]";
	public static String face_27 = "[f027]";
	public static String face_28 = "[f028]";
	public static String face_29 = "[f029]";
	public static String face_30 = "[f030]";
	public static String face_31 = "[f031]";
	public static String face_32 = "[f032]";
	public static String face_33 = "[f033]";
	public static String face_34 = "[f034]";
	public static String face_35 = "[f035]";
	public static String face_36 = "[f036]";
	public static String face_37 = "[f037]";
	public static String face_38 = "[f038]";
	public static String face_39 = "[f039]";
	public static String face_40 = "[f040]";
	public static String face_41 = "[f041]";
	public static String face_42 = "[f042]";
	public static String face_43 = "[f043]";
	public static String face_44 = "[f044]";
	public static String face_45 = "[f045]";
	public static String face_46 = "[f046]";
	public static String face_47 = "[f047]";
	public static String face_48 = "[f048]";
	public static String face_49 = "[f049]";
	public static String face_50 = "[f050]";
	public static String face_51 = "[f051]";
	public static String face_52 = "[f052]";
	public static String face_53 = "[f053]";
	public static String face_54 = "[f054]";
	public static String face_55 = "[f055]";
	public static String face_56 = "[f056]";
	public static String face_57 = "[f057]";
	public static String face_58 = "[f058]";
	public static String face_59 = "[f059]";
	public static String face_60 = "[f060]";
	public static String face_61 = "[f061]";
	public static String face_62 = "[f062]";
	public static String face_63 = "[f063]";
	public static String face_64 = "[f064]";
	public static String face_65 = "[f065]";
	public static String face_66 = "[f066]";
	public static String face_67 = "[f067]";
	public static String face_68 = "[f068]";
	public static String face_69 = "[f069]";
	public static String face_70 = "[f070]";
	public static String face_71 = "[f071]";
	public static String face_72 = "[f072]";
	public static String face_73 = "[f073]";
	public static String face_74 = "[f074]";
	public static String face_75 = "[f075]";
	public static String face_76 = "[f076]";
	public static String face_77 = "[f077]";
	public static String face_78 = "[f078]";
	public static String face_79 = "[f079]";
	public static String face_80 = "[f080]";
	public static String face_81 = "[f081]";
	public static String face_82 = "[f082]";
	public static String face_83 = "[f083]";
	public static String face_84 = "[f084]";
	public static String face_85 = "[f085]";
	public static String face_86 = "[f086]";
	public static String face_87 = "[f087]";
	public static String face_88 = "[f088]";
	public static String face_89 = "[f089]";
	public static String face_90 = "[f090]";
	public static String face_91 = "[f091]";
	public static String face_92 = "[f092]";
	public static String face_93 = "[f093]";
	public static String face_94 = "[f094]";
	public static String face_95 = "[f095]";
	public static String face_96 = "[f096]";
	public static String face_97 = "[f097]";
	public static String face_98 = "[f098]";
	public static String face_99 = "[f099]";
	public static String face_100 = "[f100]";
	public static String face_101 = "[f101]";
	public static String face_102 = "[f102]";
	public static String face_103 = "[f103]";
	public static String face_104 = "[f104]";
	public static String face_105 = "[f105]";

	/** 表情文字代码 -> 图片资源名 */
	private static final Map<String, String> faces = new HashMap<String, String>();

	/** 方括号中的文字代码 */
	private static final Pattern code = Pattern.compile("\\[[^\\[\\]]*\\]");

	static {
		for (Field field : SmileUtils.class.getFields()) {
			try {
				faces.put((String) field.get(null), field.getName());
			} catch (IllegalAccessException e) {
			}
		}
	}

	/** 把文字中的表情代码换成表情图片 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = code.matcher(text);
		while (matcher.find()) {
			String name = faces.get(matcher.group());
			if (name != null) {
				spannable.setSpan(new ImageSpan(context, context.getResources().getIdentifier(name, "drawable",
						context.getPackageName())), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/** 是否是表情的文字 */
	public static boolean containsKey(String key) {
		return faces.containsKey(key);
	}
}
