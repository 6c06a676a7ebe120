// Stand-in for TinyPinyin: Han characters to upper-case pinyin through the platform's ICU "Han-Latin"
// transliterator (android.icu); other characters stay as they are.
package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;

public class Pinyin {
    private static Transliterator transliterator;

    public static class Config {
        final List<PinyinDict> dicts = new ArrayList<>();

        public Config with(PinyinDict dict) {
            if (dict != null) dicts.add(dict);
            return this;
        }
    }

    public static Config newConfig() {
        return new Config();
    }

    /**
     * The dictionaries in config are never read, so toPinyin(String, separator) converts each
     * character alone; TinyPinyin uses them to pick readings of whole words.
     */
    public static void init(Config config) {
        translit();
    }

    private static synchronized Transliterator translit() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
        }
        return transliterator;
    }

    public static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    public static String toPinyin(char c) {
        return isChinese(c) ? translit().transliterate(String.valueOf(c)).trim() : String.valueOf(c);
    }

    public static String toPinyin(String str, String separator) {
        if (str == null) return null;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (i > 0) out.append(separator);
            out.append(toPinyin(str.charAt(i)));
        }
        return out.toString();
    }
}
