// Stand-in for PlayerBase's GroupValue: values shared by the receivers of a group, with update listeners.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Only putObject, putBoolean and an untyped get are offered here, while PlayerBase's GroupValue
 * also has typed setters and getters such as putInt and getBoolean.
 */
public class GroupValue {
    private final HashMap<String, Object> values = new HashMap<>();
    private final List<IReceiverGroup.OnGroupValueUpdateListener> listeners = new ArrayList<>();

    public void putObject(String key, Object value) {
        values.put(key, value);
        for (IReceiverGroup.OnGroupValueUpdateListener l : new ArrayList<>(listeners)) {
            String[] keys = l.filterKeys();
            if (keys != null && Arrays.asList(keys).contains(key)) l.onValueUpdate(key, value);
        }
    }

    public void putBoolean(String key, boolean value) {
        putObject(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    public void registerOnGroupValueUpdateListener(IReceiverGroup.OnGroupValueUpdateListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public void unregisterOnGroupValueUpdateListener(IReceiverGroup.OnGroupValueUpdateListener l) {
        listeners.remove(l);
    }
}
