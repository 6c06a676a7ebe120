// Stand-in for NetEase NIM UIKit: the list of UserInfoObservers; notifies on the main thread.
package com.netease.nim.uikit.api.model.user;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UserInfoObservable {
    private final List<UserInfoObserver> observers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void registerObserver(UserInfoObserver observer, boolean register) {
        if (observer == null) return;
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    public synchronized void notifyUserInfoChanged(final List<String> accounts) {
        final List<UserInfoObserver> copy = new ArrayList<>(observers);
        handler.post(() -> {
            for (UserInfoObserver o : copy) o.onUserInfoChanged(accounts);
        });
    }
}
