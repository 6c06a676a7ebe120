// Stand-in for NetEase NIM SDK: key/value pair (chat-room queue entries).
package com.netease.nimlib.sdk.util;

public class Entry<K, V> {
    public K key;
    public V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
