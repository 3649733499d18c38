// Stand-in for the Tencent GDT ad SDK's ad size (width, height in dp; -2 wraps the content). The
// placeholder view fills the width it is given, so only the height is kept.
package com.qq.e.ads.nativ;

public class ADSize {

    final int height;

    public ADSize(int width, int height) {
        this.height = height;
    }
}
