// Stand-in for the IM SDK (NIM UIKit), in memory, no server: who hears of friend changes. The app keeps its friends
// on its own backend, so only a caller of the notify methods (none in the app) fires these.
package com.netease.nim.uikit.api.model.contact;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactChangedObservable {
    private final List<ContactChangedObserver> observers = new CopyOnWriteArrayList<>();

    public void registerObserver(ContactChangedObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void notifyAddedOrUpdated(List<String> accounts) {
        for (ContactChangedObserver o : observers) {
            o.onAddedOrUpdatedFriends(accounts);
        }
    }

    public void notifyDelete(List<String> accounts) {
        for (ContactChangedObserver o : observers) {
            o.onDeletedFriends(accounts);
        }
    }
}
