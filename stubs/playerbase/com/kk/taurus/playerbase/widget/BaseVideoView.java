// Stand-in for PlayerBase's BaseVideoView: a FrameLayout playing a DataSource with android.media.MediaPlayer on
// a SurfaceView, covers from the ReceiverGroup laid on top; player events go to the listener and the receivers,
// receivers' requests go through the event handler, and timer receivers hear the position once a second.
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.EventKey;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.player.OnTimerUpdateListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseVideoView extends FrameLayout {
    public static final int ERROR_EVENT_COMMON = -88011;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SurfaceView surfaceView;
    private final FrameLayout coverContainer;
    private final GestureDetector gestures;
    private MediaPlayer player;
    private int state = IPlayer.STATE_IDLE;
    private int bufferPercentage;
    private int startPosition;
    private boolean startWhenPrepared;
    private float volumeLeft = 1f, volumeRight = 1f;
    private DataSource dataSource;
    private IReceiverGroup receiverGroup;
    private OnPlayerEventListener playerEventListener;
    private OnVideoViewEventHandler eventHandler;
    private SurfaceHolder surface;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder;
                if (player != null) player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surface = null;
                if (player != null) player.setDisplay(null);
            }
        });
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        coverContainer = new FrameLayout(context);
        addView(coverContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (OnTouchGestureListener l : gestureReceivers()) l.onDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (OnTouchGestureListener l : gestureReceivers()) l.onSingleTapConfirmed(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (OnTouchGestureListener l : gestureReceivers()) l.onDoubleTap(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (OnTouchGestureListener l : gestureReceivers()) l.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                for (OnTouchGestureListener l : gestureReceivers()) l.onScroll(e1, e2, dx, dy);
                return true;
            }
        });
    }

    // ---- receivers --------------------------------------------------------------------------------------

    public void setReceiverGroup(IReceiverGroup group) {
        if (receiverGroup != null) {
            for (IReceiver r : receiverGroup.getReceivers()) r.onReceiverUnBind();
        }
        coverContainer.removeAllViews();
        receiverGroup = group;
        if (group == null) return;
        List<IReceiver> receivers = group.getReceivers();
        List<BaseCover> covers = new ArrayList<>();
        for (IReceiver r : receivers) {
            String key = group instanceof com.kk.taurus.playerbase.receiver.ReceiverGroup
                    ? ((com.kk.taurus.playerbase.receiver.ReceiverGroup) group).keyOf(r) : r.getClass().getSimpleName();
            r.bind(key, group, this::handleRequest);
            if (r instanceof BaseCover) covers.add((BaseCover) r);
        }
        Collections.sort(covers, (a, b) -> Integer.compare(a.getCoverLevel(), b.getCoverLevel()));
        for (BaseCover c : covers) {
            coverContainer.addView(c.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (IReceiver r : receivers) r.onReceiverBind();
    }

    private List<IReceiver> receivers() {
        return receiverGroup == null ? Collections.<IReceiver>emptyList() : receiverGroup.getReceivers();
    }

    private List<OnTouchGestureListener> gestureReceivers() {
        List<OnTouchGestureListener> out = new ArrayList<>();
        for (IReceiver r : receivers()) if (r instanceof OnTouchGestureListener) out.add((OnTouchGestureListener) r);
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (OnTouchGestureListener l : gestureReceivers()) l.onEndGesture();
        }
        return handled || super.onTouchEvent(event);
    }

    private void handleRequest(int code, Bundle bundle) {
        if (eventHandler != null) eventHandler.onAssistHandle(this, code, bundle);
    }

    public void setEventHandler(OnVideoViewEventHandler handler) {
        eventHandler = handler;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        playerEventListener = listener;
    }

    private void playerEvent(int code, Bundle bundle) {
        if (playerEventListener != null) playerEventListener.onPlayerEvent(code, bundle);
        for (IReceiver r : receivers()) r.onPlayerEvent(code, bundle);
    }

    private void setState(int newState) {
        state = newState;
        Bundle b = BundlePool.obtain();
        b.putInt(EventKey.INT_DATA, newState);
        playerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_STATUS_CHANGE, b);
    }

    /**
     * Errors reach only the receivers here, as ERROR_EVENT_COMMON with the MediaPlayer code under
     * int_arg1. This stub has no setOnErrorEventListener, whereas PlayerBase's BaseVideoView also
     * passes errors to the listener set that way.
     */
    private void error(int what, String message) {
        state = IPlayer.STATE_ERROR;
        handler.removeCallbacks(timer);
        Bundle b = BundlePool.obtain();
        b.putInt(EventKey.INT_ARG1, what);
        b.putString(EventKey.STRING_DATA, message);
        for (IReceiver r : receivers()) r.onErrorEvent(ERROR_EVENT_COMMON, b);
    }

    // ---- playback ---------------------------------------------------------------------------------------

    public void setDataSource(DataSource source) {
        releasePlayer();
        startWhenPrepared = false;
        startPosition = 0;
        dataSource = source;
        Bundle b = BundlePool.obtain();
        b.putSerializable(EventKey.SERIALIZABLE_DATA, source);
        playerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_DATA_SOURCE_SET, b);
        if (source == null) return;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            setState(IPlayer.STATE_PREPARED);
            playerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PREPARED, null);
            if (startPosition > 0) mp.seekTo(startPosition);
            if (startWhenPrepared) startPlayer();
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(timer);
            setState(IPlayer.STATE_PLAYBACK_COMPLETE);
            playerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_PLAY_COMPLETE, null);
        });
        player.setOnSeekCompleteListener(mp -> playerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_SEEK_COMPLETE, null));
        player.setOnBufferingUpdateListener((mp, percent) -> bufferPercentage = percent);
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                playerEvent(OnPlayerEventListener.PLAYER_EVENT_ON_VIDEO_RENDER_START, null);
            }
            return false;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            error(what, "media error " + what + "/" + extra);
            return true;
        });
        try {
            if (source.getUri() != null) player.setDataSource(getContext(), source.getUri());
            else player.setDataSource(source.getData());
            player.setVolume(volumeLeft, volumeRight);
            if (surface != null) player.setDisplay(surface);
            state = IPlayer.STATE_INITIALIZED;
            player.prepareAsync();
        } catch (Exception e) {
            error(0, String.valueOf(e));
        }
    }

    private void startPlayer() {
        if (player == null) return;
        player.start();
        setState(IPlayer.STATE_STARTED);
        handler.removeCallbacks(timer);
        handler.post(timer);
    }

    public void start() {
        start(0);
    }

    public void start(int msc) {
        startPosition = msc;
        if (state == IPlayer.STATE_PREPARED || state == IPlayer.STATE_PAUSED || state == IPlayer.STATE_PLAYBACK_COMPLETE) {
            if (msc > 0) player.seekTo(msc);
            startPlayer();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null && state == IPlayer.STATE_STARTED) {
            player.pause();
            handler.removeCallbacks(timer);
            setState(IPlayer.STATE_PAUSED);
        }
    }

    public void resume() {
        if (state == IPlayer.STATE_PAUSED || state == IPlayer.STATE_PREPARED) startPlayer();
        else if (state == IPlayer.STATE_INITIALIZED) startWhenPrepared = true;
    }

    public void seekTo(int msc) {
        if (isInPlaybackState()) player.seekTo(msc);
    }

    /** Plays the current source again from msc. */
    public void rePlay(int msc) {
        if (dataSource == null) return;
        if (player != null && (isInPlaybackState() || state == IPlayer.STATE_PLAYBACK_COMPLETE)) {
            player.seekTo(msc);
            startPlayer();
        } else {
            DataSource source = dataSource;
            setDataSource(source);
            start(msc);
        }
    }

    public void stop() {
        startWhenPrepared = false;
        handler.removeCallbacks(timer);
        if (player != null && isInPlaybackState()) {
            player.stop();
            setState(IPlayer.STATE_STOPPED);
        }
    }

    public void stopPlayback() {
        stop();
        releasePlayer();
        setReceiverGroup(null);
    }

    private void releasePlayer() {
        handler.removeCallbacks(timer);
        if (player != null) {
            player.release();
            player = null;
        }
        state = IPlayer.STATE_IDLE;
        bufferPercentage = 0;
    }

    public boolean isPlaying() {
        return player != null && state == IPlayer.STATE_STARTED;
    }

    public boolean isInPlaybackState() {
        return player != null && (state == IPlayer.STATE_PREPARED || state == IPlayer.STATE_STARTED
                || state == IPlayer.STATE_PAUSED || state == IPlayer.STATE_PLAYBACK_COMPLETE);
    }

    public int getState() {
        return state;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? player.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        if (player != null) player.setVolume(left, right);
    }

    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) return;
            int curr = getCurrentPosition(), duration = getDuration();
            for (IReceiver r : receivers()) {
                if (r instanceof OnTimerUpdateListener) ((OnTimerUpdateListener) r).onTimerUpdate(curr, duration, bufferPercentage);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(timer);
        super.onDetachedFromWindow();
    }
}
