package com.tormetra.wbrowser;

public class VideoFullScreenPlayActivity extends android.app.Activity {
}
