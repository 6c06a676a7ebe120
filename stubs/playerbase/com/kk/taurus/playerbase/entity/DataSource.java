// Stand-in for PlayerBase's DataSource: what to play (a path/URL string or a Uri).
package com.kk.taurus.playerbase.entity;

import android.net.Uri;

import java.io.Serializable;

public class DataSource implements Serializable {
    private String data;
    private String uri;

    public DataSource() {
    }

    public DataSource(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }

    @Override
    public String toString() {
        return "DataSource{" + (uri != null ? uri : data) + "}";
    }
}
