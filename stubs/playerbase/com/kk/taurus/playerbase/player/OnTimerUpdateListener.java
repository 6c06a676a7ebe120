// Stand-in for PlayerBase's timer listener: receivers implementing it hear the position once a second.
package com.kk.taurus.playerbase.player;

public interface OnTimerUpdateListener {
    void onTimerUpdate(int curr, int duration, int bufferPercentage);
}
