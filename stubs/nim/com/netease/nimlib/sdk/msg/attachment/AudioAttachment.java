// Stand-in for NetEase NIM SDK: attachment of an audio message (a local file path or URL and its length in ms).
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

public class AudioAttachment implements MsgAttachment {
    private String path;
    private long duration;

    public AudioAttachment(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public static AudioAttachment fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new AudioAttachment(o.optString("path"), o.optLong("dur"));
        } catch (Exception e) {
            return null;
        }
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("path", path).put("dur", duration).toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
