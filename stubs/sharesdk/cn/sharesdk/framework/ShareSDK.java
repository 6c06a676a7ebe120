// Stand-in for ShareSDK: one Platform object per platform name.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        // Only these four names give a Platform in this stub; ShareSDK itself also knows other
        // platforms.
        if (p == null) {
            if (QQ.NAME.equals(name)) p = new QQ();
            else if (QZone.NAME.equals(name)) p = new QZone();
            else if (Wechat.NAME.equals(name)) p = new Wechat();
            else if (WechatFavorite.NAME.equals(name)) p = new WechatFavorite();
            else return null;
            platforms.put(name, p);
        }
        return p;
    }
}
