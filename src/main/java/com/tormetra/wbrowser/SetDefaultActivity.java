package com.tormetra.wbrowser;

public class SetDefaultActivity extends android.app.Activity {
}
