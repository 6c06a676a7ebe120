// Stand-in for TinyPinyin's Chinese city lexicon: no extra words (readings come from ICU alone).
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

import com.github.promeg.pinyinhelper.PinyinDict;

public class CnCityDict implements PinyinDict {
    private static CnCityDict instance;

    public static synchronized CnCityDict getInstance(Context context) {
        if (instance == null) instance = new CnCityDict();
        return instance;
    }
}
