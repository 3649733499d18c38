/*
 * Owns one tab's web view, its page state and its home fragment, and turns web view callbacks into
 * updates on the controller. The controller moves a tab through onSelected, onDeselected and
 * onRemoved; these add, show, hide or remove the home fragment and pause or resume the web view.
 * Only a tab in front pushes changes to the title bar, progress, bars and error view. Navigation
 * treats the home page as a layer over the page: back from the first page shows it, and forward
 * hides it again. File chooser callbacks are held until a picked file, a refusal or a failure
 * answers them once.
 */
package com.tormetra.wbrowser.core.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeState;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.DownloadViewHolder;
import com.tormetra.wbrowser.entity.PageState;
import com.tormetra.wbrowser.entity.ScriptEntity;
import com.tormetra.wbrowser.stats.AdStats;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.Permissions;
import com.tormetra.wbrowser.view.BrowserWebView;
import com.tormetra.wbrowser.webViewVideo.VideoDao;
import com.tormetra.wbrowser.webViewVideo.VideoFullscreenHelper;
import com.tormetra.wbrowser.webViewVideo.db.DatabaseHelper;
import com.tormetra.wbrowser.webhost.HomeNewsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * One browser tab: a web view inside a ViewFlipper, which the screen shows in the reader
 * fragment, and the tab's home page, a HomeNewsFragment tagged "home" plus this tab's hashCode
 * that covers the web page while it is shown. hashCode is Object's, so the tag stays stable.
 */
public class Tab {
    /**
     * Finds the longest run of text on a chapter page and hands it, with the next-chapter and
     * table-of-contents links, to toReader.onFiction. Pages with less than 500 characters of
     * such text are not chapters and call nothing.
     */
    private static final String FICTION_SCRIPT = "(function(){var best=null,max=0;"
            + "var els=document.querySelectorAll('div,article,section,td');"
            + "for(var i=0;i<els.length;i++){var n=0;"
            + "for(var c=els[i].firstChild;c;c=c.nextSibling){if(c.nodeType==3)n+=c.nodeValue.trim().length;}"
            + "if(n>max){max=n;best=els[i];}}"
            + "if(!best||max<500)return;"
            + "var next='',toc='',as=document.getElementsByTagName('a');"
            + "for(var j=0;j<as.length;j++){var t=as[j].innerText||'';"
            + "if(!next&&/\u4e0b\u4e00\u7ae0|\u4e0b\u4e00\u9875|\u4e0b\u7ae0/.test(t))next=as[j].href;"
            + "if(!toc&&/\u76ee\u5f55/.test(t))toc=as[j].href;}"
            + "toReader.onFiction(document.title,best.innerHTML,next,toc);})()";

    private final BrowserController controller;
    private final Activity activity;
    public BrowserWebView webView;
    private final ViewFlipper viewFlipper;
    private final PageState pageState;
    /**
     * Null until the first selection creates it or TabManager hands one over; onRemoved sets it
     * back to null.
     */
    private Fragment homeFragment;
    /**
     * Starts true, so a tab without a URL opens on its home page; loadUrl clears it.
     */
    private boolean homePage = true;
    /**
     * Set by onSelected and cleared by onDeselected. It gates every fragment transaction and every
     * controller update made from the web view callbacks.
     */
    private boolean foreground;
    /**
     * True after onDeselected paused the web view, so that onSelected resumes it exactly once.
     */
    private boolean paused;
    private boolean toolbarHidden;
    /**
     * Last value from onProgressChanged, 0 to 100; onPageStarted resets it to 0.
     */
    private int loadProgress;
    /**
     * Last zoom applied by setTextZoom. It stays 0 until the first call, so the first positive
     * zoom is always applied.
     */
    private int textZoom;
    /**
     * Scroll offset to go back to once the next page load finishes; 0 for none.
     */
    private int pendingScrollY;
    /**
     * Scroll offset kept by saveProgress for restore.
     */
    private int savedScrollY;
    /**
     * Last media URL recorded by onLoadResource, so a resource requested several times in a row is
     * saved only once.
     */
    private String lastVideoUrl;
    /**
     * The page the reader was opened from; null while this tab has not been in the reader.
     */
    private String sourceUrl;
    /**
     * Pending chooser callbacks: the single-Uri form comes from openFileChooser and the array form
     * from onShowFileChooser. At most one of each is held, and cancelUploads answers both with
     * null before a new one is stored.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessages;
    /**
     * The camera intent of the last chooser; cameraFilePath is set only when that intent was given
     * an output file.
     */
    private Intent cameraIntent;
    private String cameraFilePath;

    /**
     * A tab with a URL opens on that page; without one it opens on its home page.
     */
    public Tab(BrowserController controller, String url, boolean isFromUser) {
        this.controller = controller;
        this.activity = controller.getActivity();
        pageState = new PageState(activity, false, url, null);
        webView = new BrowserWebView(activity);
        viewFlipper = new ViewFlipper(activity);
        // The flipper holds only the web view, stretched to fill it; the screen shows the flipper
        // rather than the web view itself.
        viewFlipper.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new TabWebViewClient());
        webView.setWebChromeClient(new TabChromeClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                controller.onDownloadStart(Tab.this, url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
        // The chapter script reaches ReaderInterface under this name.
        webView.addJavascriptInterface(new ReaderInterface(), "toReader");
        com.tormetra.wbrowser.UiUtils.applyPageModes(activity, webView.getSettings());
        controller.bindWebView(webView);
        applyTheme();
        // With an empty URL homePage stays true, so the first onSelected shows the home fragment.
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url, null);
        }
    }

    /**
     * The activity must be a FragmentActivity, or this cast throws.
     */
    private FragmentManager fragmentManager() {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    /**
     * The fragment is shown or hidden only while this tab is in front; a background tab's home
     * page stays hidden and takes this state when the tab is selected.
     */
    private void showHomePage(boolean show) {
        // The flag is recorded even when nothing can be shown yet, so onSelected later applies the
        // latest request.
        homePage = show;
        if (homeFragment == null || !foreground) {
            return;
        }
        FragmentTransaction transaction = fragmentManager().beginTransaction();
        if (show) {
            transaction.show(homeFragment);
        } else {
            transaction.hide(homeFragment);
        }
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost of losing the change if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The home fragment is made on the first selection. TabManager passes the fragment it found
     * by tag, which is null until that first commit has run.
     */
    void onSelected(HomeNewsFragment fragment) {
        // foreground must be true before showHomePage runs, or that call only records the flag.
        foreground = true;
        if (fragment != null) {
            homeFragment = fragment;
        }
        if (homeFragment == null) {
            homeFragment = HomeNewsFragment.newInstance(controller, this);
            // The tag is how TabManager finds this tab's fragment again on later calls.
            fragmentManager().beginTransaction()
                    .add(R.id.fiction_webview_parent, homeFragment, "home" + hashCode())
                    .commitAllowingStateLoss();
        }
        showHomePage(homePage);
        // Resumes the web view only if onDeselected had paused it.
        if (paused) {
            webView.onResume();
            paused = false;
        }
        // The toolbar is brought back into view unless the user hid it or the reader is open.
        if (!toolbarHidden && !isReaderMode()) {
            controller.getUi().showToolbarNow();
        }
    }

    void onDeselected(HomeNewsFragment fragment) {
        if (fragment != null) {
            homeFragment = fragment;
        }
        if (homeFragment != null) {
            fragmentManager().beginTransaction().hide(homeFragment).commitAllowingStateLoss();
        }
        foreground = false;
        // A best-effort pause of the web view's processing, such as animations, while another tab
        // is in front.
        webView.onPause();
        paused = true;
    }

    void onRemoved(Fragment fragment) {
        // A fragment found by tag takes precedence over the one held here.
        Fragment home = fragment != null ? fragment : homeFragment;
        if (home != null) {
            fragmentManager().beginTransaction().remove(home).commitAllowingStateLoss();
        }
        homeFragment = null;
        // The web view is detached before it is destroyed; after this the tab must not be used
        // again.
        viewFlipper.removeView(webView);
        webView.destroy();
    }

    public void setHomeFragment(Fragment fragment) {
        homeFragment = fragment;
    }

    public HomeNewsFragment getHomeView() {
        return (HomeNewsFragment) homeFragment;
    }

    public ViewFlipper getViewFlipper() {
        return viewFlipper;
    }

    public BrowserWebView getWebView() {
        return webView;
    }

    public PageState getPageState() {
        return pageState;
    }

    /**
     * The page URL as last reported by a load; see getCurrentUrl for the web view's own.
     */
    public String getUrl() {
        return pageState.url;
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        // Falls back to the web view's title until one arrives for the current load, because
        // onPageStarted clears pageTitle.
        return TextUtils.isEmpty(pageState.pageTitle) ? webView.getTitle() : pageState.pageTitle;
    }

    public int getLoadProgress() {
        return loadProgress;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isHomePage() {
        return homePage;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setToolbarHidden(boolean hidden) {
        toolbarHidden = hidden;
    }

    /**
     * Headers may be null. Loading a page leaves the home page.
     */
    public void loadUrl(String url, Map<String, String> headers) {
        // An empty URL is ignored and leaves the home page as it is.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        showHomePage(false);
        // Set at once, so getUrl reports the target before onPageStarted runs.
        pageState.url = url;
        if (headers != null) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    /**
     * Loads a saved tab's page and scrolls back to scrollY once it has loaded.
     */
    public void restoreUrl(String url, Map<String, String> headers, int scrollY) {
        // Must be set before the load starts, because onPageFinished reads and clears it.
        pendingScrollY = scrollY;
        loadUrl(url, headers);
    }

    /**
     * Text with a scheme loads as it is, text that looks like a host gets "http://", anything
     * else goes to the search engine.
     */
    public void search(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String url = text.trim();
        if (!url.contains("://")) {
            if (url.contains(".") && !url.contains(" ")) {
                url = "http://" + url;
            } else {
                url = AdStats.getInstance().getSearchUrl(activity) + Uri.encode(url);
            }
        }
        loadUrl(url, null);
    }

    public void reload() {
        if (!homePage) {
            // On the home page there is nothing visible to reload.
            webView.reload();
        }
    }

    /**
     * Back goes through the page history first, then from the first page to the home page.
     */
    public boolean canGoBack() {
        // True even on the first page, because back from there shows the home page.
        return !homePage;
    }

    /**
     * From the home page, forward returns to the page behind it.
     */
    public boolean canGoForward() {
        if (homePage) {
            // A URL in the web view means a page sits behind the home page; a fresh tab has none.
            return webView.getUrl() != null;
        }
        return webView.canGoForward();
    }

    public void goBack() {
        if (homePage) {
            return;
        }
        // At the start of the page history, back shows the home page instead of leaving the tab.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showHomePage(true);
        }
    }

    public void goForward() {
        if (homePage) {
            if (webView.getUrl() != null) {
                showHomePage(false);
                // Nothing loads here, since the page is only uncovered, so the bars are brought up
                // to date by hand.
                refreshPageState();
            }
        } else if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * The back button calls this before goBack, so the page stops loading first.
     */
    public void stopLoading() {
        webView.stopLoading();
        // Cleared directly, without waiting for any web view callback.
        pageState.loading = false;
    }

    public void onHomePageSelected() {
        showHomePage(true);
    }

    public void onWebPageSelected() {
        showHomePage(false);
    }

    /**
     * Brings the title and bottom bars up to this tab's page.
     */
    public void refreshPageState() {
        refreshState();
        controller.refreshBars(this);
    }

    /**
     * Copies the web view's navigation state into the page state.
     */
    public void refreshState() {
        pageState.canGoBack = webView.canGoBack();
        pageState.canGoForward = webView.canGoForward();
        pageState.progress = loadProgress;
        // A null URL, when nothing has loaded yet, keeps the URL last requested.
        if (webView.getUrl() != null) {
            pageState.url = webView.getUrl();
        }
    }

    /**
     * Leaves the page as it is and shows the home page.
     */
    public void resetTab() {
        // Stopping the load keeps a page that is still arriving from carrying on under the home
        // page.
        webView.stopLoading();
        showHomePage(true);
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps where the user was on the page; restore goes back there.
     */
    public void saveProgress() {
        // Only the vertical offset is kept; restore does not bring back the horizontal one.
        savedScrollY = webView.getScrollY();
    }

    public void restore() {
        if (homePage) {
            return;
        }
        // The reload runs with pendingScrollY set, so onPageFinished scrolls back to the saved
        // offset; a saved 0 means no scroll.
        pendingScrollY = savedScrollY;
        webView.reload();
    }

    /**
     * A download that was started from an empty page leaves the tab on its home page.
     */
    public void onDownloadDialogClosed() {
        pageState.loading = false;
        // A null web view URL means no page was ever shown, so the home page is the only thing
        // left to return to.
        if (webView.getUrl() == null) {
            showHomePage(true);
        }
        if (foreground) {
            controller.getUi().onLoadFinished();
        }
    }

    /**
     * 1 is the desktop agent; any other index is the web view's own.
     */
    public void setUserAgent(int index) {
        // Reapplies the page modes, then reloads so the page is fetched again with them.
        com.tormetra.wbrowser.UiUtils.applyPageModes(activity, webView.getSettings());
        reload();
    }

    /**
     * With onlyIfChanged the zoom is applied only when it differs from the last one.
     */
    public void setTextZoom(int zoom, boolean onlyIfChanged) {
        // Zero or negative values are ignored; e.g. if the last zoom was 120, setTextZoom(120,
        // true) does nothing, while setTextZoom(120, false) applies it again.
        if (zoom <= 0 || (onlyIfChanged && zoom == textZoom)) {
            return;
        }
        textZoom = zoom;
        webView.getSettings().setTextZoom(zoom);
    }

    /**
     * BrowserApplication.nightMode is the night-mode flag.
     */
    public void applyTheme() {
        webView.setBackgroundColor(BrowserApplication.nightMode ? Color.parseColor("#1f1f1f") : Color.WHITE);
    }

    /**
     * Saves a half-size picture of the page for the tab overview.
     */
    public void updateThumbnail() {
        // Skips the home page, an empty tab and a view not yet laid out, because a zero width or
        // height would make createBitmap throw.
        if (homePage || webView.getUrl() == null || webView.getWidth() == 0 || webView.getHeight() == 0) {
            return;
        }
        // e.g. a 1080 by 1920 view gives a 540 by 960 bitmap. Scaling by 0.5 and shifting by the
        // scroll offset draws the part of the page now on screen into it. RGB_565 uses two bytes
        // per pixel and has no alpha.
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth() / 2, webView.getHeight() / 2, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(0.5f, 0.5f);
        canvas.translate(-webView.getScrollX(), -webView.getScrollY());
        webView.draw(canvas);
        controller.onPageSnapshot(this, webView, bitmap);
    }

    /**
     * Plays videoUrl in the floating player over this tab's page.
     */
    public void loadVideo(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("videoUrl", videoUrl);
        controller.restoreInstance(bundle);
    }

    /**
     * The page is itself a video, so it plays in the floating player.
     */
    public void handleVideoPage() {
        // getUrl is the last URL a load reported, not necessarily the web view's own.
        loadVideo(getUrl());
    }

    public boolean isReaderMode() {
        // Both a source page on this tab and the global reader flag are needed, so a closed reader
        // reads as false here.
        return sourceUrl != null && NovelTranscodeState.active;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * The chapter loads behind the reader; when it has loaded, its text is appended there.
     */
    public void loadNextChapter(FictionBean fiction) {
        if (fiction != null && !TextUtils.isEmpty(fiction.getUrlNewContent())) {
            // Loads through the web view directly, not loadUrl, so the home page flag and
            // pageState.url stay as they are until onPageStarted; onPageFinished then runs the
            // chapter script again because reader mode is on.
            webView.loadUrl(fiction.getUrlNewContent());
        }
    }

    private void readChapter(String title, String content, String nextUrl, String tocUrl) {
        // Decided before sourceUrl is set, since setting it changes what isReaderMode returns.
        boolean first = !isReaderMode();
        if (first) {
            // Only the first chapter sets the source page; later chapters leave it alone.
            sourceUrl = getUrl();
            NovelTranscodeState.setReaderActive(true);
        }
        FictionBean fiction = new FictionBean();
        fiction.setTitle(title);
        fiction.setContent(content);
        // getUrl here is the chapter page just loaded, and nextUrl is what loadNextChapter will
        // later open.
        fiction.setUrlOldContent(getUrl());
        fiction.setUrlNewContent(nextUrl);
        fiction.setTableOfContents(tocUrl);
        controller.getReaderFragment().loadFiction(fiction, null, this);
        // A reader that shows no chapter (just entered, or waiting for one chosen in the table
        // of contents) shows this one.
        if (first || !NovelTranscodeState.contentLoaded) {
            controller.getReaderFragment().onLoadComplete();
        }
    }

    public ValueCallback<Uri> getUploadMessage() {
        if (uploadMessage == null) {
            return null;
        }
        // A file chooser callback may be answered once only, so the one handed out forgets it.
        return new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                // The held callback is taken and cleared first, so a second answer through this or
                // any other wrapper finds null and does nothing.
                ValueCallback<Uri> callback = uploadMessage;
                uploadMessage = null;
                if (callback != null) {
                    callback.onReceiveValue(value);
                }
            }
        };
    }

    public ValueCallback<Uri[]> getUploadMessages() {
        if (uploadMessages == null) {
            return null;
        }
        return new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                // Same one-time rule as getUploadMessage, for the array form.
                ValueCallback<Uri[]> callback = uploadMessages;
                uploadMessages = null;
                if (callback != null) {
                    callback.onReceiveValue(value);
                }
            }
        };
    }

    public Intent getCameraIntent() {
        return cameraIntent;
    }

    /**
     * The photo's path, only once the camera has written it.
     */
    public String getCameraFilePath() {
        // Before Android 7 the path is set but the file only exists once a photo has been taken;
        // from Android 7 on the path stays null.
        return cameraFilePath != null && new File(cameraFilePath).exists() ? cameraFilePath : null;
    }

    private void cancelUploads() {
        if (uploadMessage != null) {
            // Each wrapper answers null and clears its field, so the page learns that no file was
            // chosen.
            getUploadMessage().onReceiveValue(null);
        }
        if (uploadMessages != null) {
            getUploadMessages().onReceiveValue(null);
        }
    }

    /**
     * Reading the picked file needs the storage permission, asked for with request 5003.
     */
    private void chooseFile() {
        if (EasyPermissions.hasPermissions(activity, Permissions.STORAGE)) {
            openImageChooser();
        } else {
            ActivityCompat.requestPermissions(activity, Permissions.STORAGE, 5003);
        }
    }

    /**
     * Offers files and the camera; the answer comes back as request 111. Before Android 7 the
     * camera writes to a file of ours; later ones return the picture in the result.
     */
    public void openImageChooser() {
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("*/*");
        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFilePath = null;
        File dir = activity.getExternalCacheDir();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && dir != null) {
            // The name carries the current time in milliseconds, so each chooser gets a new file.
            File photo = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
            cameraFilePath = photo.getAbsolutePath();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        }
        Intent chooser = Intent.createChooser(contentIntent, null);
        // The content picker is the main choice, and the camera is added as an extra option in the
        // same chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        try {
            activity.startActivityForResult(chooser, 111);
        } catch (Exception e) {
            e.printStackTrace();
            cancelUploads();
        }
    }

    /**
     * A refused permission answers the page with no file.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Counts as granted only if there is at least one result and every one is granted; an
        // empty array, as from an interrupted request, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            openImageChooser();
        } else {
            cancelUploads();
        }
    }

    private class TabWebViewClient extends WebViewClient {
        /**
         * Web and local pages load here; other schemes go to the app that handles them.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")
                    || url.startsWith("about:") || url.startsWith("javascript:")) {
                // Returning false lets the web view load these URLs itself.
                return false;
            }
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // The link is parsed into an intent, given BROWSABLE and stripped of any named
                // component, so it can reach only activities that accept browser links.
                intent.setComponent(null);
                activity.startActivity(intent);
            } catch (Exception e) {
                // A malformed URL, or one no app handles, is logged; true is still returned, so
                // the web view never tries to load it.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageState.url = url;
            // Each new load clears the title, message and error state and zeros progress, so
            // nothing carries over from the last page.
            pageState.pageTitle = pageState.message = null;
            pageState.favicon = favicon;
            pageState.loading = true;
            pageState.hasError = false;
            loadProgress = 0;
            if (foreground) {
                // Hides the error page, shows the title bar loading, lets the screen handle this
                // view's long presses and takes down the last page's floating player.
                controller.hideErrorView(Tab.this);
                controller.onLoadStarted();
                controller.getUi().onPageStarted(Tab.this);
                controller.releaseVideoPlayer(true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageState.url = url;
            pageState.loading = false;
            // refreshState copies the history flags now that the page has settled.
            refreshState();
            if (pendingScrollY > 0) {
                view.scrollTo(0, pendingScrollY);
                // The pending scroll is applied once and then zeroed, so later loads do not jump.
                pendingScrollY = 0;
            }
            if (foreground) {
                // Title bar: load finished and the page's title; bars and history for the page.
                controller.getUi().onLoadFinished();
                controller.updateTitle(Tab.this, url);
                controller.setTabActive(Tab.this, true);
            }
            // Stores every tab's page for the next start.
            controller.saveTabUrls();
            // The chapter script runs in reader mode to pick up the next chapter, or whenever
            // novel transcoding is switched on, so that a chapter page can open the reader.
            if (isReaderMode() || NovelTranscodeState.isEnabled(activity)) {
                view.loadUrl("javascript:" + FICTION_SCRIPT);
            }
            // What the user marked as ads on this site, and still has switched on, is hidden again.
            SQLiteDatabase ruleDb = DatabaseManager.getInstance().getDatabase();
            ArrayList<String> rules = new ArrayList<>();
            if (ruleDb != null) {
                // Rules are matched by the page's host only; without a database there are no
                // rules.
                for (ScriptEntity rule : new DownloadViewHolder(ruleDb, activity).queryByDomain(AppUtils.getHost(url), true)) {
                    rules.add(rule.getJshtml());
                }
            }
            if (!rules.isEmpty()) {
                // All matching rules go into one script, which runs once per finished page.
                view.loadUrl("javascript:" + AppUtils.buildAdFilterScript(rules));
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error flag is set even for a background tab, but only the tab in front shows the
            // error view.
            pageState.hasError = true;
            if (foreground) {
                controller.showError(Tab.this, failingUrl, errorCode);
            }
        }

        /**
         * A video or audio file the page plays is recorded against the page, so the bottom bar
         * can offer it in the floating player.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            // Skips a repeat of the last media URL, resources loaded before any page URL is known,
            // and URLs that are not media.
            if (url.equals(lastVideoUrl) || TextUtils.isEmpty(getUrl()) || !VideoFullscreenHelper.isVideoUrl(url)) {
                return;
            }
            lastVideoUrl = url;
            SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase();
            if (database != null) {
                // The media URL is saved against the page URL that getUrl reports.
                new VideoDao(database, activity).save(getUrl(), url);
            }
            if (foreground) {
                controller.refreshBars(Tab.this);
            }
        }
    }

    private class TabChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            loadProgress = newProgress;
            pageState.progress = newProgress;
            if (foreground) {
                controller.updateProgress(Tab.this);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            pageState.pageTitle = title;
            pageState.message = title;
            // urlAsTitle marks a page whose title is missing or just repeats its address.
            pageState.urlAsTitle = TextUtils.isEmpty(title) || title.equals(view.getUrl());
            if (foreground) {
                controller.updateTitle(Tab.this, view.getUrl());
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Full-screen content, such as a video, goes to the controller together with the
            // callback that ends full screen.
            controller.showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            controller.getUi().exitCustomView();
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // A chooser still waiting from before is answered with null before the new callback is
            // held.
            cancelUploads();
            uploadMessages = filePathCallback;
            chooseFile();
            // Returning true tells the web view that this callback will be answered.
            return true;
        }

        /**
         * Called by the web views of Android 4.x, which have no onShowFileChooser.
         */
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            // Same steps as onShowFileChooser, for the single-Uri callback.
            cancelUploads();
            uploadMessage = callback;
            chooseFile();
        }
    }

    /**
     * Page scripts call onFiction on a thread other than the UI thread; runOnUiThread moves the
     * work onto the UI thread, which readChapter needs for the reader fragment.
     */
    private class ReaderInterface {
        @JavascriptInterface
        public void onFiction(final String title, final String content, final String nextUrl, final String tocUrl) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readChapter(title, content, nextUrl, tocUrl);
                }
            });
        }
    }
}
