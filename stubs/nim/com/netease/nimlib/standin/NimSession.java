// Stand-in for NetEase NIM SDK: one IM client (one login) inside the process; NIMClient talks to the current one.
package com.netease.nimlib.standin;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public final class NimSession {
    String account;
    StatusCode status = StatusCode.UNLOGIN;
    String chattingAccount;
    SessionTypeEnum chattingType;
    final Set<String> rooms = new LinkedHashSet<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, List<Observer>> observers = new HashMap<>();

    /** the account logged in on this client, or null */
    public String getAccount() {
        return status == StatusCode.LOGINED ? account : null;
    }

    public StatusCode getStatus() {
        return status;
    }

    /** the service objects of this client (the same classes NIMClient.getService hands out) */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> type) {
        Object s = services.get(type);
        if (s == null) {
            try {
                Constructor<T> c = type.getDeclaredConstructor(NimSession.class);
                c.setAccessible(true);
                s = c.newInstance(this);
            } catch (Exception e) {
                throw new IllegalArgumentException("no NIM stand-in service " + type.getName(), e);
            }
            services.put(type, s);
        }
        return (T) s;
    }

    public void observe(String key, Observer observer, boolean register) {
        if (observer == null) return;
        synchronized (observers) {
            List<Observer> list = observers.get(key);
            if (list == null) observers.put(key, list = new ArrayList<>());
            list.remove(observer);
            if (register) list.add(observer);
        }
    }

    /** each observer is called on the main thread if it is still registered then */
    @SuppressWarnings("unchecked")
    void emit(final String key, final Object event) {
        List<Observer> copy;
        synchronized (observers) {
            List<Observer> list = observers.get(key);
            if (list == null || list.isEmpty()) return;
            copy = new ArrayList<>(list);
        }
        for (final Observer o : copy)
            Main.post(() -> {
                boolean registered;
                synchronized (observers) {
                    registered = observers.get(key).contains(o);
                }
                if (registered) o.onEvent(event);
            });
    }

    void setStatus(StatusCode code) {
        status = code;
        emit("status", code);
    }

    @Override
    public String toString() {
        return "NimSession{" + account + ", " + status + "}";
    }
}
