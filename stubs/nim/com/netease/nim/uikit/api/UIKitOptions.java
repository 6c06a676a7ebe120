// Stand-in for NetEase NIM UIKit: options (message bubble backgrounds are drawable ids, looked up by name at init).
package com.netease.nim.uikit.api;

public class UIKitOptions {
    public int messageLeftBackground;
    public int messageRightBackground;
    public String appCacheDir;
}
