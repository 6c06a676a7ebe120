// Stand-in for NetEase NIM UIKit: sticker picker: one row of sticker pictures per category of assets/sticker.
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.io.InputStream;

public class EmoticonPickerView extends LinearLayout {
    private boolean withSticker;
    private IEmoticonSelectedListener listener;

    public EmoticonPickerView(Context context) {
        this(context, null);
    }

    public EmoticonPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setWithSticker(boolean withSticker) {
        this.withSticker = withSticker;
    }

    public void show(IEmoticonSelectedListener listener) {
        this.listener = listener;
        removeAllViews();
        // With stickers off the picker stays empty and no emoji page is ever built, so
        // onEmojiSelected is never called; UIKit's picker also shows an emoji page.
        if (!withSticker) return;
        int size = ScreenUtil.dip2px(48);
        for (StickerCategory c : StickerManager.getInstance().getCategories()) {
            LinearLayout row = new LinearLayout(getContext());
            for (final StickerItem item : c.getStickers()) {
                ImageView iv = new ImageView(getContext());
                try (InputStream is = getContext().getAssets().open(item.getAssetPath())) {
                    iv.setImageBitmap(BitmapFactory.decodeStream(is));
                } catch (Exception ignored) {
                }
                iv.setOnClickListener(v -> {
                    if (this.listener != null) this.listener.onStickerSelected(item.getCategory(), item.getName());
                });
                row.addView(iv, new LayoutParams(size, size));
            }
            HorizontalScrollView scroll = new HorizontalScrollView(getContext());
            scroll.addView(row);
            addView(scroll);
        }
    }
}
