// Stand-in for NetEase NIM UIKit: the list of UserInfoObservers; notifies on the main thread.
package com.netease.nim.uikit.api.model.user;

import com.netease.nimlib.standin.Main;

import java.util.ArrayList;
import java.util.List;

public class UserInfoObservable {
    private final List<UserInfoObserver> observers = new ArrayList<>();

    public synchronized void registerObserver(UserInfoObserver observer, boolean register) {
        if (observer == null) return;
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    public synchronized void notifyUserInfoChanged(final List<String> accounts) {
        final List<UserInfoObserver> copy = new ArrayList<>(observers);
        Main.post(() -> {
            for (UserInfoObserver o : copy) o.onUserInfoChanged(accounts);
        });
    }
}
