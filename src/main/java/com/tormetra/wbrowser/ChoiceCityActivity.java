package com.tormetra.wbrowser;

public class ChoiceCityActivity extends android.app.Activity {
}
