// Stand-in for FlowCamera's FlowCameraView: there is no camera here. It shows a back button (the left click
// listener) and a record button that reports "no camera" through the listener's onError.
package com.hbzhou.open.flowcamera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.hbzhou.open.flowcamera.listener.FlowCameraListener;

public class FlowCameraView extends FrameLayout {
    public static final int ERROR_NO_CAMERA = -1;
    private final Button back;
    private final Button record;
    private FlowCameraListener listener;
    private int maxSeconds = 10;

    public FlowCameraView(Context context) {
        this(context, null);
    }

    public FlowCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        TextView note = new TextView(context);
        note.setTextColor(Color.WHITE);
        note.setText("相机不可用");
        addView(note, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        back = new Button(context);
        back.setText("返回");
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        record = new Button(context);
        record.setText("录制");
        record.setOnClickListener(v -> {
            if (listener != null) listener.onError(ERROR_NO_CAMERA, "no camera (max " + maxSeconds + " s)", null);
        });
        addView(record, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Empty in this stub, unlike FlowCamera, which binds its CameraX camera to the owner's
     * lifecycle here.
     */
    public void setBindToLifecycle(LifecycleOwner owner) {
    }

    public void setRecordVideoMaxTime(int seconds) {
        maxSeconds = seconds;
    }

    /**
     * This stub restyles the record button, unlike FlowCamera, where this styles the confirm
     * button shown after a capture.
     */
    public void setConfirmButtonBg(int resId) {
        record.setBackgroundResource(resId);
    }

    public void setLeftClickListener(OnClickListener l) {
        back.setOnClickListener(l);
    }

    public void setFlowCameraListener(FlowCameraListener l) {
        listener = l;
    }
}
