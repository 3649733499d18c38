// Stand-in for the STT ad SDK's set-up; the placeholder ads need none.
package com.browser.sdk.interfaces;

import android.content.Context;

public class STTSDK {

    public static void init(Context context) {
    }
}
