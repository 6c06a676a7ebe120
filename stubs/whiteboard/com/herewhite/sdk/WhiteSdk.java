// Stand-in for the Netless whiteboard's WhiteSdk: joins a WhiteboardView to the board room its RoomParams name.
package com.herewhite.sdk;

import android.content.Context;

import com.herewhite.sdk.domain.Promise;

public class WhiteSdk {
    private final WhiteboardView view;

    public WhiteSdk(WhiteboardView view, Context context) {
        this.view = view;
    }

    public void joinRoom(RoomParams params, Promise<Room> promise) {
        promise.then(new Room(params.getUuid(), view));
    }
}
