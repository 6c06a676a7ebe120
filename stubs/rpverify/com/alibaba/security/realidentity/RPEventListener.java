// Stand-in for Alibaba RPVerify's listener (implemented by the app as an interface).
package com.alibaba.security.realidentity;

public interface RPEventListener {
    void onFinish(RPResult result, String code, String msg);
}
