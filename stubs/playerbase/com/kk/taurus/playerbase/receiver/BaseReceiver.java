// Stand-in for PlayerBase's BaseReceiver: a receiver bound to a group and to the video view's requests.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseReceiver implements IReceiver {
    public static final int REQUEST_PAUSE = -66001;
    public static final int REQUEST_RESUME = -66003;
    public static final int REQUEST_SEEK = -66005;
    public static final int REQUEST_STOP = -66007;
    public static final int REQUEST_RETRY = -66013;

    private final Context context;
    private String key;
    private IReceiverGroup group;
    private RequestListener requester;

    public BaseReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void bind(String key, IReceiverGroup group, RequestListener requester) {
        this.key = key;
        this.group = group;
        this.requester = requester;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getKey() {
        return key;
    }

    public Object getTag() {
        return key != null ? key : getClass().getSimpleName();
    }

    public GroupValue getGroupValue() {
        return group.getGroupValue();
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        return null;
    }

    @Override
    public void onReceiverBind() {
    }

    @Override
    public void onReceiverUnBind() {
    }

    private void request(int code, Bundle bundle) {
        if (requester != null) requester.onRequest(code, bundle);
    }

    protected final void requestPause(Bundle bundle) {
        request(REQUEST_PAUSE, bundle);
    }

    protected final void requestResume(Bundle bundle) {
        request(REQUEST_RESUME, bundle);
    }

    protected final void requestSeek(Bundle bundle) {
        request(REQUEST_SEEK, bundle);
    }

    protected final void requestStop(Bundle bundle) {
        request(REQUEST_STOP, bundle);
    }

    protected final void requestRetry(Bundle bundle) {
        request(REQUEST_RETRY, bundle);
    }
}
