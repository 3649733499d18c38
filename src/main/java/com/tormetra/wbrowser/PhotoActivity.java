package com.tormetra.wbrowser;

public class PhotoActivity extends android.app.Activity {
}
