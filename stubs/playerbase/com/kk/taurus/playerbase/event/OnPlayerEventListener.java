// Stand-in for PlayerBase's player events: the codes this stand-in sends, with the bundle keys.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnPlayerEventListener {
    int PLAYER_EVENT_ON_DATA_SOURCE_SET = -99001; // "serializable_data": the DataSource
    int PLAYER_EVENT_ON_PREPARED = -99018;
    int PLAYER_EVENT_ON_SEEK_COMPLETE = -99014;
    int PLAYER_EVENT_ON_VIDEO_RENDER_START = -99015;
    int PLAYER_EVENT_ON_PLAY_COMPLETE = -99016;
    int PLAYER_EVENT_ON_STATUS_CHANGE = -99031; // "int_data": the new state

    void onPlayerEvent(int eventCode, Bundle bundle);
}
