// Stand-in for the WeChat OpenSDK request base.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
