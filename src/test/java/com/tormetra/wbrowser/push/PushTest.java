/*
 * Exercises the app's push entry points without the vendors' push services running. A click
 * broadcast goes to the Xiaomi receiver, a registration broadcast to the vivo receiver, and HeyTap
 * data messages arrive as service start intents. Tests that need activities build their own
 * AppHost. The assertions read the top activity, the web view's last loaded address, the
 * push_registry preferences and the notifications the NotificationManager shadow holds.
 */
package com.tormetra.wbrowser.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static NotificationManager notifications() {
        return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The HeyTap push service hands a data message to the app's service as a start intent. */
    private static Intent dataMessage(Class<?> service, String title, String content, int notifyId) {
        // The notifyID extra becomes the id the notification is posted under, which the test reads
        // back.
        return new Intent(AppHost.app(), service).putExtra("title", title).putExtra("content", content)
                .putExtra("notifyID", notifyId);
    }

    private static String loadedUrl(AppHost host) {
        return shadowOf(host.find(BrowserWebView.class)).getLastLoadedUrl();
    }

    @Test
    public void xiaomiNotificationClickOpensItsUrlInTheBrowser() {
        // Privacy consent is set first. A click whose message has no extras opens nothing, so no
        // activity is on top.
        BrowserUtil.setPrivacyAgreed(AppHost.app(), true);
        AppHost host = new AppHost();
        Intent click = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(AppHost.app().getPackageName())
                .putExtra("type", "clicked");
        AppHost.app().sendBroadcast(new Intent(click).putExtra("message", new MiPushMessage(null)));
        host.follow();
        assertNull(host.top());

        AppHost.app().sendBroadcast(new Intent(click)
                .putExtra("message", new MiPushMessage(Collections.singletonMap("url", "http://news.example/7"))));
        // The five-second wait gives the receiver time to start the browser and load the url from
        // the message's extras.
        host.waitFor(5000);

        assertTrue(host.top() instanceof BrowserActivity);
        assertEquals("http://news.example/7", loadedUrl(host));
    }

    @Test
    public void vivoRegistrationIdIsKept() {
        AppHost.app().sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(AppHost.app().getPackageName())
                .putExtra("command", "regId").putExtra("regId", "vivo-reg-1"));
        AppHost.idle();

        // The registration id from the broadcast is read back from push_registry under regid_5.
        assertEquals("vivo-reg-1", AppHost.app().getSharedPreferences("push_registry", Context.MODE_PRIVATE)
                .getString("regid_5", null));
    }

    @Test
    public void heytapDataMessageShowsANotificationWhoseTapOpensItsUrl() throws Exception {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        // The page shown before the pushes is kept so the test can check that neither message
        // changed it.
        String shown = loadedUrl(host);
        host.startService(dataMessage(AppPushMessageService.class, "Weather", "Rain tomorrow", 11));
        // Two service classes take data messages: one gets plain content, the other JSON content
        // carrying a url.
        host.startService(dataMessage(PushMessageService.class, "News", "{\"url\":\"http://news.example/8\"}", 12));

        assertTrue(host.top() == browser);
        // Neither message navigates by itself; each only posts a notification.
        assertEquals(shown, loadedUrl(host));
        Notification weather = shadowOf(notifications()).getNotification(11);
        assertEquals("Weather", shadowOf(weather).getContentTitle().toString());
        assertEquals("Rain tomorrow", shadowOf(weather).getContentText().toString());
        Notification news = shadowOf(notifications()).getNotification(12);
        assertEquals("News", shadowOf(news).getContentTitle().toString());

        // Sending the content intent acts as the user's tap. It lands in the running browser,
        // which then loads the url from the JSON.
        news.contentIntent.send();
        host.follow();

        assertTrue(host.top() == browser);
        assertEquals("http://news.example/8", loadedUrl(host));
    }
}
