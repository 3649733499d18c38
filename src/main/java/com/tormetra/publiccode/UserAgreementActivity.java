/*
 * Shows the agreement layout and wires its two buttons. Agree sets the flag through BrowserUtil,
 * sets RESULT_OK and closes. Refuse sets RESULT_CANCELED and closes. The system back key also
 * finishes with RESULT_CANCELED, since that is an Activity's default result.
 */
package com.tormetra.publiccode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tormetra.publiccode.util.BrowserUtil;

/**
 * The privacy agreement. Agreeing records it and returns RESULT_OK to the screen that asked;
 * refusing, or going back, returns without it.
 */
public class UserAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        findViewById(R.id.agreement_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtil.setPrivacyAgreed(UserAgreementActivity.this, true);
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.agreement_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set explicitly, though it matches the default, so refusing and pressing back
                // give the caller the same result.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
