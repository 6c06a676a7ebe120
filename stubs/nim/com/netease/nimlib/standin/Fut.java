// Stand-in for NetEase NIM SDK: future whose result is known at once; the callback runs on the main thread.
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;

public final class Fut<T> implements AbortableFuture<T> {
    private final int code;
    private final T result;
    private final Throwable error;
    private boolean aborted;

    private Fut(int code, T result, Throwable error) {
        this.code = code;
        this.result = result;
        this.error = error;
    }

    public static <T> Fut<T> ok(T result) {
        return new Fut<>(ResponseCode.RES_SUCCESS, result, null);
    }

    public static <T> Fut<T> fail(int code) {
        return new Fut<>(code, null, null);
    }

    public static <T> Fut<T> error(Throwable t) {
        return new Fut<>(ResponseCode.RES_EXCEPTION, null, t);
    }

    public boolean isOk() {
        return code == ResponseCode.RES_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) return;
        Main.post(() -> {
            if (aborted) return;
            if (error != null) callback.onException(error);
            else if (code == ResponseCode.RES_SUCCESS) callback.onSuccess(result);
            else callback.onFailed(code);
        });
    }

    @Override
    public boolean abort() {
        // The SDK's abort cancels a request still running; here the result is fixed when the
        // future is made, so this only stops a callback that has not yet run.
        aborted = true;
        return true;
    }
}
