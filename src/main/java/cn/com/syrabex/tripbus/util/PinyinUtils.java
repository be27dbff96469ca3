/*
 * Turns text into a lowercase Latin spelling for sorting cities, and picks an index letter from
 * it. From Android 10 on, a lazily created, cached ICU transliterator does the work; on older
 * devices the text is only lowercased.
 */
package cn.com.syrabex.tripbus.util;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 汉字转拼音，用于城市排序与索引
 */
public class PinyinUtils {
    private static Transliterator transliterator;

    /**
     * 全拼（小写，无声调、无空格）
     */
    public static String getPingYin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text.toLowerCase(Locale.ROOT);
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator.transliterate(text).replace(" ", "");
    }

    /**
     * 首字母（大写），非字母为 "#"
     */
    public static String getFirst(String text) {
        String pinyin = getPingYin(text);
        // Han characters left untransliterated count as letters but lie above 'z', so they fall to
        // "#". For example, "北京" gives "B" on Android 10 and later, and "#" below it.
        if (pinyin.isEmpty() || !Character.isLetter(pinyin.charAt(0)) || pinyin.charAt(0) > 'z') {
            return "#";
        }
        return pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
    }
}
