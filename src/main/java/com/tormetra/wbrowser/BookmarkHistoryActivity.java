/*
 * Hosts a BookmarkHistoryScreen and sends every chosen URL through openInBrowser, whether it was
 * picked on the screen or returned by a child activity. openInBrowser always sets result 90 and
 * finishes. When no activity is waiting for that result, it also starts BrowserActivity itself.
 */
package com.tormetra.wbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.tormetra.wbrowser.view.BookmarkHistoryScreen;

/**
 * Bookmarks, novel bookmarks and history in tabs (BookmarkHistoryScreen), opened on the page of
 * the "position" extra (0 bookmarks, 1 novel bookmarks, 2 history). The browser starts it with
 * request code 0; a picked entry goes back as result 90 with its URL in "result", which the
 * browser loads in the current tab. A URL picked inside a folder's screen comes back the same way
 * and is passed on. Back and the back button close it without a result.
 */
public class BookmarkHistoryActivity extends RootActivity {

    /**
     * Given to BookmarkHistoryScreen as a lambda; onCreate wraps the URL in an Intent under
     * "result".
     */
    public interface BookmarkCallback {
        void onUrlSelected(String url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookmark_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.bookmark_history_back).setOnClickListener(v -> finish());
        BookmarkHistoryScreen screen = new BookmarkHistoryScreen(this,
                url -> openInBrowser(new Intent().putExtra("result", url)),
                getIntent().getIntExtra("position", 0), false);
        ((ViewGroup) findViewById(R.id.bookmark_history_container)).addView(screen);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 and result 90 are the same codes this activity answers with, so the child's
        // intent is forwarded unchanged.
        if (requestCode == 0 && resultCode == 90 && data != null) {
            openInBrowser(data);
        }
    }

    /**
     * Started without asking for a result (the personal centre's list), the browser gets the URL
     * as its "url" extra instead.
     */
    private void openInBrowser(Intent result) {
        setResult(90, result);
        // getCallingActivity is null when the activity was started with startActivity rather than
        // startActivityForResult.
        if (getCallingActivity() == null) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("url", result.getStringExtra("result"));
            startActivity(intent);
        }
        finish();
    }
}
