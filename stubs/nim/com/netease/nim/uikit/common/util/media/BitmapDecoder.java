// Stand-in for NetEase NIM UIKit: bitmap decoding.
package com.netease.nim.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapDecoder {
    public static Bitmap decode(InputStream is) {
        try {
            return is == null ? null : BitmapFactory.decodeStream(is);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
