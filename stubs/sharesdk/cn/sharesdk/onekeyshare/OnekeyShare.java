// Stand-in for ShareSDK OnekeyShare: builds the share for the chosen platform; no platform app is here,
// so nothing is sent and a toast says so.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private String platform;
    private ShareContentCustomizeCallback callback;

    public void setPlatform(String name) {
        platform = name;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback cb) {
        callback = cb;
    }

    public void show(Context context) {
        Platform p = platform == null ? null : ShareSDK.getPlatform(platform);
        Platform.ShareParams params = new Platform.ShareParams();
        if (p != null && callback != null) callback.onShare(p, params);
        Log.i("OnekeyShare", "not shared to " + platform + ": " + params);
        Toast.makeText(context, "分享暂不可用", Toast.LENGTH_SHORT).show();
    }
}
