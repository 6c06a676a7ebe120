// Stand-in for PlayerBase's OnVideoViewEventHandler: carries out the covers' requests on the video view.
package com.kk.taurus.playerbase.assist;

import android.os.Bundle;

import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.receiver.BaseReceiver;
import com.kk.taurus.playerbase.widget.BaseVideoView;

public abstract class OnVideoViewEventHandler {
    public void onAssistHandle(BaseVideoView assist, int eventCode, Bundle bundle) {
        if (assist == null) return;
        // Only these five request codes are acted on, and any other code is ignored. PlayerBase's
        // handler also carries out reset, replay and play-data-source requests.
        switch (eventCode) {
            case BaseReceiver.REQUEST_PAUSE:
                assist.pause();
                break;
            case BaseReceiver.REQUEST_RESUME:
                if (assist.isInPlaybackState()) assist.resume();
                else assist.rePlay(0);
                break;
            case BaseReceiver.REQUEST_SEEK:
                if (bundle != null) assist.seekTo(bundle.getInt(EventKey.INT_DATA));
                break;
            case BaseReceiver.REQUEST_STOP:
                assist.stop();
                break;
            case BaseReceiver.REQUEST_RETRY:
                assist.rePlay(bundle != null ? bundle.getInt(EventKey.INT_DATA) : 0);
                break;
        }
    }
}
