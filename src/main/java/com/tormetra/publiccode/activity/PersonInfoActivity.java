/*
 * Shows a menu of four personal-information categories plus a back row. All five rows share one
 * click handler that dispatches by view id. A category row opens PersonInfoDetailActivity with
 * that row's title string, and the back row closes this screen.
 */
package com.tormetra.publiccode.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.R;

public class PersonInfoActivity extends Activity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout backLayout;
    private RelativeLayout pinfo1Layout;
    private RelativeLayout pinfo2Layout;
    private RelativeLayout pinfo3Layout;
    private RelativeLayout pinfo4Layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinfo);
        initViews();
    }

    @Override
    protected void onResume() {
        // Only calls super, so nothing is refreshed when the user returns from a detail page.
        super.onResume();
    }

    private void initViews() {
        backLayout = findViewById(R.id.backLay);
        pinfo1Layout = findViewById(R.id.pinfo1);
        pinfo2Layout = findViewById(R.id.pinfo2);
        pinfo3Layout = findViewById(R.id.pinfo3);
        pinfo4Layout = findViewById(R.id.pinfo4);
        titleView = findViewById(R.id.title_title_tv);
        // The title text is hard-coded here rather than taken from the layout.
        titleView.setText("个人信息清单");
        backLayout.setOnClickListener(this);
        pinfo1Layout.setOnClickListener(this);
        pinfo2Layout.setOnClickListener(this);
        pinfo3Layout.setOnClickListener(this);
        pinfo4Layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by id, so a view whose id is not listed here does nothing when clicked.
        int vId = v.getId();
        if(vId == R.id.backLay) {
            finish();
        }
        else if(vId == R.id.pinfo1) {
            // The string passed here becomes the detail page's title. It is also the key
            // PersonalInfoEntity.getPersonalMessageByTitle uses, so editing it changes which data
            // the detail page loads.
            PersonInfoDetailActivity.start(this,"用户网络身份标识信息");
        }
        else if(vId == R.id.pinfo2) {
            PersonInfoDetailActivity.start(this,"用户使用过程信息");
        }
        else if(vId == R.id.pinfo3) {
            PersonInfoDetailActivity.start(this,"用户设备信息");
        }
        else if(vId == R.id.pinfo4) {
            PersonInfoDetailActivity.start(this,"设备连接信息");
        }
    }
}
