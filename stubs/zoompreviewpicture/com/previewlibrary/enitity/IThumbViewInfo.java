// Stand-in for ZoomPreviewPicture's item: an image url, or a video url for video items.
package com.previewlibrary.enitity;

public interface IThumbViewInfo {
    String getUrl();

    String getVideoUrl();
}
