package cn.kt.baselib.net;

import io.reactivex.disposables.Disposable;

/**
 * What a request needs from the screen (or view model) that starts it: keeping its subscription
 * until the host goes away, closing the progress state when it ends, and showing an error.
 * (Java, so that implementations may take the message as String or String?.)
 */
public interface RequestHelper {
    void onBindHelper(Disposable disposable);

    void onRequestFinish();

    void errorToast(String msg);
}
