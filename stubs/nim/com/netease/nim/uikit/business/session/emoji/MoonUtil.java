// Stand-in for NetEase NIM UIKit: puts message text into views; emoji tags stay as text (no emoji pictures in this build).
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

public class MoonUtil {
    public static void identifyFaceExpression(Context context, View textView, String value, int align) {
        if (textView instanceof TextView) ((TextView) textView).setText(value);
    }

    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        // emoji tags such as [大笑] are kept as typed
    }
}
