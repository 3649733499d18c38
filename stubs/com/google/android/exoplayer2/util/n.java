// Stand-in for the video cache's settings holder, shipped under an obfuscated exoplayer name (n):
// keeps the folder callback (m) the app gives it; com.media.cache reads the folder from here.
package com.google.android.exoplayer2.util;

public class n {

    private static final n INSTANCE = new n();

    private m folder;

    public static n b() {
        return INSTANCE;
    }

    /** Sets where the cache keeps video bytes. */
    public void c(m folder) {
        this.folder = folder;
    }

    /** The callback given to c(), or null. */
    public m a() {
        return folder;
    }
}
