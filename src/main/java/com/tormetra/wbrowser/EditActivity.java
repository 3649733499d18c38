package com.tormetra.wbrowser;

public class EditActivity extends android.app.Activity {
}
