package com.gartemex.siyu.net;

/**
 * Success callback of {@link RespSubscriber}. Declared in Java so that subscribers may override it
 * with the data and message typed either nullable or not, as the screens do.
 */
public interface RespCallback<T> {
    void onSuccess(T resp, String msg);
}
