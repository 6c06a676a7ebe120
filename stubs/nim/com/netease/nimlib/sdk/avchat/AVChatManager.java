// Stand-in for NetEase NIM SDK (RTC): a plain stand-in for the multi-user voice engine. It keeps which account is in which voice room
// and the mute/speaker/role state, and tells observers who joins and leaves; no audio is carried.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.standin.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();
    private static final Map<String, Set<String>> channels = new HashMap<>();
    private static long chatIds;
    private final List<AVChatStateObserverLite> observers = new ArrayList<>();
    private final Map<String, Object> parameters = new HashMap<>();
    private boolean rtcEnabled, localAudioMuted, allRemoteMuted, speaker = true, mixing;
    private String room, account;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean enableRtc() {
        rtcEnabled = true;
        return true;
    }

    public synchronized boolean disableRtc() {
        rtcEnabled = false;
        return true;
    }

    public synchronized void setParameters(AVChatParameters params) {
        if (params != null) parameters.putAll(params.values());
    }

    public synchronized Object getParameter(String key) {
        return parameters.get(key);
    }

    /** joins a voice room as the account logged in to IM; code 403 without enableRtc or login */
    public synchronized void joinRoom2(String roomName, AVChatType type, final AVChatCallback<AVChatData> callback) {
        final String acc = NIMClient.getSession().getAccount();
        if (!rtcEnabled || acc == null) {
            if (callback != null) Main.post(() -> callback.onFailed(403));
            return;
        }
        if (room != null) leave();
        Set<String> members = channels.get(roomName);
        if (members == null) channels.put(roomName, members = new LinkedHashSet<>());
        members.add(acc);
        room = roomName;
        account = acc;
        final AVChatData data = new AVChatData(roomName, ++chatIds);
        final List<String> others = new ArrayList<>(members);
        others.remove(acc);
        Main.post(() -> {
            if (callback != null) callback.onSuccess(data);
            for (AVChatStateObserverLite o : copy()) {
                o.onJoinedChannel(200, null, null, 0);
                for (String other : others) o.onUserJoined(other);
            }
        });
    }

    public synchronized void leaveRoom2(String roomName, final AVChatCallback<Void> callback) {
        if (room != null && room.equals(roomName)) leave();
        if (callback != null) Main.post(() -> callback.onSuccess(null));
    }

    private void leave() {
        Set<String> members = channels.get(room);
        if (members != null) members.remove(account);
        room = null;
        account = null;
        mixing = false;
    }

    /** accounts in a voice room */
    public static synchronized List<String> roomMembers(String roomName) {
        Set<String> members = channels.get(roomName);
        return members == null ? new ArrayList<String>() : new ArrayList<>(members);
    }

    public synchronized String getCurrentRoom() {
        return room;
    }

    public synchronized void observeAVChatState(AVChatStateObserverLite observer, boolean register) {
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    private synchronized List<AVChatStateObserverLite> copy() {
        return new ArrayList<>(observers);
    }

    public synchronized boolean muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
        return true;
    }

    public synchronized boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public synchronized boolean muteAllRemoteAudio(boolean mute) {
        allRemoteMuted = mute;
        return true;
    }

    public synchronized boolean isAllRemoteAudioMuted() {
        return allRemoteMuted;
    }

    public synchronized void setSpeaker(boolean on) {
        speaker = on;
    }

    public synchronized boolean speakerEnabled() {
        return speaker;
    }

    /** role parameter: 1 = audience (listens only), 0 = normal member */
    public synchronized boolean enableAudienceRole(boolean audience) {
        parameters.put(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, audience ? 1 : 0);
        return true;
    }

    /**
     * Only sets a flag, which is true when in a room and given a path: no file is read and loop,
     * replace, cycle and volume are ignored, while the real engine plays the file into the call.
     */
    public synchronized boolean startAudioMixing(String filePath, boolean loop, boolean replace, int cycle, float volume) {
        mixing = room != null && filePath != null;
        return mixing;
    }

    public synchronized boolean stopAudioMixing() {
        mixing = false;
        return true;
    }

    /**
     * Changes no state and returns whether mixing is on, so isAudioMixing stays true, unlike the
     * real engine, which pauses the mixed file.
     */
    public synchronized boolean pauseAudioMixing() {
        return mixing;
    }

    public synchronized boolean resumeAudioMixing() {
        return mixing;
    }

    public synchronized boolean isAudioMixing() {
        return mixing;
    }
}
