/*
 * One test of the ad-block rule list for a domain. Rules are created the way a user would, by
 * marking images as ads on three pages of two sites. SettingAdBlockRuleActivity is then opened for
 * one domain and checked for its rules, their stored times and deletion. After each deletion, the
 * test checks both the list and what the WebView is told to hide on that site's next page.
 */
package com.tormetra.wbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.wbrowser.view.BrowserWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class SettingAdBlockRuleActivityTest {

    /** The user opens a page, long-presses an image on it and picks "mark as ad". */
    private static void markAsAd(AppHost host, String page, String image) {
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(page), AppHost.app(), BrowserActivity.class));
        BrowserWebView webView = host.find(BrowserWebView.class);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        // The hit-test result says the press was on an image with this URL, which the mark-as-ad
        // item then takes.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // The web engine hands a long press on its content to the view's long-click listener.
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.context_menu_mark_ad).performClick();
        host.follow();
    }

    private static RecyclerView rules(Activity screen) {
        RecyclerView rv = screen.findViewById(R.id.ruleListView);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static TextView cell(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsTheRulesMarkedOnADomainWithTheirTimeAndDeletesOne() throws Exception {
        AppHost host = new AppHost();
        host.startBrowser();
        long before = System.currentTimeMillis();
        // Two of the three marks are on news.example, so its list must hold two rules with one.jpg
        // first; the other.example mark must not appear.
        markAsAd(host, "http://news.example/a", "http://ads.example/one.jpg");
        markAsAd(host, "http://other.example/", "http://ads.example/other.jpg");
        markAsAd(host, "http://news.example/b", "http://ads.example/two.jpg");
        BrowserWebView webView = host.find(BrowserWebView.class);

        Intent open = new Intent(AppHost.app(), SettingAdBlockRuleActivity.class);
        open.putExtra("domain", "news.example");
        open.putExtra("title", "News");
        Activity screen = host.start(open);

        assertEquals("News", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("news.example", ((TextView) screen.findViewById(R.id.tvDomain)).getText().toString());
        RecyclerView rv = rules(screen);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("http://ads.example/one.jpg", cell(rv, 0, R.id.content_tv).getText().toString());
        long added = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cell(rv, 0, R.id.time_tv).getText().toString()).getTime();
        // The shown time has whole seconds only, so the lower bound drops the milliseconds of
        // before: a before of 12345 gives 12000.
        assertTrue(added >= before / 1000 * 1000 && added <= System.currentTimeMillis());

        // Deleting one of two rules shows the toast, leaves two.jpg in the list and keeps the
        // screen open.
        cell(rv, 0, R.id.delete_tv).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // rules() is called again so the changed list is laid out afresh before its rows are read.
        assertEquals(1, rules(screen).getAdapter().getItemCount());
        assertEquals("http://ads.example/two.jpg", cell(rules(screen), 0, R.id.content_tv).getText().toString());
        assertFalse(screen.isFinishing());
        // A later page of the site hides the rule left, and no longer the deleted one.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://news.example/c");
        // Hiding reaches the page through a load on the WebView, so the last loaded URL carries
        // the rules still in force.
        String hide = shadowOf(webView).getLastLoadedUrl();
        assertTrue(hide.contains("two.jpg") && !hide.contains("one.jpg"));

        cell(rules(screen), 0, R.id.delete_tv).performClick();
        // Deleting the last rule closes the screen, and a fresh screen for the same domain finds
        // nothing stored.
        assertTrue(screen.isFinishing());
        assertEquals(0, host.start(open).<RecyclerView>findViewById(R.id.ruleListView).getAdapter().getItemCount());
    }
}
