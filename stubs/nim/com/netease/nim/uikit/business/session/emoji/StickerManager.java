// Stand-in for NetEase NIM UIKit: the sticker categories found in assets/sticker (one folder each).
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;

import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerManager {
    /** which screen the stickers are for (the app sets 1000 for rooms, 2000 for p2p chat) */
    public static int showType;
    private static final StickerManager INSTANCE = new StickerManager();
    private List<StickerCategory> categories;

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    public synchronized List<StickerCategory> getCategories() {
        if (categories == null) {
            Context c = NimUIKitImpl.getContext();
            if (c == null) return new ArrayList<>();
            categories = new ArrayList<>();
            try {
                String[] names = c.getAssets().list("sticker");
                if (names != null) {
                    // some asset managers list the files below too ("niu/niu_001.png"): a category is the first part
                    java.util.Set<String> folders = new java.util.TreeSet<>();
                    for (String n : names) folders.add(n.contains("/") ? n.substring(0, n.indexOf('/')) : n);
                    for (String n : folders) {
                        String[] files = c.getAssets().list("sticker/" + n);
                        if (files == null || files.length == 0) continue; // a file, not a folder
                        Arrays.sort(files);
                        categories.add(new StickerCategory(n, categories.size(), Arrays.asList(files)));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return categories;
    }

    public StickerCategory getCategory(String name) {
        for (StickerCategory c : getCategories()) if (c.getName().equals(name)) return c;
        return null;
    }

    public String getStickerUri(String category, String name) {
        return "file:///android_asset/sticker/" + category + "/" + name;
    }
}
