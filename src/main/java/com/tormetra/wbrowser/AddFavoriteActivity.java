package com.tormetra.wbrowser;

public class AddFavoriteActivity extends android.app.Activity {
}
