// Stand-in for the mini-game module's hub (com.ld.app.yiliubagame): holds the app's listener for the game
// screens.
package com.ld.app.yiliubagame;

public class BridgeEventHub {

    private static final BridgeEventHub INSTANCE = new BridgeEventHub();

    private AppEventListener listener;

    public static BridgeEventHub getInstance() {
        return INSTANCE;
    }

    public void setListener(AppEventListener listener) {
        this.listener = listener;
    }

    AppEventListener getListener() {
        return listener;
    }
}
