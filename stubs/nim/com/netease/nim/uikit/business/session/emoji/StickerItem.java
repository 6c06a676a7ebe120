// Stand-in for NetEase NIM UIKit: one sticker (a picture file in a category folder of assets/sticker).
package com.netease.nim.uikit.business.session.emoji;

import java.io.Serializable;

public class StickerItem implements Serializable {
    private final String category;
    private final String name;

    public StickerItem(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public String getCategory() { return category; }

    public String getName() { return name; }

    /** asset path, e.g. sticker/niu/niu_001.png */
    public String getAssetPath() { return "sticker/" + category + "/" + name; }
}
