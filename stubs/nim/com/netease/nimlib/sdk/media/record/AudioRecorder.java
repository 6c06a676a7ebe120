// Stand-in for NetEase NIM SDK: records the microphone with MediaRecorder into the app's cache folder.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxSeconds;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (recorder != null && callback != null) callback.onRecordReachedMaxTime(maxSeconds);
        }
    };

    public AudioRecorder(Context context, RecordType recordType, int maxSeconds, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType == null ? RecordType.AAC : recordType;
        this.maxSeconds = maxSeconds;
        this.callback = callback;
    }

    public void startRecord() {
        if (recorder != null) return;
        if (callback != null) callback.onRecordReady();
        try {
            File dir = new File(context.getCacheDir(), "audio");
            dir.mkdirs();
            file = new File(dir, System.currentTimeMillis() + (recordType == RecordType.AAC ? ".aac" : ".amr"));
            MediaRecorder r = new MediaRecorder();
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (recordType == RecordType.AAC) {
                r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
            recorder = r;
            startTime = System.currentTimeMillis();
            if (maxSeconds > 0) handler.postDelayed(maxTimeReached, maxSeconds * 1000L);
            if (callback != null) callback.onRecordStart(file, recordType);
        } catch (Exception e) {
            recorder = null;
            if (callback != null) callback.onRecordFail();
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** cancel: the file is deleted and onRecordCancel called; else onRecordSuccess with the length in ms */
    public void completeRecord(boolean cancel) {
        handler.removeCallbacks(maxTimeReached);
        MediaRecorder r = recorder;
        recorder = null;
        if (r == null) return;
        long length = System.currentTimeMillis() - startTime;
        boolean ok = true;
        try {
            r.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        r.release();
        if (cancel) {
            if (file != null) file.delete();
            if (callback != null) callback.onRecordCancel();
        } else if (!ok || file == null) {
            if (callback != null) callback.onRecordFail();
        } else if (callback != null) {
            callback.onRecordSuccess(file, length, recordType);
        }
    }

    /** called when the limit is reached: ends the record as a success or a cancel */
    public void handleEndRecord(boolean isSuccess, int duration) {
        completeRecord(!isSuccess);
    }

    public void destroyAudioRecorder() {
        completeRecord(true);
    }
}
