// Stand-in for the app's backend: posts (dynamics), comments, likes, gifts and rankings of the local server.
package com.gartemex.siyu.server;

final class SocialRoutes {
    private SocialRoutes() {
    }

    static void register(LocalServer s) {
    }
}
