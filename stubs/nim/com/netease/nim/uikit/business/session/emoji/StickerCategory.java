// Stand-in for NetEase NIM UIKit: a sticker category = a folder of assets/sticker; its cover is sticker/<name>_s_normal.png /
// _s_pressed.png, else its first sticker.
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerCategory implements Serializable {
    private final String name;
    private final int order;
    private final List<StickerItem> stickers = new ArrayList<>();

    public StickerCategory(String name, int order, List<String> files) {
        this.name = name;
        this.order = order;
        for (String f : files) stickers.add(new StickerItem(name, f));
    }

    public String getName() { return name; }

    public String getTitle() { return name; }

    public int getOrder() { return order; }

    public List<StickerItem> getStickers() { return stickers; }

    public boolean hasStickers() { return !stickers.isEmpty(); }

    public InputStream getCoverNormalInputStream(Context context) {
        return cover(context, "_s_normal.png");
    }

    public InputStream getCoverPressedInputStream(Context context) {
        return cover(context, "_s_pressed.png");
    }

    private InputStream cover(Context context, String suffix) {
        try {
            return context.getAssets().open("sticker/" + name + suffix);
        } catch (IOException e) {
            try {
                return stickers.isEmpty() ? null : context.getAssets().open(stickers.get(0).getAssetPath());
            } catch (IOException e2) {
                return null;
            }
        }
    }
}
