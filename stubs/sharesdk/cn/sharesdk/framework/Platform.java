// Stand-in for ShareSDK's Platform: no real sign-in. showUser answers with the platform user set in the
// system property "siyu.share.<Name>" ("unionid=..;openid=..;userID=..;nickname=.."), else with an error.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Any stored userID or openid counts as valid here, with no token or expiry check as ShareSDK
     * itself makes.
     */
    public boolean isAuthValid() {
        return db.get("userID") != null || db.get("openid") != null;
    }

    /**
     * The removeCookie argument is ignored and only the stored fields are cleared, whereas
     * ShareSDK also clears the platform's sign-in cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /** Looks up the platform user (account = null: the signed-in one) and reports to the listener on the main thread. */
    public void showUser(String account) {
        final String setting = System.getProperty("siyu.share." + name);
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (setting == null || setting.trim().isEmpty()) {
                    if (l != null) l.onError(Platform.this, ACTION_USER_INFOR,
                            new IllegalStateException(name + " sign-in is not available here"));
                    return;
                }
                HashMap<String, Object> user = new HashMap<>();
                for (String pair : setting.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        String k = pair.substring(0, eq).trim();
                        String v = pair.substring(eq + 1).trim();
                        db.put(k, v);
                        user.put(k, v);
                    }
                }
                if (l != null) l.onComplete(Platform.this, ACTION_USER_INFOR, user);
            }
        });
    }

    /** What a share to this platform carries. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setText(String text) {
            params.put("text", text);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setImageUrl(String url) {
            params.put("imageUrl", url);
        }

        public void setShareType(int type) {
            params.put("shareType", type);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setTitleUrl(String url) {
            params.put("titleUrl", url);
        }

        @Override
        public String toString() {
            return params.toString();
        }
    }
}
