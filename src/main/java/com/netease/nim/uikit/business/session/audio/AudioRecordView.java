/*
 * A hold-to-talk widget that inflates its layout, sends touches on its record icon to an
 * AudioRecordHelper, and turns the helper's events into UI. When recording starts, delete and
 * listen targets appear and highlight as the finger moves over them. On release, their positions
 * decide whether the recording is discarded, passed to onAudition, or passed to onRecordSuccess. A
 * rotating image and a seconds label show progress. The helper is tied to the context's lifecycle
 * when the context is a LifecycleOwner, and it is also released when the view detaches.
 */
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.netease.nim.uikit.R;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;

public class AudioRecordView extends RelativeLayout implements Handler.Callback {
    private TextView tvAudioRecord;
    private ImageView ivAudioRecord;
    private ImageView ivRecordAnim;
    private Handler handler;
    /**
     * The hit rectangle of the delete target, shifted by the top-left corner of tvAudioRecord. It
     * is computed once, on the first start, and tested against the coordinates of touch events on
     * ivAudioRecord.
     */
    private Rect deleteRect = null;
    private Rect listenRect = null;
    /**
     * Set on a release over the listen target and read, then reset, in onRecordFinish.
     */
    private boolean isAudition = false;
    /**
     * The seconds counter for this view's own tick, separate from the helper's count.
     */
    private int count = 0;
    private AudioRecordHelper audioRecordHelper;
    private OnRecordListener listener;
    private View tvDelete;
    private View tvListen;

    public AudioRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioRecordView(Context context) {
        super(context);
        init();
    }

    private void init() {
        handler = new Handler(this);

        LayoutInflater.from(getContext()).inflate(R.layout.view_audio_record_layout, this);
        tvAudioRecord = (TextView) findViewById(R.id.tvAudioRecord);
        ivAudioRecord = (ImageView) findViewById(R.id.ivAudioRecord);
        ivRecordAnim = (ImageView) findViewById(R.id.ivRecordAnim);
        tvDelete = findViewById(R.id.tv_delete);
        tvListen = findViewById(R.id.tv_listen);
        // Passing null leaves cleanup to onDetachedFromWindow alone.
        LifecycleOwner owner = null;
        if (getContext() instanceof LifecycleOwner) {
            owner = (LifecycleOwner) getContext();
        }
        audioRecordHelper = new AudioRecordHelper(getContext(), owner);
        // The helper returns true, so every event of the gesture is routed through it.
        ivAudioRecord.setOnTouchListener((v, event) -> audioRecordHelper.handleTouchEvent(event));
        audioRecordHelper.setListener(new AudioRecordHelper.OnRecordListener() {
            @Override
            public void onStartRecord() {
                tvDelete.setVisibility(View.VISIBLE);
                tvDelete.setSelected(false);
                tvListen.setVisibility(View.VISIBLE);
                tvListen.setSelected(false);
                // Runs after the targets are made visible. Example: a tvDelete hit rect of
                // (40,10,120,60) and a tvAudioRecord hit rect starting at (100,200) give
                // deleteRect (-60,-190,20,-140). Because the rects are cached, later layout
                // changes are not picked up.
                getOffsetRect();
                playAudioRecordAnim();
            }

            @Override
            public void onMove(MotionEvent event) {
                // Both targets are checked so each highlight follows the finger.
                checkBounds(event);
                checkListenBounds(event);
            }

            @Override
            public boolean handleActionUp(MotionEvent event) {
                tvDelete.setVisibility(View.INVISIBLE);
                tvListen.setVisibility(View.INVISIBLE);
                // Delete wins when the finger is over both targets. The listen target finishes
                // normally but marks the result for onAudition.
                if (checkBounds(event)) {
                    audioRecordHelper.onEndAudioRecord(true);
                } else if (checkListenBounds(event)) {
                    isAudition = true;
                    audioRecordHelper.onEndAudioRecord(false);
                } else {
                    audioRecordHelper.onEndAudioRecord(false);
                }
                // Returning true stops the helper from completing the recording a second time.
                return true;
            }

            @Override
            public void onTimeUpdate(int secondCount) {
                // Shows the helper's second count, for example 3 followed by a double-quote mark.
                tvAudioRecord.setText(secondCount + "\"");
            }

            @Override
            public void onRecordFinish(File audioFile, long audioLength, RecordType recordType) {
                // Reset here so that the next recording goes to onRecordSuccess by default.
                if (isAudition) {
                    isAudition = false;
                    if (listener != null) {
                        listener.onAudition(audioFile, audioLength, recordType);
                    }
                } else if (listener != null) {
                    listener.onRecordSuccess(audioFile, audioLength, recordType);
                }

                stopAudioRecordAnim();
            }

            @Override

            public void onRecordCancel() {
                tvDelete.setVisibility(View.INVISIBLE);
                tvListen.setVisibility(View.INVISIBLE);
                stopAudioRecordAnim();
            }
        });
    }

    private void getOffsetRect() {
        if (deleteRect == null) {
            deleteRect = new Rect();
            Rect localRect1 = new Rect();
            Rect localRect2 = new Rect();
            tvDelete.getHitRect(localRect1);
            tvAudioRecord.getHitRect(localRect2);
            deleteRect.set(localRect1.left - localRect2.left, localRect1.top - localRect2.top, localRect1.right - localRect2.left, localRect1.bottom - localRect2.top);
        }

        if (listenRect == null) {
            listenRect = new Rect();
            Rect localRect1 = new Rect();
            Rect localRect2 = new Rect();
            tvListen.getHitRect(localRect1);
            tvAudioRecord.getHitRect(localRect2);
            listenRect.set(localRect1.left - localRect2.left, localRect1.top - localRect2.top, localRect1.right - localRect2.left, localRect1.bottom - localRect2.top);
        }
    }

    private boolean checkBounds(MotionEvent event) {
        // Returns false until both rects exist, which is before the first recording starts.
        if (deleteRect == null || listenRect == null) {
            return false;
        }

        boolean isContains = deleteRect.contains((int) event.getX(), (int) event.getY());

        if (isContains) {
            tvDelete.setSelected(true);
        } else {
            tvDelete.setSelected(false);
        }

        return isContains;
    }

    private boolean checkListenBounds(MotionEvent event) {
        if (listenRect == null) {
            return false;
        }


        boolean isContains = listenRect.contains((int) event.getX(), (int) event.getY());
        if (isContains) {
            tvListen.setSelected(true);
        } else {
            tvListen.setSelected(false);
        }

        return isContains;
    }

    private void playAudioRecordAnim() {
        setAnim();
        ivRecordAnim.setVisibility(VISIBLE);

        // Resets the label and starts this view's own one-second tick; the helper's onTimeUpdate
        // also writes to the same label.
        tvAudioRecord.setText("0\"");
        count = 0;
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private void setAnim() {
        // One full turn every 2000 ms around the image centre, repeated indefinitely.
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(false);
        animation.setStartOffset(10);
        ivRecordAnim.setAnimation(animation);
    }


    private void stopAudioRecordAnim() {
        // Stops the tick and puts back the idle label.
        handler.removeMessages(0);
        tvAudioRecord.setText("按住说话");
        ivRecordAnim.setAnimation(null);
        ivRecordAnim.setVisibility(INVISIBLE);
    }

    public boolean isRecording() {
        return audioRecordHelper != null && audioRecordHelper.isRecording();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The helper is released here as well as by its lifecycle observer, when one exists.
        stopAudioRecordAnim();
        if (audioRecordHelper != null) {
            audioRecordHelper.release();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // Increments once per second and re-posts itself until stopAudioRecordAnim removes the
            // message.
            count++;
            tvAudioRecord.setText(count + "\"");
            handler.sendEmptyMessageDelayed(0, 1000);
        }
        return true;
    }


    public void setListener(OnRecordListener recordListener) {
        this.listener = recordListener;
    }

    public void onDestroy() {
    }

    /**
     * onAudition receives recordings released over the listen target; onRecordSuccess receives the
     * others that finish successfully.
     */
    public interface OnRecordListener {
        void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

        void onAudition(File audioFile, long audioLength, RecordType recordType);
    }

}
