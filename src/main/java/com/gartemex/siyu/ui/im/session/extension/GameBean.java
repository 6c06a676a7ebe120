/*
 * Game type and result pair that GameAttachment serializes with Gson. Its field names gType,
 * gValue and isShow become the JSON keys.
 */
package com.gartemex.siyu.ui.im.session.extension;

import java.io.Serializable;

public class GameBean implements Serializable {
    private int gType;//游戏类型
    private String gValue;//游戏结果
    private boolean isShow;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public GameBean(int gType, String gValue) {
        this.gType = gType;
        this.gValue = gValue;
    }

    public int getgType() {
        return gType;
    }

    public String getgValue() {
        return gValue;
    }
}
