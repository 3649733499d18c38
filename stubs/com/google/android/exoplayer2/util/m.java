// Stand-in for the video cache's folder callback, shipped under an obfuscated exoplayer name (m):
// tells the cache where to keep video bytes.
package com.google.android.exoplayer2.util;

public interface m {
    String getPath();
}
