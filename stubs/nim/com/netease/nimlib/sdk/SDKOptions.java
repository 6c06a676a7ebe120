// Stand-in for NetEase NIM SDK: init options (only what a stand-in can use).
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String appKey;
    public String sdkStorageRootPath;
    public boolean preloadAttach = true;
}
