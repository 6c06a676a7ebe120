/*
 * Turns press-and-hold touches on a record button into an audio recording made by the NIM SDK
 * AudioRecorder, and reports progress and results to one OnRecordListener. ACTION_DOWN asks for
 * the RECORD_AUDIO permission, then creates the recorder if needed and starts it. When the
 * recorder reports onRecordStart, a one-second Handler tick begins counting elapsed seconds in
 * count. On release, recordings shorter than mMin seconds are discarded; otherwise the listener
 * may finish the recording itself, or the helper completes it. The static isRoomVoice flag blocks
 * the whole gesture while set.
 */
package com.netease.nim.uikit.business.session.audio;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

/**
 * 录音助手类
 */

public class AudioRecordHelper implements Handler.Callback, IAudioRecordCallback {

    /**
     * Calls back into handleMessage; message what 0 is the per-second tick.
     */
    private Handler handler;
    private Context mContext;
    /**
     * Set only when the recorder reports it has started, and cleared in onEndAudioRecord; it gates
     * cancelAudioRecord and the failure toast.
     */
    private boolean started = false;
    private boolean cancelled = false;
    /**
     * True while the finger is down; onRecordStart starts the tick only if it is still true.
     */
    private boolean touched = false;
    private boolean isAudition = false;
    /**
     * Whole seconds elapsed, reset in onRecordStart and compared with mMin on release.
     */
    private int count = 0;
    private RecordType mRecordType = RecordType.AAC;
    /**
     * Minimum length in seconds: with the default of 1, a release before the first tick (count 0)
     * counts as too short.
     */
    private int mMin = 1;
    /**
     * Like mRecordType, this is read only when the recorder is first created, so later changes do
     * not reach an existing recorder.
     */
    private int mRecordMax = 120;
    protected AudioRecorder audioMessageHelper;
    private OnRecordListener mListener;
    private LifecycleOwner mOwner;

    /**
     * When an owner is given, its destruction clears the listener and releases the recorder.
     */
    public AudioRecordHelper(Context context, LifecycleOwner owner) {
        mContext = context;
        handler = new Handler(this);
        mOwner = owner;
        if (mOwner != null) {
            owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    mOwner.getLifecycle().removeObserver(this);
                    setListener(null);
                    release();
                }
            });
        }
    }

    public AudioRecordHelper(Context context) {
        this(context, null);
    }

    public void setListener(OnRecordListener listener) {
        this.mListener = listener;
    }

    /**
     * Every branch returns true, so the touched view keeps getting the rest of the gesture.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // While isRoomVoice is set, a press only shows a toast, and moves and releases are
            // swallowed.
            if (isRoomVoice) {
                Toast.makeText(mContext, "当前在聊天室已开麦,请先下麦或闭麦~", Toast.LENGTH_SHORT).show();
                return true;
            }
            touched = true;
            // mContext must be a FragmentActivity for this cast. The permission result arrives
            // asynchronously, so recording can start after the finger has already lifted; touched
            // is then false and onRecordStart skips the tick.
            new RxPermissions(((FragmentActivity) mContext)).request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(granted -> {
                        if (granted) {
                            if (mListener != null) {
                                mListener.onStartRecord();
                            }
                            initAudioRecord();
                            onStartAudioRecord();
                        } else {
                            ToastHelper.showToast(mContext.getApplicationContext(), "请先授权录音权限！");
                        }
                    });
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (isRoomVoice) {
                return true;
            }
            touched = true;
            if (mListener != null) {
                mListener.onMove(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (isRoomVoice) {
                return true;
            }
            touched = false;
            // Example: a release 0.6 s after the start happens before the first tick, so count is
            // 0, which is less than 1. The recording is completed as cancelled, so it is
            // discarded.
            if (count < mMin) {
                ToastHelper.showToast(mContext.getApplicationContext(), "录音太短");
                cancelAudioRecord(true);
                onEndAudioRecord(true);
                return true;
            }
            // A listener that returns true has ended the recording itself; otherwise the recording
            // is completed as a normal send.
            if (mListener == null || !mListener.handleActionUp(event)) {
                onEndAudioRecord(false);
            }
        } else {
            // Other actions only update the cancelled flag through cancelAudioRecord.
            cancelAudioRecord(true);
        }
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Pre-increment, so the first tick reports 1.
            int secondCount = ++count;
            if (mListener != null) {
                mListener.onTimeUpdate(secondCount);
            }
            // Re-posts itself, so ticks continue until removeMessages(0) runs in onEndAudioRecord,
            // onRecordStart or release.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
        return true;
    }

    public void setRecordType(RecordType recordType) {
        mRecordType = recordType;
    }

    public void setRecordMax(int max) {
        mRecordMax = max;
    }

    public void setRecordMin(int min) {
        mMin = min;
    }

    private void initAudioRecord() {
        if (audioMessageHelper == null) {
            // Created once and reused for every later recording.
            audioMessageHelper = new AudioRecorder(mContext, mRecordType, mRecordMax, this);
        }
    }

    private void onStartAudioRecord() {
        // The screen is kept on during recording only when the context is an Activity.
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (audioMessageHelper != null) {
            audioMessageHelper.startRecord();
        }
        cancelled = false;
    }

    /**
     * cancel true asks the recorder to discard the recording; the recorder reports the outcome
     * through the callback methods below.
     */
    public void onEndAudioRecord(boolean cancel) {
        started = false;
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (audioMessageHelper != null) {
            audioMessageHelper.completeRecord(cancel);
        }
        handler.removeMessages(0);
    }

    /**
     * Only stores the requested state, and only after the start has been reported and when the
     * value differs.
     */
    private void cancelAudioRecord(boolean cancel) {

        if (!started) {
            return;
        }
        if (cancelled == cancel) {
            return;
        }
        cancelled = cancel;
    }

    @Override
    public void onRecordReady() {
    }

    @Override
    public void onRecordStart(File audioFile, RecordType recordType) {
        started = true;
        if (!touched) {
            return;
        }
        // Removes any pending tick so only one tick chain runs per recording.
        count = 0;
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {
        if (mListener != null) {
            mListener.onRecordFinish(audioFile, audioLength, recordType);
        }
    }

    @Override
    public void onRecordFail() {
        // The error toast is shown only if the start had already been reported.
        if (started) {
            ToastHelper.showToast(mContext.getApplicationContext(), R.string.recording_error);
        }
    }

    @Override
    public void onRecordCancel() {
        if (mListener != null) {
            mListener.onRecordCancel();
        }
    }

    @Override
    public void onRecordReachedMaxTime(int maxTime) {
        // audioMessageHelper is set here, because this callback is registered only with the
        // recorder built in initAudioRecord.
        audioMessageHelper.handleEndRecord(true, maxTime);
    }

    /**
     * Exceptions from destroying the recorder are swallowed so that the pending tick is still
     * removed.
     */
    public void release() {
        try {
            if (audioMessageHelper != null) {
                audioMessageHelper.destroyAudioRecorder();
            }
        } catch (Exception ignored) {
        }
        handler.removeMessages(0);
    }

    /**
     * handleActionUp returning true means the listener has ended the recording itself.
     */
    public interface OnRecordListener {
        void onStartRecord();

        void onTimeUpdate(int secondCount);

        void onRecordFinish(File audioFile, long audioLength, RecordType recordType);

        void onRecordCancel();

        void onMove(MotionEvent event);

        boolean handleActionUp(MotionEvent event);
    }

    public boolean isRecording() {
        return audioMessageHelper != null && audioMessageHelper.isRecording();
    }

    //是否在房间语音通话中
    public static boolean isRoomVoice;
}
