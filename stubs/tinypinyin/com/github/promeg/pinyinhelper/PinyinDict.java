// Stand-in for TinyPinyin's PinyinDict: a word list that refines readings.
package com.github.promeg.pinyinhelper;

public interface PinyinDict {
}
