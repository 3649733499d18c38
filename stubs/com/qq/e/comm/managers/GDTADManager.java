// Stand-in for the Tencent GDT ad SDK's set-up; the placeholder ads need none.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /**
     * This does nothing, whereas the GDT SDK's initWith sets the SDK up for the app ID.
     */
    public void initWith(Context context, String appId) {
    }
}
