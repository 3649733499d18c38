package com.tormetra.wbrowser;

public class FeedbackActivity extends android.app.Activity {
}
