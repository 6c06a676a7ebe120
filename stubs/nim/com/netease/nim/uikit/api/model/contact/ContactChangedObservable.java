// Stand-in for NetEase NIM UIKit: the list of ContactChangedObservers; notifies on the main thread.
package com.netease.nim.uikit.api.model.contact;

import com.netease.nimlib.standin.Main;

import java.util.ArrayList;
import java.util.List;

public class ContactChangedObservable {
    private final List<ContactChangedObserver> observers = new ArrayList<>();

    public synchronized void registerObserver(ContactChangedObserver observer, boolean register) {
        if (observer == null) return;
        observers.remove(observer);
        if (register) observers.add(observer);
    }

    public synchronized void notifyBlackList(final List<String> accounts, final boolean added) {
        final List<ContactChangedObserver> copy = new ArrayList<>(observers);
        Main.post(() -> {
            for (ContactChangedObserver o : copy) {
                if (added) o.onAddUserToBlackList(accounts);
                else o.onRemoveUserFromBlackList(accounts);
            }
        });
    }

    public synchronized void notifyAddedOrUpdated(final List<String> accounts) {
        final List<ContactChangedObserver> copy = new ArrayList<>(observers);
        Main.post(() -> {
            for (ContactChangedObserver o : copy) o.onAddedOrUpdatedFriends(accounts);
        });
    }
}
