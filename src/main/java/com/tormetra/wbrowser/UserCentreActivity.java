package com.tormetra.wbrowser;

public class UserCentreActivity extends android.app.Activity {
}
