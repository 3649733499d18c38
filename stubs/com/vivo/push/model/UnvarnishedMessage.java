// Stand-in for the vivo push SDK's pass-through message.
package com.vivo.push.model;

/**
 * Unlike the vivo SDK's class, this stub has no getMessage(); the text shows only through
 * toString().
 */
public class UnvarnishedMessage {

    private final String message;

    public UnvarnishedMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "UnvarnishedMessage{message=" + message + "}";
    }
}
