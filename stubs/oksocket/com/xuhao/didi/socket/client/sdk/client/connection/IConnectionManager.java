// Stand-in for OkSocket's connection manager: only the type and disconnect() are used.
package com.xuhao.didi.socket.client.sdk.client.connection;

public interface IConnectionManager {
    void disconnect();
}
