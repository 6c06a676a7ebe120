// Stand-in for NetEase NIM UIKit: the list of OnlineStateChangeObservers.
package com.netease.nim.uikit.api.model.main;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OnlineStateChangeObservable {
    private final List<OnlineStateChangeObserver> observers = new ArrayList<>();

    public synchronized void registerOnlineStateChangeListeners(OnlineStateChangeObserver observer, boolean register) {
        if (observer == null) return;
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    public synchronized void notifyOnlineStateChange(Set<String> accounts) {
        for (OnlineStateChangeObserver o : new ArrayList<>(observers)) o.onlineStateChange(accounts);
    }
}
