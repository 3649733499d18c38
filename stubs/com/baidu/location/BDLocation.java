// Stand-in for the Baidu location SDK's result: a() is the address, null when locating failed.
package com.baidu.location;

public class BDLocation {

    private final b address;

    BDLocation(b address) {
        this.address = address;
    }

    public b a() {
        return address;
    }
}
