// Stand-in for the WeChat OpenSDK factory (billing): a handle that answers "no WeChat, not sent, unpaid".
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private String registered = appId;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return false;
            }

            @Override
            public void unregisterApp() {
                registered = null;
            }

            @Override
            public void detach() {
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.i("WXAPI", "not sent (no WeChat app), app id " + registered);
                // This always gives false and sends nothing, while the OpenSDK's handle passes the
                // request to the installed WeChat app.
                return false;
            }
        };
    }
}
