/*
 * A one-method listener whose int is an app-wide event code.
 */
package com.tormetra.publiccode.callback;

/** Receives app-wide events; -1 asks the browser to exit and show the loading screen. */
public interface PermissionCallback {
    void onEvent(int event);
}
