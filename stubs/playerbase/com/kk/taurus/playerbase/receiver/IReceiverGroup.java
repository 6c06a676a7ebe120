// Stand-in for PlayerBase's IReceiverGroup.
package com.kk.taurus.playerbase.receiver;

import java.util.List;

/**
 * Fewer members are declared here than in PlayerBase's IReceiverGroup, which also offers
 * getReceiver by key and forEach.
 */
public interface IReceiverGroup {
    interface OnGroupValueUpdateListener {
        String[] filterKeys();

        void onValueUpdate(String key, Object value);
    }

    void addReceiver(String key, IReceiver receiver);

    void removeReceiver(String key);

    List<IReceiver> getReceivers();

    GroupValue getGroupValue();
}
