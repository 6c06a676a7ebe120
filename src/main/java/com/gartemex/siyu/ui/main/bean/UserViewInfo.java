package com.gartemex.siyu.ui.main.bean;

import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * An item of the big-picture preview: the image [url], and the video url for a video item.
 */
public class UserViewInfo implements IThumbViewInfo {
    private final String url;
    private String videoUrl;

    public UserViewInfo(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
