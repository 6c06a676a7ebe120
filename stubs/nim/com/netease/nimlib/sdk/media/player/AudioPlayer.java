// Stand-in for NetEase NIM SDK: plays an audio file or URL with MediaPlayer, reporting progress every 500 ms.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

public class AudioPlayer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private OnPlayListener listener;
    private MediaPlayer player;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            try {
                if (listener != null && player.isPlaying()) listener.onPlaying(player.getCurrentPosition());
            } catch (IllegalStateException ignored) {
            }
            handler.postDelayed(this, 500);
        }
    };

    public AudioPlayer(Context context) {
        this(context, null, null);
    }

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        this.context = context;
        this.path = path;
        this.listener = listener;
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public OnPlayListener getOnPlayListener() {
        return listener;
    }

    public void start(int audioStreamType) {
        stopInternal();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setAudioStreamType(audioStreamType);
            mp.setDataSource(path);
            mp.setOnPreparedListener(p -> {
                if (player != mp) return;
                p.start();
                if (listener != null) listener.onPrepared();
                handler.post(tick);
            });
            mp.setOnCompletionListener(p -> {
                if (player != mp) return;
                stopInternal();
                if (listener != null) listener.onCompletion();
            });
            mp.setOnErrorListener((p, what, extra) -> {
                if (player != mp) return true;
                stopInternal();
                if (listener != null) listener.onError("MediaPlayer error " + what + "/" + extra);
                return true;
            });
            mp.prepareAsync();
        } catch (Exception e) {
            stopInternal();
            if (listener != null) listener.onError(String.valueOf(e.getMessage()));
        }
    }

    public void stop() {
        if (player != null) {
            stopInternal();
            if (listener != null) listener.onInterrupt();
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public long getDuration() {
        try {
            return player == null ? 0 : player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getCurrentPosition() {
        try {
            return player == null ? 0 : player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void seekTo(int msec) {
        if (player != null) player.seekTo(msec);
    }

    private void stopInternal() {
        handler.removeCallbacks(tick);
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
    }
}
