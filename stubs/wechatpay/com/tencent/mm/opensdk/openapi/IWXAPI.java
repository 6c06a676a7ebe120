// Stand-in for the WeChat OpenSDK API handle (billing): WeChat is not installed here, nothing is paid.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    void unregisterApp();

    void detach();

    /** 0: no WeChat app, so no pay API level. */
    int getWXAppSupportAPI();

    /** false: the request reaches no WeChat app. */
    boolean sendReq(BaseReq req);
}
