package com.gartemex.siyu.net;

import java.lang.ref.WeakReference;

import cn.kt.baselib.net.RequestHelper;
import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Subscriber bound to a {@link RequestHelper} (screen or view model): it hands its disposable to the
 * helper on start and tells the helper when the request has ended. The helper is held weakly, so a
 * closed screen is not kept alive by a pending request.
 */
public abstract class HttpSubscriber<T> extends DisposableSubscriber<T> {

    protected WeakReference<RequestHelper> reference;

    public HttpSubscriber(RequestHelper helper) {
        reference = new WeakReference<>(helper);
    }

    /** True while the helper is still alive. */
    public boolean check() {
        return reference != null && reference.get() != null;
    }

    @Override
    protected void onStart() {
        RequestHelper helper = reference == null ? null : reference.get();
        if (helper != null) {
            helper.onBindHelper(this);
        }
        super.onStart();
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable t) {
        finish();
    }

    @Override
    public void onComplete() {
        finish();
    }

    private void finish() {
        RequestHelper helper = reference == null ? null : reference.get();
        if (helper != null) {
            helper.onRequestFinish();
        }
    }
}
