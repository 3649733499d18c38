/*
 * Four page security levels; PageState picks SECURE for an https URL and NOT_SECURE for anything
 * else.
 */
package com.tormetra.wbrowser.entity;

public enum SecurityState {
    SECURITY_STATE_NOT_SECURE,
    SECURITY_STATE_SECURE,
    SECURITY_STATE_MIXED,
    SECURITY_STATE_BAD_CERTIFICATE
}
