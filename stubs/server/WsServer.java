// Stand-in for the app's lottery websocket (the fixed address in LotteryHomeDialog / JWebSocketClientService):
// a Java-WebSocket server on 127.0.0.1 beside LocalServer. A client sending {"type":"MOON_LIGHE","param":{}} is
// answered {"action":"MOON_LIGHE","response":f}, f = the lottery's heart value as a fraction of its target (from
// the server's state), and is sent the new value after every draw.
package com.gartemex.siyu.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class WsServer extends WebSocketServer {
    static final String MOON_LIGHT = "MOON_LIGHE";

    private final LocalServer http;
    private final CompletableFuture<WsServer> up;
    private final Set<WebSocket> moon = ConcurrentHashMap.newKeySet();

    private WsServer(LocalServer http, CompletableFuture<WsServer> up) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.http = http;
        this.up = up;
        setReuseAddr(true);
        setConnectionLostTimeout(0);
    }

    /** Starts on a free port; its threads are daemons (made from a daemon thread), so they never hold the JVM. */
    static WsServer start(LocalServer http) {
        CompletableFuture<WsServer> up = new CompletableFuture<>();
        Thread t = new Thread(() -> {
            try {
                new WsServer(http, up).run();
            } catch (Throwable e) {
                up.completeExceptionally(e);
            }
        }, "local-ws");
        t.setDaemon(true);
        t.start();
        try {
            return up.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("local websocket server: " + e, e);
        }
    }

    /** "ws://127.0.0.1:PORT" */
    public String url() {
        return "ws://127.0.0.1:" + getPort();
    }

    @Override
    public void onStart() {
        up.complete(this);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        moon.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject m;
        try {
            m = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (MOON_LIGHT.equals(J.str(m, "type"))) {
            moon.add(conn);
            conn.send(moonMessage());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) up.completeExceptionally(ex);
    }

    /** Sends the heart value to every client that asked for it. */
    void moonLight() {
        String msg = moonMessage();
        for (WebSocket c : moon) if (c.isOpen()) c.send(msg);
    }

    private String moonMessage() {
        State st = http.state();
        synchronized (st) {
            return LocalServer.GSON.toJson(J.obj("action", MOON_LIGHT, "response", GiftRoutes.heartFraction(st)));
        }
    }
}
