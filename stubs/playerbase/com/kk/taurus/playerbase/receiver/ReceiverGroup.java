// Stand-in for PlayerBase's ReceiverGroup: receivers by key, in adding order, with one GroupValue.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ReceiverGroup implements IReceiverGroup {
    private final LinkedHashMap<String, IReceiver> receivers = new LinkedHashMap<>();
    private final GroupValue groupValue = new GroupValue();

    @Override
    public void addReceiver(String key, IReceiver receiver) {
        receivers.put(key, receiver);
    }

    @Override
    public void removeReceiver(String key) {
        receivers.remove(key);
    }

    @Override
    public List<IReceiver> getReceivers() {
        return new ArrayList<>(receivers.values());
    }

    /** The key a receiver was added under. */
    public String keyOf(IReceiver receiver) {
        for (java.util.Map.Entry<String, IReceiver> e : receivers.entrySet()) if (e.getValue() == receiver) return e.getKey();
        return null;
    }

    @Override
    public GroupValue getGroupValue() {
        return groupValue;
    }
}
