// Stand-in for NetEase NIM SDK (RTC): RTC room events.
package com.netease.nimlib.sdk.avchat;

import java.util.Map;

public interface AVChatStateObserverLite {
    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy);

    void onAudioMixingEvent(int event);
}
