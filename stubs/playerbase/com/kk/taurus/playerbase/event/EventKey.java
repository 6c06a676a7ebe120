// Stand-in for PlayerBase's bundle keys.
package com.kk.taurus.playerbase.event;

public interface EventKey {
    String INT_DATA = "int_data";
    String INT_ARG1 = "int_arg1";
    String INT_ARG2 = "int_arg2";
    String STRING_DATA = "string_data";
    String SERIALIZABLE_DATA = "serializable_data";
}
