// Stand-in for NetEase NIM SDK: audio record formats.
package com.netease.nimlib.sdk.media.record;

public enum RecordType {
    AAC, AMR
}
