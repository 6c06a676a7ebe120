// Stand-in for the app's backend: play orders, god skills, wallets and recharges of the local server.
package com.gartemex.siyu.server;

import com.google.gson.JsonObject;

final class PlayRoutes {
    private PlayRoutes() {
    }

    static void register(LocalServer s) {
    }

    static boolean closed(JsonObject o) {
        String st = J.str(o, "state");
        return st.equals("COMPLETE") || st.equals("CANCEL") || st.equals("FINISH") || st.isEmpty();
    }
}
