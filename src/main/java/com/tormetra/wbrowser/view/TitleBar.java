/*
 * Builds the browser's top bar from a layout and keeps it in one of the TitleEnum modes, where
 * INPUTURL swaps the title display for an editable address field and the others show the title.
 * switchMode opens input mode and the search screen, the text watcher sends typed text to the
 * history filter while the editing flag is set, and go or cancel close the search screen, which
 * reaches back through onSearchClosed to restore the title. updateFromTab keeps the title,
 * progress and lock icon in step with a tab, rewriting the title only when the shown tab changes
 * or the title is empty. A separate menu view is attached to and detached from the frame given to
 * the constructor.
 */
package com.tormetra.wbrowser.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.core.controller.BrowserController2;
import com.tormetra.wbrowser.core.controller.BrowserController3;
import com.tormetra.wbrowser.core.controller.BrowserLayoutController;
import com.tormetra.wbrowser.core.controller.Tab;
import com.tormetra.wbrowser.entity.TitleEnum;

/**
 * The address bar at the top of the browser. It shows the page title (or a hint on the home page),
 * the load progress and a refresh/stop button. Tapping the title switches to INPUTURL mode: an
 * editable address field over the search screen, where typing filters the history and "go" loads
 * the text in the current tab. The menu button opens a small menu below the bar.
 */
public class TitleBar extends LinearLayout {
    /**
     * Public, so code outside the bar can reach the address field directly.
     */
    public EditText urlInput;
    private final Activity activity;
    private final BrowserController3 controller;
    private final BrowserLayoutController ui;
    private final FrameLayout menuContainer;
    private final View row;
    private final View displayLayout;
    private final View box;
    private final ImageView lockIcon;
    private final TextView titleText;
    private final ImageView actionIcon;
    private final TextView cancelButton;
    private final ProgressBar progressBar;
    private final View menu;
    private final InputMethodManager inputMethodManager;
    private TitleEnum mode = TitleEnum.HOME;
    /**
     * Set by onLoadStarted and cleared by onLoadFinished; it decides whether the action button
     * stops or reloads.
     */
    private boolean loading;
    /**
     * True while the user edits the address, so text set by the code does not filter the history.
     */
    private boolean editing;
    /**
     * The tab whose title the bar last showed; updateFromTab compares against it to avoid
     * rewriting the title on every progress update.
     */
    private Tab shownTab;

    /**
     * @param menuContainer the frame over the page that holds the title bar's menu while it is open
     */
    public TitleBar(Activity activity, BrowserController3 controller, BrowserLayoutController ui,
                    FrameLayout menuContainer) {
        super(activity);
        this.activity = activity;
        this.controller = controller;
        this.ui = ui;
        this.menuContainer = menuContainer;
        setOrientation(VERTICAL);
        // The bar spans the width of the top container it is added to.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater.from(activity).inflate(R.layout.title_bar, this);
        row = findViewById(R.id.title_bar_row);
        box = findViewById(R.id.title_bar_box);
        displayLayout = findViewById(R.id.title_bar_display);
        lockIcon = findViewById(R.id.title_bar_lock);
        titleText = findViewById(R.id.title_bar_title);
        actionIcon = findViewById(R.id.title_bar_action);
        urlInput = findViewById(R.id.title_bar_input);
        cancelButton = findViewById(R.id.title_bar_cancel);
        progressBar = findViewById(R.id.title_bar_progress);
        // Inflated once without attaching; whether it has a parent is what marks the menu as open.
        menu = LayoutInflater.from(activity).inflate(R.layout.title_bar_menu, menuContainer, false);

        displayLayout.setOnClickListener(v -> switchMode(TitleEnum.INPUTURL, 1));
        actionIcon.setOnClickListener(v -> onActionClick());
        // Leaving input mode goes through the search screen's close, which calls onSearchClosed.
        cancelButton.setOnClickListener(v -> ((BrowserController2) ui).hideSearchScreen());
        findViewById(R.id.title_bar_menu).setOnClickListener(v -> toggleMenu());
        menu.findViewById(R.id.title_bar_menu_copy).setOnClickListener(v -> copyUrl());
        menu.findViewById(R.id.title_bar_menu_bookmark).setOnClickListener(v -> {
            hideMenu();
            // BrowserUi.hideProgress opens the add-bookmark screen for the current page.
            ui.addBookmark();
        });
        // Hardware Enter sends both a down and an up event; only the down event is accepted, so go
        // runs once, and returning true keeps the key from reaching other handlers.
        urlInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                go();
                return true;
            }
            return false;
        });
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text placed by the code while editing is false neither filters the history nor
                // restores the history view.
                if (!editing) {
                    return;
                }
                // An empty text removes the history list; any other text filters it.
                ui.searchHistory(s.toString().trim());
                ((BrowserController2) ui).restoreHistoryView();
            }
        });
        applyTheme();
        // The constructor always finishes in HOME with the theme already applied.
        setMode(TitleEnum.HOME);
    }

    /**
     * Sets the mode and opens the address field for INPUTURL.
     *
     * @param showKeyboard 1 focuses the address field and raises the keyboard
     */
    public void switchMode(TitleEnum mode, int showKeyboard) {
        // Only entering input mode from another mode refills the field; calling again while
        // already in INPUTURL keeps what the user typed.
        if (mode == TitleEnum.INPUTURL && this.mode != TitleEnum.INPUTURL) {
            Tab tab = controller.getCurrentTab();
            // editing stays false while the field is filled, so loading the current URL does not
            // filter the history; it turns true only after the search screen is shown.
            editing = false;
            urlInput.setText(tab == null || tab.isHomePage() ? "" : tab.getUrl());
            setMode(mode);
            ((BrowserController2) ui).showSearchScreen();
            editing = true;
            if (showKeyboard == 1) {
                urlInput.requestFocus();
                // Selecting all lets the first keystroke replace the whole prefilled URL.
                urlInput.selectAll();
                inputMethodManager.showSoftInput(urlInput, InputMethodManager.SHOW_IMPLICIT);
            }
            return;
        }
        setMode(mode);
    }

    /**
     * INPUTURL shows the address field; the other modes show the title, HOME and INDEX with the
     * hint instead of a title.
     */
    public void setMode(TitleEnum mode) {
        this.mode = mode;
        boolean input = mode == TitleEnum.INPUTURL;
        urlInput.setVisibility(input ? VISIBLE : GONE);
        cancelButton.setVisibility(input ? VISIBLE : GONE);
        displayLayout.setVisibility(input ? GONE : VISIBLE);
        // Leaving input mode always drops the editing flag, whatever path led here.
        if (!input) {
            editing = false;
        }
        // WEBSITE keeps whatever title is already in the text view; only HOME and INDEX clear it
        // and the lock.
        if (mode == TitleEnum.HOME || mode == TitleEnum.INDEX) {
            titleText.setText("");
            lockIcon.setVisibility(GONE);
        }
    }

    public void showInput() {
        switchMode(TitleEnum.INPUTURL, 1);
    }

    public void showNow() {
        setTranslationY(0);
        setVisibility(VISIBLE);
    }

    public void setUrlTitle(String title) {
        titleText.setText(title);
        // Only the mode field changes to WEBSITE; visibility is left as setMode last set it, and
        // in INPUTURL the mode stays.
        if (mode == TitleEnum.HOME || mode == TitleEnum.INDEX) {
            this.mode = TitleEnum.WEBSITE;
        }
    }

    /**
     * @param progress 0..100; the bar shows only while the page is between the two
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The bar hides at both ends: 0 and 100 hide it, 50 shows it.
        progressBar.setVisibility(progress > 0 && progress < 100 ? VISIBLE : GONE);
    }

    /**
     * Brings the bar in line with the tab: its progress, its security icon, and on a tab change its
     * title, or the home state for a home page.
     */
    public void updateFromTab(Tab tab) {
        if (tab == null) {
            return;
        }
        // A home page always reports 0, which hides the bar.
        setProgress(tab.isHomePage() ? 0 : tab.getLoadProgress());
        // While the address is being edited only the progress follows the tab; title, shownTab and
        // lock stay as they are.
        if (mode == TitleEnum.INPUTURL) {
            return;
        }
        if (tab.isHomePage()) {
            setMode(TitleEnum.HOME);
        } else if (tab != shownTab || TextUtils.isEmpty(titleText.getText())) {
            String title = tab.getTitle();
            setMode(TitleEnum.WEBSITE);
            titleText.setText(TextUtils.isEmpty(title) ? tab.getUrl() : title);
        }
        shownTab = tab;
        updateTabState(tab);
    }

    /**
     * Shows the lock icon for an https page.
     */
    public void updateTabState(Tab tab) {
        String url = tab.getUrl();
        boolean secure = !tab.isHomePage() && url != null && url.startsWith("https://");
        lockIcon.setVisibility(secure ? VISIBLE : GONE);
    }

    public void onLoadStarted() {
        loading = true;
        actionIcon.setImageResource(R.drawable.views_icon_square);
        progressBar.setVisibility(VISIBLE);
    }

    public void onLoadFinished() {
        loading = false;
        actionIcon.setImageResource(R.drawable.views_icon_round);
        progressBar.setVisibility(GONE);
    }

    /**
     * Stops loading the current page.
     */
    public void stopLoading() {
        Tab tab = controller.getCurrentTab();
        WebView webView = tab == null ? null : tab.getWebView();
        if (webView != null) {
            webView.stopLoading();
        }
        // The button and progress bar reset even when there is no tab or WebView to stop.
        onLoadFinished();
    }

    /**
     * The search screen has closed: the address field gives up focus and the title shows again.
     */
    public void onSearchClosed() {
        clearInputFocus();
        hideMenu();
        Tab tab = controller.getCurrentTab();
        setMode(tab == null || tab.isHomePage() ? TitleEnum.HOME : TitleEnum.WEBSITE);
        if (tab != null && !tab.isHomePage()) {
            // Clearing shownTab forces updateFromTab to rewrite the title, which the typed text
            // may have replaced.
            shownTab = null;
            updateFromTab(tab);
        }
    }

    public void clearInputFocus() {
        urlInput.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
    }

    /**
     * Inserts the text of a quick-input button at the cursor of the address field.
     */
    public void inputQuickText(String text) {
        if (mode != TitleEnum.INPUTURL) {
            switchMode(TitleEnum.INPUTURL, 1);
        }
        // A field without a selection reports -1, clamped to 0 so text goes at the start.
        int start = Math.max(urlInput.getSelectionStart(), 0);
        int end = Math.max(urlInput.getSelectionEnd(), 0);
        // Min and max handle a backwards selection: start 5, end 2 replaces characters 2 to 5.
        urlInput.getText().replace(Math.min(start, end), Math.max(start, end), text);
    }

    /**
     * Puts copied text into the address field; with the visit label as action it is loaded at once.
     *
     * @param action the label of the TopCopyView button that was tapped
     */
    public void fillCopiedText(String action, String text) {
        if (mode != TitleEnum.INPUTURL) {
            switchMode(TitleEnum.INPUTURL, 1);
        }
        // Once switchMode has opened the field, editing is true, so this text also filters the
        // history.
        urlInput.setText(text);
        // The cursor is put at the end of the pasted text.
        urlInput.setSelection(urlInput.getText().length());
        // The action is compared with the visit label text, so a label mismatch only fills the
        // field.
        if (activity.getString(R.string.top_copy_visit).equals(action)) {
            go();
        }
    }

    public boolean isMenuShowing() {
        return menu.getParent() != null;
    }

    public void hideMenu() {
        if (isMenuShowing()) {
            menuContainer.removeView(menu);
        }
    }

    /**
     * The colours follow the day/night flag that the rest of the UI reads.
     */
    public void applyTheme() {
        boolean night = BrowserApplication.nightMode;
        row.setBackgroundColor(night ? Color.parseColor("#23262B") : Color.WHITE);
        box.setBackgroundColor(night ? Color.parseColor("#33373D") : Color.parseColor("#F0F0F0"));
        int text = night ? Color.parseColor("#999999") : Color.parseColor("#222222");
        titleText.setTextColor(text);
        urlInput.setTextColor(text);
        cancelButton.setTextColor(text);
    }

    /**
     * The title bar asks for no permission of its own, so there is nothing to act on here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private void go() {
        // Surrounding spaces are trimmed; an empty or blank field does nothing and stays open.
        String text = urlInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        clearInputFocus();
        // Typed text goes through Tab.search: a host gets "http://", words go to the search engine.
        ((BrowserController2) ui).hideSearchScreen();
        controller.getCurrentTab().search(text);
    }

    private void onActionClick() {
        // The same button stops a loading page and reloads a loaded one.
        if (loading) {
            stopLoading();
            return;
        }
        Tab tab = controller.getCurrentTab();
        if (tab != null) {
            tab.reload();
        }
    }

    private void toggleMenu() {
        if (isMenuShowing()) {
            hideMenu();
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        menuContainer.addView(menu, params);
    }

    private void copyUrl() {
        hideMenu();
        Tab tab = controller.getCurrentTab();
        // The menu closes either way, but a home page or a missing tab copies nothing and shows no
        // toast.
        if (tab == null || tab.isHomePage()) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text labelled "url" holding the tab's address.
        clipboard.setPrimaryClip(ClipData.newPlainText("url", tab.getUrl()));
        Toast.makeText(activity, R.string.title_bar_copied, Toast.LENGTH_SHORT).show();
    }
}
