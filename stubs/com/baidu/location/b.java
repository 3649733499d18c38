// Stand-in for the Baidu location SDK's address (obfuscated b): the located city (d) and district (f).
package com.baidu.location;

public class b {

    public final String d;
    public final String f;

    b(String city, String district) {
        this.d = city;
        this.f = district;
    }
}
