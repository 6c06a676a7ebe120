// Stand-in for PlayerBase's IReceiver: something in a receiver group that hears player events.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

public interface IReceiver {
    void onPlayerEvent(int eventCode, Bundle bundle);

    void onErrorEvent(int eventCode, Bundle bundle);

    void onReceiverEvent(int eventCode, Bundle bundle);

    Bundle onPrivateEvent(int eventCode, Bundle bundle);

    void onReceiverBind();

    void onReceiverUnBind();

    String getKey();

    void bind(String key, IReceiverGroup group, RequestListener requester);

    /** Where a receiver's pause/resume/seek/retry requests go (the video view). */
    interface RequestListener {
        void onRequest(int eventCode, Bundle bundle);
    }
}
