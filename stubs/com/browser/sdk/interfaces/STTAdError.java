// Stand-in for the STT ad SDK's error (placeholder loads do not fail, so none is made here).
package com.browser.sdk.interfaces;

public class STTAdError {

    private final int code;
    private final String message;

    public STTAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
