/*
 * Runs the home page news feed against a StubServer whose answers the test changes mid-run. The
 * wbrowser.server system property points the browser at that server, and the server's request log
 * is filtered by path and page number. One test covers retries while the service fails, ad rows
 * mixed into the list, paging on scroll, the end-of-feed footer and opening an article. The other
 * toggles the news switch off and on. page builds the service's JSON, and the private helpers read
 * the request log and the list's footer.
 */
package com.tormetra.wbrowser.webhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.activity.news.NewsDetailsActivity;
import com.tormetra.stubserver.StubServer;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.utils.PrefUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeNewsFeedTest {

    /**
     * This is the request path prefix. Requests are matched with startsWith so that the query
     * string carrying the page number can vary.
     */
    private static final String NEWS = "/service/getnewslistforsafebrowser";
    // NewsListAdapter's row types for the two feed ads the stand-ins hand out.
    private static final int CSJ_AD = 5;
    private static final int STT_AD = 7;

    private final AppHost host = new AppHost();
    private StubServer server;

    /** One page of the news service: a JSON array of items, "miniimg" a JSON string of images. */
    static String page(int first, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = first; i < first + count; i++) {
            // Items after the first get a leading comma. Item i gets the id n<i> and the topic
            // "News <i>", so page(11, 10) gives n11 to n20. miniimg is a JSON string nested inside
            // the JSON, hence the doubled escapes.
            json.append(i > first ? "," : "").append("{\"dnewsid\":\"n").append(i).append("\",\"topic\":\"News ").append(i)
                    .append("\",\"newsdate\":\"2024-01-01 10:00:00\",\"newssource\":\"Daily\",\"miniimgsize\":\"1\",")
                    .append("\"miniimg\":\"[{\\\"src\\\":\\\"http://img.example/").append(i).append(".jpg\\\"}]\"}");
        }
        return json.append("]").toString();
    }

    private long newsRequests() {
        // Counts every request to the news path for any page, including ones that failed.
        return server.requests().stream().filter(r -> r.startsWith(NEWS)).count();
    }

    private boolean asked(String page) {
        // Matches the exact fragment "&Pnum=<page>&Size=10&", so a page only counts when it is
        // asked for with size 10 and these parameters in this order.
        return server.requests().stream().anyMatch(r -> r.startsWith(NEWS) && r.contains("&Pnum=" + page + "&Size=10&"));
    }

    private static String footerText(RecyclerView list) {
        // The footer is the adapter's last item. findViewByPosition gives null while that row is
        // not laid out, which reads as "" here so that waitUntil keeps polling.
        View footer = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        return footer == null ? "" : ((TextView) footer.findViewById(R.id.loading_home)).getText().toString();
    }

    private RecyclerView startWithServer() throws Exception {
        server = StubServer.start();
        // The property is set before startBrowser so that the very first news request already goes
        // to this server.
        System.setProperty("wbrowser.server", server.url());
        host.startBrowser();
        return host.find(RecyclerView.class);
    }

    @Test
    public void feedRetriesAfterErrorsPagesOnScrollAndOpensArticles() throws Exception {
        RecyclerView list = startWithServer();
        // Nothing has been put for the news path yet, so requests fail. Waiting for a second
        // request shows that the feed retries.
        host.waitUntil(() -> newsRequests() >= 2);
        // Without news the switch ignores a tap.
        host.tap("nightModeButton");
        // The switch is still on, so the tap had no effect while the feed was empty.
        assertTrue(PrefUtils.isNewsSwitchOn(AppHost.app()));

        server.put(NEWS, page(1, 10));
        host.waitUntil(() -> list.getAdapter().getItemCount() > 1);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // 10 news, an ad after the first and then after every four, the header and the footer.
        assertEquals(15, adapter.getItemCount());
        assertEquals(CSJ_AD, adapter.getItemViewType(2));
        assertEquals(STT_AD, adapter.getItemViewType(7));
        assertEquals(CSJ_AD, adapter.getItemViewType(12));

        server.put(NEWS, page(11, 10));
        list.smoothScrollToPosition(adapter.getItemCount() - 1);
        // With 20 news, ads follow news 1, 5, 9, 13 and 17. Adding the header and footer gives 20
        // + 5 + 2 = 27.
        host.waitUntil(() -> adapter.getItemCount() == 27);
        assertTrue(asked("2"));

        // Page 3 fails (404) and is asked for again, not skipped.
        server.putFile(NEWS, new File("none"));
        list.smoothScrollToPosition(adapter.getItemCount() - 1);
        // Two requests for page 3 show that the failed page is asked for again with the same
        // number.
        host.waitUntil(() -> server.requests().stream().filter(r -> r.contains("&Pnum=3&")).count() >= 2);
        server.put(NEWS, "[]");
        // An empty array ends the feed: the footer shows its end text, the count stays at 27 and
        // page 4 is never requested.
        host.waitUntil(() -> footerText(list).equals("到底啦..."));
        assertEquals(27, adapter.getItemCount());
        assertTrue(!asked("4"));

        list.scrollToPosition(3);
        host.waitFor(100);
        // Position 3 is news n2 (header at 0, n1 at 1, ad at 2), which is why the detail URL ends
        // in dnewsid=n2.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        host.follow();
        assertTrue(host.top() instanceof NewsDetailsActivity);
        assertEquals(server.url() + "/service/getnewsdetail?dnewsid=n2", shadowOf(host.find(WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void newsSwitchEmptiesTheFeedAndBringsItBack() throws Exception {
        RecyclerView list = startWithServer();
        server.put(NEWS, page(1, 10));
        host.waitUntil(() -> list.getAdapter().getItemCount() > 1);

        host.tap("nightModeButton");
        assertTrue(!PrefUtils.isNewsSwitchOn(AppHost.app()));
        // Switching the news off leaves a single row in the list.
        assertEquals(1, list.getAdapter().getItemCount());
        long before = newsRequests();

        host.tap("nightModeButton");
        assertTrue(PrefUtils.isNewsSwitchOn(AppHost.app()));
        host.waitUntil(() -> list.getAdapter().getItemCount() == 15);
        // Switching back on makes exactly one new news request and rebuilds the same 15 rows from
        // page 1.
        assertEquals(before + 1, newsRequests());
    }
}
