/*
 * Plays a short bundled sound whenever a broadcast with the action "VoicePrompt" arrives while
 * this started service is alive. onCreate registers the inner receiver. onStartCommand, or the
 * first broadcast, builds a single-stream SoundPool and loads the clip. onDestroy unregisters the
 * receiver and releases the pool, so a later start rebuilds it.
 */
package com.gartemex.siyu.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.IBinder;

import com.gartemex.siyu.R;

public class VoicePromptService extends Service {

    private static final String CHANNEL_ID = "26901";
    private static final String CHANNEL_NAME = "思遇陪练";
    private static final int FOREGROUND_ID = 26900;

    // SoundPool类是：Android中，用来播放比较短的声音片段，常用于游戏铃声。
    private SoundPool soundPool;
    private int newRedEnvelopesVoiceID;

    private EventPushReceiver pushReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pushReceiver = new EventPushReceiver();
        IntentFilter eventFilter = new IntentFilter("VoicePrompt");
        // Broadcasts sent while the service is stopped play nothing, because the receiver is
        // registered only between onCreate and onDestroy.
        registerReceiver(pushReceiver, eventFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Building the pool only when it is missing keeps repeated start requests from loading the
        // clip again.
        if (soundPool == null) {
            initSoundPool();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pushReceiver);
        pushReceiver = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public static void startPrintService(Context context) {
        Intent startIntent = new Intent(context, VoicePromptService.class);
        context.startService(startIntent);
    }

    private void soundPoolMusic(int soundID) {
        try {
            if (soundPool == null) {
                initSoundPool();
            }
            // Plays once at full left and right volume, with priority 1, no loop (0) and normal
            // rate 1.0; an IllegalStateException is printed and the prompt skipped.
            soundPool.play(soundID, 1, 1, 1, 0, 1.0f);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void initSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            // With one stream, a new prompt started while another plays may cut the old one off.
            builder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            /**
             * 第一个参数：int maxStreams：SoundPool对象的最大并发流数
             * 第二个参数：int streamType：AudioManager中描述的音频流类型
             *第三个参数：int srcQuality：采样率转换器的质量。目前没有效果。使用0作为默认值。
             */
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // The returned ID is stored so the receiver can pass it to play on every later prompt.
        newRedEnvelopesVoiceID = soundPool.load(this, R.raw.voice_redenvelopes, 1);
    }

    /**
     * As a non-static inner class it can call the service's soundPoolMusic; the intent's content
     * is ignored, so every matching broadcast plays the same clip.
     */
    public class EventPushReceiver extends BroadcastReceiver {

        public EventPushReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            soundPoolMusic(newRedEnvelopesVoiceID);
        }
    }

}
