// Stand-in for NetEase NIM UIKit: plays one Playable at a time through the SDK AudioPlayer and reports to an AudioControlListener.
package com.netease.nim.uikit.common.media.audioplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

public abstract class BaseAudioControl<T> {
    public interface AudioControlListener {
        void onAudioControllerReady(Playable playable);

        void onEndPlay(Playable playable);

        void updatePlayingProgress(Playable playable, long curPosition);
    }

    protected final Context mContext;
    protected AudioPlayer currentAudioPlayer;
    protected Playable currentPlayable;
    protected AudioControlListener audioControlListener;
    protected boolean isEarPhoneModeEnable;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    protected BaseAudioControl(Context context, boolean suffix) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    /** plays t after delayMillis with the given stream */
    public abstract void startPlayAudioDelay(long delayMillis, T t, AudioControlListener listener, int audioStreamType);

    public void startPlayAudioDelay(long delayMillis, T t, AudioControlListener listener) {
        startPlayAudioDelay(delayMillis, t, listener, getUserSettingAudioStreamType());
    }

    protected boolean startAudio(final Playable playable, AudioControlListener listener, final int audioStreamType,
                                 boolean resetOrigAudioStreamType, long delayMillis) {
        stopAudio();
        if (playable == null || playable.getPath() == null || playable.getPath().isEmpty()) return false;
        currentPlayable = playable;
        audioControlListener = listener;
        final AudioPlayer player = new AudioPlayer(mContext);
        currentAudioPlayer = player;
        player.setDataSource(playable.getPath());
        player.setOnPlayListener(new OnPlayListener() {
            @Override
            public void onPrepared() {
                if (audioControlListener != null) audioControlListener.onAudioControllerReady(playable);
            }

            @Override
            public void onCompletion() {
                end(player);
            }

            @Override
            public void onInterrupt() {
                end(player);
            }

            @Override
            public void onError(String error) {
                end(player);
            }

            @Override
            public void onPlaying(long curPosition) {
                if (audioControlListener != null && currentAudioPlayer == player)
                    audioControlListener.updatePlayingProgress(playable, curPosition);
            }
        });
        pending = () -> player.start(audioStreamType);
        handler.postDelayed(pending, delayMillis);
        return true;
    }

    private void end(AudioPlayer player) {
        if (currentAudioPlayer != player) return;
        Playable p = currentPlayable;
        AudioControlListener l = audioControlListener;
        currentAudioPlayer = null;
        currentPlayable = null;
        if (l != null) l.onEndPlay(p);
    }

    public void stopAudio() {
        if (pending != null) handler.removeCallbacks(pending);
        pending = null;
        AudioPlayer p = currentAudioPlayer;
        if (p != null) {
            if (p.isPlaying()) p.stop();
            else end(p);
        }
    }

    public boolean isPlayingAudio() {
        return currentAudioPlayer != null;
    }

    public Playable getPlayingAudio() {
        return currentPlayable;
    }

    public void setEarPhoneModeEnable(boolean on) {
        isEarPhoneModeEnable = on;
    }

    public int getUserSettingAudioStreamType() {
        return isEarPhoneModeEnable ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
    }
}
