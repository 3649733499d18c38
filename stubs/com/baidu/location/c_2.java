// Stand-in for the Baidu location SDK's listener (obfuscated c_2): a() gets each result, b() a failure message.
package com.baidu.location;

public interface c_2 {

    void a(BDLocation location);

    void b(String message, int result);
}
