/*
 * Arrays of Android permission names to request at run time; REQUIRED_PERMISSIONS is the very same
 * array object as STORAGE, so a change to one shows in both.
 */
package com.tormetra.wbrowser.utils;

import android.Manifest;

/**
 * Permission groups the app asks for.
 */
public class Permissions {
    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** What the app cannot run without: the download storage. */
    public static final String[] REQUIRED_PERMISSIONS = STORAGE;
}
