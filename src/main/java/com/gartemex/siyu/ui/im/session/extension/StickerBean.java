/*
 * Catalog and sticker-name pair that StickerAttachment turns into JSON with Gson.
 */
package com.gartemex.siyu.ui.im.session.extension;

import com.netease.nim.uikit.common.util.file.FileUtil;

import java.io.Serializable;

public class StickerBean implements Serializable {
    private String catalog;
    private String chartlet;

    public StickerBean(String catalog, String imgPath) {
        this.catalog = catalog;
        // Stores what FileUtil.getFileNameNoEx returns for the path, not the path itself.
        chartlet = FileUtil.getFileNameNoEx(imgPath);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getChartlet() {
        return chartlet;
    }
}
