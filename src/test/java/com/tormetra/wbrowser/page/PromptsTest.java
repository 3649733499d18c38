/*
 * Checks the dialogs the browser shows at launch, and the feedback poll, by seeding shared
 * preferences as earlier launches would have left them and then starting the browser. Each test
 * writes into the shared editor before, and prompt commits it just before launching, so the seeded
 * values are there when the browser reads them. prompt then waits for CommentDialog instances,
 * requires exactly one, and checks its message. answer clicks a button and checks the dialog
 * closed, and the stub server's request log shows which reports the app sent.
 */
package com.tormetra.wbrowser.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tormetra.publiccode.bean.PersonalInfoEntity;
import com.tormetra.stubserver.StubServer;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.FeedbackActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.stats.AdStats;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.view.dialog.CommentDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** What the browser asks the user on its launches and on coming back, and the feedback poll. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
    private final AppHost host = new AppHost();
    private StubServer server;
    /** The state earlier launches left behind. */
    private SharedPreferences.Editor before;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        System.setProperty("wbrowser.server", server.url());
        // The editor is opened here but committed only in prompt or explicitly, so a test can
        // stack up several puts first.
        before = PrefUtils.prefs(AppHost.app()).edit();
    }

    /** The one prompt this launch shows, with its message. */
    private Dialog prompt(String message) {
        before.commit();
        host.startBrowser();
        // The dialog can appear after the launch returns, so the test waits for it; requiring
        // exactly one afterwards proves the rate and comment prompts never show together.
        host.waitUntil(() -> !prompts().isEmpty());
        assertEquals(1, prompts().size());
        Dialog dialog = prompts().get(0);
        assertEquals(message, ((TextView) dialog.findViewById(R.id.confirm_dialog_message)).getText().toString());
        return dialog;
    }

    private static List<Dialog> prompts() {
        // ShadowDialog keeps every dialog shown so far, so the filter keeps only CommentDialog
        // instances and ignores any other dialog the launch opens.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommentDialog).collect(Collectors.toList());
    }

    private void answer(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        host.follow();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratePromptHoldsBackTheCommentPromptAndOpensTheStore() {
        // At a launch count of 5 with nothing rated, the rate prompt shows. Confirming it sends a
        // market intent for the app's package, marks the app rated, and sends a gomarket report.
        before.putLong("stats_launch_count", 5);
        answer(prompt("给五星10分好评，解锁Browser全部VIP功能"), R.id.confirm_dialog_confirm);
        assertEquals("market://details?id=com.tormetra.wbrowser", host.sentOut().get(0).getDataString());
        assertTrue(PrefUtils.isRated(AppHost.app()));
        host.waitUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("/gomarket?")));
    }

    @Test
    public void ratePromptWaitsItsSpacingAfterTheSecondShowing() {
        // Yesterday's time is written in the pattern the prompt time is stored in. With two
        // earlier showings, the last one a day ago, and ten launches, this launch shows the
        // comment prompt's message instead of the rate prompt's.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L));
        before.putInt("rate_prompt_times", 2).putString("last_rate_prompt_time", yesterday)
                .putLong("stats_launch_count", 10);
        prompt("365度打滚求好评，我们会不断进步的，如果您对此版本有任何意见，可以吐槽我们~~");
    }

    @Test
    public void commentPromptOnTheFifthLaunchLeadsToFeedback() {
        // Already rated and on its fifth launch, the browser shows the comment prompt. Its cancel
        // button opens FeedbackActivity and sets the reward state to 3.
        before.putBoolean("rated", true).putLong("stats_launch_count", 5);
        answer(prompt("365度打滚求好评，我们会不断进步的，如果您对此版本有任何意见，可以吐槽我们~~"), R.id.confirm_dialog_cancel);
        assertTrue(host.top() instanceof FeedbackActivity);
        assertEquals(3, AdStats.getInstance().getRewardState());
    }

    @Test
    public void feedbackReplyLightsTheMoreMenuBadge() {
        // The stub answers the feedback poll with the flag set to 1, and that lights the badge on
        // the more-menu button.
        server.put("/feedback/hasmessage", "{\"showfeedbackrot\":1}");
        host.startBrowser();
        View badge = host.top().findViewById(R.id.btn_more_menu);
        host.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // The poll sent the browser user id: the personal-information screen counts it.
        assertEquals("1", PersonalInfoEntity.getPersonalMessageByTitle(AppHost.app(), "用户网络身份标识信息", 7).get(1).getCollectNum());
    }

    @Test
    public void longAbsenceReportsTheReturnAndReloadsTheOtherTabsWhenShown() {
        host.startBrowser();
        BrowserWebView first = host.find(BrowserWebView.class);
        first.loadUrl("http://page.example/a.html");
        shadowOf(first).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://page.example/b.html"));
        shadowOf(first).getOnLongClickListener().onLongClick(first);
        // The pressed link opens in a background tab, so there are two tabs and the first stays
        // current.
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.context_menu_open_background).performClick();
        host.follow();

        host.leave();
        host.comeBack();
        // Even a short absence sends one return report.
        host.waitUntil(() -> returns() == 1);
        host.leave();
        // 31 minutes away
        before.putLong("leave_time", System.currentTimeMillis() - 31 * 60000L).commit();
        host.comeBack();
        host.waitUntil(() -> returns() == 2);

        // The tab overview is opened and the second tab chosen. Only that tab, first shown after
        // the long absence, was reloaded once; the first tab was never reloaded.
        host.tap("seventh_button");
        ViewGroup tabs = host.top().findViewById(R.id.nav_screen_tabs);
        tabs.getChildAt(1).performClick();
        host.follow();
        BrowserWebView second = host.find(BrowserWebView.class);
        assertEquals("http://page.example/b.html", shadowOf(second).getLastLoadedUrl());
        assertEquals(1, shadowOf(second).getReloadInvocations());
        assertEquals(0, shadowOf(first).getReloadInvocations());
    }

    private long returns() {
        // Counts the return reports in the stub server's log.
        return server.requests().stream().filter(r -> r.startsWith("/return?")).count();
    }
}
