// Stand-in for NetEase NIM UIKit: image button with a checked and a normal look.
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CheckedImageButton extends ImageButton {
    private boolean checked;
    private int normalBkResId;
    private int checkedBkResId;
    private Bitmap normalImage;
    private Bitmap checkedImage;

    public CheckedImageButton(Context context) {
        super(context);
    }

    public CheckedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    public void setNormalBkResId(int resId) {
        normalBkResId = resId;
        refresh();
    }

    public void setCheckedBkResId(int resId) {
        checkedBkResId = resId;
        refresh();
    }

    public void setNormalImage(Bitmap bitmap) {
        normalImage = bitmap;
        refresh();
    }

    public void setCheckedImage(Bitmap bitmap) {
        checkedImage = bitmap;
        refresh();
    }

    public void setPaddingValue(int value) {
        setPadding(value, value, value, value);
    }

    private void refresh() {
        int bk = checked ? checkedBkResId : normalBkResId;
        if (bk != 0) setBackgroundResource(bk);
        Bitmap image = checked && checkedImage != null ? checkedImage : normalImage;
        if (image != null) setImageBitmap(image);
    }
}
