/*
 * Shows the stored user and starts or ends a login. The user id at creation is kept, and every
 * refresh, on each resume and after logout, compares the current id with it to decide the result
 * code. A login request goes out to WeChat, and this screen only sees its outcome through
 * PrefUtils on its next resume. A user id of 0 means logged out throughout.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tormetra.wbrowser.utils.AvatarLoader;
import com.tormetra.wbrowser.utils.PrefUtils;

/**
 * 个人中心。
 * Shows the login state the more menu shows (user id, 0 when logged out, and avatar), asks
 * WeChat for a login and logs out. Opened from the menu's avatar and login text (extra
 * "from" = 10) for request 1070; it answers 1070 once the login state has changed, and the
 * controller then has the menu show the new state.
 */
public class UserCentreActivity extends Activity implements View.OnClickListener {

    public static final int RESULT_LOGIN_CHANGED = 1070;

    private IWXAPI wxApi;
    private ImageView avatarView;
    private TextView nameView;
    private View loginButton;
    private View logoutButton;
    /**
     * Baseline for deciding whether the login state changed while this screen was open.
     */
    private long userIdAtStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_centre);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.menu_user_title);
        findViewById(R.id.menu_back).setOnClickListener(this);
        avatarView = findViewById(R.id.user_avatar);
        nameView = findViewById(R.id.user_name);
        loginButton = findViewById(R.id.user_login);
        logoutButton = findViewById(R.id.user_logout);
        loginButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_appid));
        userIdAtStart = PrefUtils.getUserId(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        long userId = PrefUtils.getUserId(this);
        // Once set, the result stays even if the id later returns to the starting value, for
        // example after logging in and then out again.
        if (userId != userIdAtStart) {
            setResult(RESULT_LOGIN_CHANGED);
        }
        String avatarUrl = PrefUtils.getAvatarUrl(this);
        // A stored avatar is only used while logged in. Otherwise the default picture for the
        // current day or night mode is shown.
        if (userId != 0 && avatarUrl != null && !avatarUrl.isEmpty()) {
            AvatarLoader.load(this, avatarView, avatarUrl);
        } else {
            avatarView.setImageResource(BrowserApplication.nightMode ? R.drawable.avatar_default_night : R.drawable.avatar_default_day);
        }
        if (userId == 0) {
            nameView.setText(R.string.menu_user_not_logged_in);
        } else {
            nameView.setText(getString(R.string.menu_user_id, userId));
        }
        // Exactly one of the login and logout buttons is visible, chosen by whether userId is 0.
        loginButton.setVisibility(userId == 0 ? View.VISIBLE : View.GONE);
        logoutButton.setVisibility(userId == 0 ? View.GONE : View.VISIBLE);
    }

    /** Without WeChat the SDK says it is not installed, and the user is told so. */
    private void loginWithWeChat() {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.menu_user_wechat_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // Registers the app id with WeChat before the auth request is sent.
        wxApi.registerApp(getString(R.string.weixin_appid));
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The package name goes in state, which the WeChat auth reply carries back so the reply
        // can be matched to this request.
        req.state = getPackageName();
        wxApi.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_back) {
            finish();
        } else if (id == R.id.user_login) {
            loginWithWeChat();
        } else if (id == R.id.user_logout) {
            // Logout only clears the stored user. refresh then shows the logged-out state and sets
            // the result code if the id at start was not 0.
            PrefUtils.clearUser(this);
            Toast.makeText(this, R.string.menu_user_logged_out, Toast.LENGTH_SHORT).show();
            refresh();
        }
    }
}
