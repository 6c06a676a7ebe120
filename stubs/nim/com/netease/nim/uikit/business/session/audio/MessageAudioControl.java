// Stand-in for NetEase NIM UIKit: plays audio messages of the chat.
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;

import com.netease.nim.uikit.common.media.audioplayer.BaseAudioControl;
import com.netease.nim.uikit.common.media.audioplayer.Playable;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageAudioControl extends BaseAudioControl<IMMessage> {
    private static MessageAudioControl instance;
    private IMMessage playingMessage;

    private MessageAudioControl(Context context) {
        super(context, true);
    }

    public static synchronized MessageAudioControl getInstance() {
        return getInstance(NimUIKitImpl.getContext());
    }

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) instance = new MessageAudioControl(context);
        return instance;
    }

    @Override
    public void startPlayAudioDelay(long delayMillis, IMMessage message, AudioControlListener listener, int audioStreamType) {
        if (!(message.getAttachment() instanceof AudioAttachment)) return;
        final AudioAttachment a = (AudioAttachment) message.getAttachment();
        playingMessage = message;
        startAudio(new Playable() {
            @Override
            public long getDuration() {
                return a.getDuration();
            }

            @Override
            public String getPath() {
                return a.getPath();
            }

            @Override
            public boolean isAudioEqual(Playable audio) {
                return audio != null && getPath().equals(audio.getPath());
            }
        }, listener, audioStreamType, true, delayMillis);
    }

    public IMMessage getPlayingAudioData() {
        return isPlayingAudio() ? playingMessage : null;
    }
}
