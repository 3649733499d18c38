/*
 * Shows transcoded novel chapters inside a browser tab as a scrolling column of page views, adding
 * one view per loaded chapter and asking the tab for the next chapter when the reader nears the
 * end. Chapter data arrives through loadFiction, which posts a message to the fragment's handler
 * so appendPage runs there; onLoadComplete then swaps the loading flipper for the content and
 * checks the bookmark state. The nextChapterAllowed flag links appending, tapping, scrolling and
 * loading: each appended page opens it and each next-chapter request closes it. Theme, text size
 * and colours are stored in NovelTranscodeState per day or night mode and reapplied to every child
 * of contentContainer. Bookmarks go through a BookmarkDao keyed by the table-of-contents URL, and
 * a pager of hint images advances on its own until content has loaded.
 */
package com.tormetra.wbrowser.webhost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.FictionContentReView;
import com.tormetra.publiccode.noveltranscode.NovelTranscodeState;
import com.tormetra.publiccode.noveltranscode.PageHintStore;
import com.tormetra.publiccode.noveltranscode.PageTransformer;
import com.tormetra.publiccode.noveltranscode.ScrollListener;
import com.tormetra.publiccode.noveltranscode.TrackingEvents;
import com.tormetra.publiccode.noveltranscode.adapter.ImagePagerAdapter;
import com.tormetra.publiccode.noveltranscode.db.BookmarkDao;
import com.tormetra.publiccode.noveltranscode.db.DatabaseHelper;
import com.tormetra.publiccode.noveltranscode.view.SmartScrollView;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.publiccode.util.NetworkUtil;
import com.tormetra.publiccode.util.OptionsDialog;
import com.tormetra.publiccode.view.ReaderMenuDialog;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.BrowserUtils;
import com.tormetra.wbrowser.core.controller.BrowserController3;
import com.tormetra.wbrowser.core.controller.Tab;
import com.tormetra.wbrowser.utils.AnimationUtils;
import com.tormetra.wbrowser.utils.BecAppUtils;
import com.umeng.analytics.MobclickAgent;

import org.adblockplus.libadblockplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说阅读界面
 */
public class FictionReaderFragment extends BaseHomeFragment implements
		View.OnClickListener, ScrollListener {
	/**
	 * Message codes handled by handler: 0 appends the current bean, 4 advances the hint pager one
	 * step and 102 finishes loading. The literal 5, sent by setHintVisible, toggles the hint
	 * layout.
	 */
	private static final int CONTENT_LAYOUT_SAVE_INFO = 0;
	private static final int CONTENT_LAYOUT_LOAD_HINT_HEADER_IMAGE = 4;
	private static final int CONTENT_LAYOUT_LOAD_COMPLETE = 102;

	private RelativeLayout theme2Layout;
	private RelativeLayout theme1Layout;
	private RelativeLayout theme4Layout;
	private ClickListener clickListener;
	private RelativeLayout theme3Layout;
	/**
	 * Measured height of contentContainer, taken 200 ms after each append to decide whether
	 * another chapter is needed to fill the screen.
	 */
	private int contentHeight;
	private TextView sizeLargeText;
	private TextView sizeSmallText;
	private TextView tocButton;
	/**
	 * Both hold resource IDs, not colour values; getColor resolves titleColor where it is used,
	 * and contentTextColor is handed to each page view as an ID.
	 */
	private int contentTextColor = R.color.fiction_frame_tx1_n, titleColor = R.color.fiction_title_day;
	/**
	 * True while the current book's table-of-contents URL is stored. Set by the load-complete
	 * message and by a successful saveBookmark, and cleared by clearReader.
	 */
	private boolean bookmarked;
	private Tab tab;
	private ImageView nightSwitchIcon;
	private RelativeLayout loadingLayout;
	private View contentView;
	private RelativeLayout rootLayout;
	private FictionBean fictionBean;
	/**
	 * Drawable IDs shown by the hint pager. The same list object is given to pagerAdapter, so
	 * loadHintImages and hideHint refill or empty it and then call setData.
	 */
	private List<Integer> imageIds = new ArrayList<Integer>();
	private LinearLayout hintLayout;
	private boolean hintVisible = false;
	/**
	 * Position last selected in the hint pager; the auto-advance step stops once it reaches twice
	 * the number of hint images.
	 */
	private int pageIndex;
	private ViewPager imagePager;
	private ImagePagerAdapter pagerAdapter;
	private ViewFlipper flipper;
	/**
	 * Milliseconds between a hint page being selected and the next auto-advance step.
	 */
	private int pageDelay = 5000;
	/**
	 * True once the save prompt has been shown or the book was already bookmarked, so appendPage
	 * opens the prompt at most once per load.
	 */
	private boolean alreadyPrompted;
	private FrameLayout flipperContainer;
	private OptionsDialog savePrompt;
	private RelativeLayout settingsLayout;
	private boolean nextChapterAllowed;
	private LinearLayout toolsLayout;
	private TextView bookmarkButton;
	private TextView labelText;
	private LinearLayout refreshLayout;
	private TextView statusText;
	private Button retryButton;
	private ProgressBar progressBar;
	private FictionBean lastFiction = new FictionBean();
	private BookmarkDao bookStore;
	private LinearLayout contentContainer;

	private int hideDelay = 2000;
	private ReaderMenuDialog menuDialog;
	/**
	 * Static, so every instance shares the controller from the most recent newInstance call; it
	 * must be set before any lifecycle callback or click reaches the code that uses it.
	 */
	private static BrowserController3 controller;
	private int appendedPages = 0;
	private ImageView bottomIcon;
	private TextView firstTab;
	private TextView secondTab;
	private TextView thirdTab;
	/**
	 * Each array has four entries, but setTabBackgrounds only walks the three tabViews, so the
	 * fourth entry is never read there.
	 */
	private int[] dayTabBackgrounds;
	private int[] nightTabBackgrounds;
	private TextView[] tabViews;
	/**
	 * Pager position reached by the last auto-advance; together with maxFlips it limits the hint
	 * pager to eight automatic moves.
	 */
	private int pageFlipCount;
	private int maxFlips = 8;
	private SmartScrollView scrollView;
	private View divider;
	private ImageView backgroundImage;
	private View bottomBar;

	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		@SuppressLint("SetTextI18n")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONTENT_LAYOUT_SAVE_INFO:
				appendPage(fictionBean);
				break;
			case CONTENT_LAYOUT_LOAD_COMPLETE: // 加载完成
				loadingLayout.setVisibility(View.GONE);
				// The bookmark state is keyed by the table-of-contents URL, so all chapters of one
				// book share it. alreadyPrompted copies that state, so a book that is already
				// bookmarked never gets the save prompt. Without a database (bookStore null) no book
				// is bookmarked.
				String tocUrl = resolveTableUrl(tab.getUrl());
				bookmarked = bookStore != null && bookStore.exists(tocUrl);
				alreadyPrompted = bookmarked;
				setToolsVisible(1);
				break;
			case CONTENT_LAYOUT_LOAD_HINT_HEADER_IMAGE:
				// With the four hint images, the chain runs while pageIndex is below 8 and content
				// has not loaded. A step needs pageFlipCount below maxFlips and a true result from
				// PageHintStore.update(context, 0); the pager then moves one item, e.g. from 2 to
				// 3 with pageFlipCount set to 3, and onPageSelected schedules the next step. When
				// either check fails, update is called with 1 and no page is selected, so no
				// further step is scheduled.
				if (!NovelTranscodeState.contentLoaded && pageIndex < imageIds.size() * 2) {
					int current = imagePager.getCurrentItem();
					if (pageFlipCount < maxFlips
							&& PageHintStore.update(context, 0)) {
						current += 1;
						pageFlipCount = current;
						imagePager.setCurrentItem(pageFlipCount, true);
						break;
					}
					else {
						 PageHintStore.update(context, 1);
					}
				}
				break;

			case 5:
				// The object is the Boolean boxed by setHintVisible; the handler records the state
				// in hintVisible so showHintIfReady knows whether the hint was shown.
				boolean visible = (Boolean) msg.obj;
				hintLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
				hintVisible = visible;
				break;

			}
		}
	};

	@Override
	public void onScrolledToBottom() {
		requestNextChapterIfAllowed();
	}

	@Override
	public void onLoadMore() {
		requestNextChapterIfAllowed();
	}

	/**
	 * Checks the gate before calling requestNextChapter, so bottom and load-more events while it
	 * is closed do not reach that method's network check and leave the load state as it is.
	 */
	private void requestNextChapterIfAllowed() {
		if (nextChapterAllowed) {
			requestNextChapter();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		controller.switchToTab(0);
		if (!hidden) {
			controller.updateCurrentTitle();
		} else {
			controller.saveState();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The browser state is refreshed on resume only when analytics is disabled and this
		// fragment is the one on screen.
		if (!BrowserApplication.analyticsEnabled && isVisible()) {
			BrowserUtils.refreshBrowserState(context);
		}
	}

	@Override
	public void onScrollStopped() {
		if (toolsLayout.getVisibility() == View.GONE
				&& !menuDialog.isShowing() && savePrompt == null) {
			setToolsVisible(1);
			TrackingEvents.track(TrackingEvents.MENU_SHOW);
		}
	}

	/** 滚动 */
	@Override
	public void onScrolled(int dy) {
		// Any scroll hides the tools, and onScrollStopped shows them again afterwards, so the
		// toolbar stays out of the way while reading.
		hideToolsIfShown();

	}

	@Override
	public void onScrolledToTop() {
	}

	@Override
	public void onScrollStateChanged(int key) {

	}

	/**
	 * 按日间/夜间模式应用阅读样式
	 */
	public void applyReadingStyle() {
		int colorPrefs = BrowserApplication.nightMode ? context
				.getResources().getColor(R.color.fiction_bg1_night) : context
				.getResources().getColor(R.color.fiction_tool_text_night);
		titleColor = BrowserApplication.nightMode ? R.color.tv_night
				: R.color.fiction_title_day;
		int bottomIconRes = BrowserApplication.nightMode ? R.drawable.fiction_bottom_night
				: R.drawable.fiction_bottom_day;
		// The stored background ID is read before the defaults below are seeded, so on a first run
		// it holds whatever was stored earlier.
		String backgroundImageId = BrowserApplication.nightMode ? NovelTranscodeState
				.getNightBackground(context) : NovelTranscodeState.getDayBackground(context);
		// When neither mode has a stored text colour, the theme-1 background and text colour are
		// seeded for the current mode only. The day theme number is set to 1 in both modes.
		if (NovelTranscodeState.getDayTextColor(context) == 0
				&& NovelTranscodeState.getNightTextColor(context) == 0) {
			int bg = BrowserApplication.nightMode ? R.color.fiction_bg1_night
					: R.color.fiction_bg1_day;
			int text = BrowserApplication.nightMode ? R.color.fiction_frame_tx1_n
					: R.color.fiction_frame_tx1;
			if (BrowserApplication.nightMode) {
				NovelTranscodeState.setNightBackground(context, bg + "");
				NovelTranscodeState.setNightTextColor(context, text);
			} else {
				NovelTranscodeState.setDayBackground(context, bg + "");

				NovelTranscodeState.setDayTextColor(context, text);

			}

			NovelTranscodeState.setDayTheme(context, 1);

		}

		// Background IDs are stored as decimal strings of resource IDs and parsed back here; a
		// stored black background switches the title colour to tv_night. An empty value sets the
		// day title colour whichever mode is active.
		if (!TextUtils.isEmpty(backgroundImageId)) {
			int storedBackground = Integer.parseInt(backgroundImageId);
			if (R.color.fiction_bg_black == storedBackground) {
				colorPrefs = context.getResources().getColor(
						R.color.tv_night);
				titleColor = R.color.tv_night;
			}
		} else {
			titleColor = R.color.fiction_title_day;
		}

		if (BrowserApplication.nightMode) {
			setTabBackgrounds(1);
		} else {
			setTabBackgrounds(0);
		}
		contentTextColor = BrowserApplication.nightMode ? NovelTranscodeState
				.getNightTextColor(context) : NovelTranscodeState.getDayTextColor(context);
		// 0 means unset and falls back to the theme-1 text colour of the current mode.
		// BrowserApplication.nightMode selects the night values throughout this class.
		if (contentTextColor == 0)
			contentTextColor = BrowserApplication.nightMode ? R.color.fiction_frame_tx1_n
					: R.color.fiction_frame_tx1;
		// Every child is cast to FictionContentReView; appendPage is the only place shown that
		// adds children, and it adds only that type.
		FictionContentReView view = null;
		for (int i = 0; i < contentContainer.getChildCount(); i++) {
			view = (FictionContentReView) contentContainer.getChildAt(i);
			view.applyTextColor(BrowserApplication.nightMode, contentTextColor);
			view.updateBackground(0,
					backgroundImage,
					BrowserApplication.nightMode);

		}
		// After the pages, the bottom icon, the retry button and status text, the toolbar texts
		// and the layout backgrounds are recoloured for the current mode.
		bottomIcon.setBackgroundResource(bottomIconRes);
		int color = context.getResources().getColor(titleColor);
		retryButton.setTextColor(color);
		statusText.setTextColor(color);
		applyTextColors();
		applyBackground(BrowserApplication.nightMode);

	}

	
	/**
	 * 设置页面状态
	 * 
	 * @param type
	 *            1 显示状态文字，2 显示进度条，3 显示重试按钮
	 */
	public void setLoadState(int type) {
		// Exactly one of the three status views is visible after a known type; any other value
		// leaves all three as they were.
		switch (type) {
		case 1:
			statusText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			break;
		case 2:
			statusText.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			break;
		case 3:
			statusText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
			break;

		}

	}

	public interface ClickListener {
		void onClick();
	}

	/**
	 * Stores the controller in the static field before creating the fragment, replacing the
	 * controller of any earlier instance.
	 */
	public static FictionReaderFragment newInstance(
			BrowserController3 controller) {
		FictionReaderFragment.controller = controller;
		return new FictionReaderFragment();
	}

	
	/**
	 * Types 1 to 4 choose the background and text resource IDs for the current mode and store the
	 * theme number; theme 4 uses a drawable instead of a colour. Any other type keeps the theme-1
	 * IDs but stores no theme number. The chosen IDs are then stored, the text colour of every
	 * page is updated, and applyBackground reads the stored theme number back to colour the
	 * layouts. Unlike applyReadingStyle, it does not recolour the retry button or the status text.
	 */
	private void applyTheme(int type) {
		int backgroundId = BrowserApplication.nightMode ? R.color.fiction_bg1_night
				: R.color.fiction_bg1_day;

		int contentTextId = BrowserApplication.nightMode ? R.color.fiction_frame_tx1_n
				: R.color.fiction_frame_tx1;

		switch (type) {
		case 1:
			backgroundId = BrowserApplication.nightMode ? R.color.fiction_bg1_night
					: R.color.fiction_bg1_day;

			contentTextId = BrowserApplication.nightMode ? R.color.fiction_frame_tx1_n
					: R.color.fiction_frame_tx1;
			if (BrowserApplication.nightMode) {
				NovelTranscodeState.setNightTheme(context, 1);
			} else {
				NovelTranscodeState.setDayTheme(context, 1);
			}

			break;
		case 2:
			backgroundId = BrowserApplication.nightMode ? R.color.fiction_bg2_night
					: R.color.fiction_bg2_day;
			contentTextId = BrowserApplication.nightMode ? R.color.fiction_frame_tx2_n
					: R.color.fiction_frame_tx2;
			if (BrowserApplication.nightMode) {
				NovelTranscodeState.setNightTheme(context, 2);
			} else {
				NovelTranscodeState.setDayTheme(context, 2);
			}
			break;
		case 3:
			backgroundId = BrowserApplication.nightMode ? R.color.fiction_bg3_night
					: R.color.fiction_bg3_day;
			contentTextId = BrowserApplication.nightMode ? R.color.fiction_frame_tx3_n
					: R.color.fiction_frame_tx3;

			if (BrowserApplication.nightMode) {
				NovelTranscodeState.setNightTheme(context, 3);
			} else {
				NovelTranscodeState.setDayTheme(context, 3);
			}
			break;
		case 4:

			backgroundId = BrowserApplication.nightMode ? R.drawable.fiction_bg4_night
					: R.drawable.fiction_bg4_day;
			contentTextId = BrowserApplication.nightMode ? R.color.fiction_frame_tx4_n
					: R.color.fiction_frame_tx4;
			if (BrowserApplication.nightMode) {
				NovelTranscodeState.setNightTheme(context, 4);
			} else {
				NovelTranscodeState.setDayTheme(context, 4);
			}
			break;
		}

		int color = 0;

		// The background ID is stored as a string, matching what applyReadingStyle parses with
		// Integer.parseInt.
		if (!BrowserApplication.nightMode) {
			NovelTranscodeState.setDayBackground(context, backgroundId + "");
			NovelTranscodeState.setDayTextColor(context, contentTextId);
		} else {
			NovelTranscodeState.setNightBackground(context, backgroundId + "");
			NovelTranscodeState.setNightTextColor(context, contentTextId);
		}

		contentTextColor = contentTextId;

		titleColor = BrowserApplication.nightMode ? R.color.tv_night
				: R.color.fiction_title_day;
		for (int i = 0; i < contentContainer.getChildCount(); i++) {
			FictionContentReView pageView = (FictionContentReView) this.contentContainer
					.getChildAt(i);

			if (backgroundId == R.color.fiction_bg_black) {
				color = context.getResources().getColor(R.color.tv_night);
			} else {
				color = context.getResources().getColor(R.color.black);
			}
			pageView.applyTextColor(BrowserApplication.nightMode, contentTextId);
		}

		applyBackground(BrowserApplication.nightMode);
		applyTextColors();

	}

	
	/**
	 * State 0 uses dayTabBackgrounds, used in day mode; any other value uses nightTabBackgrounds,
	 * used in night mode. Arrays are indexed by tab position.
	 */
	private void setTabBackgrounds(int state) {

		for (int i = 0; i < tabViews.length; i++) {
			
			TextView tab = tabViews[i];

			if (state == 0) {
				tab.setBackgroundResource(dayTabBackgrounds[i]);
			}

			else {
				tab.setBackgroundResource(nightTabBackgrounds[i]);

			}
		}
	}

	/**
	 * Fills the parent in both directions; setFlipper uses it so the flipper covers its whole
	 * container.
	 */
	private FrameLayout.LayoutParams createFullParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Does nothing before onViewCreated has looked up flipperContainer.
	 */
	public void removeFlipper(ViewFlipper viewFlipper) {
		if (flipperContainer != null) {
			flipperContainer.removeView(viewFlipper);
		}
	}

	
	/**
	 * Shares the tab's formatted URL, then clears the pages and leaves reader mode, so tab must
	 * already have been set by loadFiction.
	 */
	void shareCurrent() {
		BrowserUtil.share(context, AppUtils.formatUrl(tab.getUrl()),0);
		clearReader(false);
		exitReader();
	}

	/**
	 * Leaves reader mode after clearReader(false): the tab is a web page again, without the hint.
	 */
	public void exitReader() {
		NovelTranscodeState.setReaderActive(false);
		hideHint();
	}

	/**
	 * 加载一页小说内容
	 */
	public void loadFiction(FictionBean fiction, Handler h, Tab tab) {
		// A null tab keeps the tab from an earlier call.
		if (tab != null) {
			this.tab = tab;
		}
		fictionBean = fiction;
		// The message carries no bean; the handler reads fictionBean when it runs, so the value at
		// that moment is the one appended.
		Message msg = new Message();
		msg.what = CONTENT_LAYOUT_SAVE_INFO;
		handler.sendMessage(msg);

	}

	/**
	 * Also shows the hint pager unless content has already loaded; showHint needs hintLayout and
	 * pagerAdapter, so this must follow initViews.
	 */
	public void setClickListener(ClickListener click) {
		clickListener = click;
		showHint();

	}

	
	/**
	 * Failures are reported, and bookmarked stays unchanged, so callers toast only when it became
	 * true. This includes a null bookStore, which happens when initDatabase found no database.
	 */
	private void saveBookmark() {
		try {
			String url = tab.getUrl();

			String title = tab.getTitle();
			String tocUrl = resolveTableUrl(url);
			String cachedUrl = url + "_" + title + "_" + tocUrl;

			UrlEntity entity = new UrlEntity();
			// The key is the table-of-contents URL, the same one the load-complete handler looks
			// up, while the entity also records the current page URL and title.
			entity.setUrlKey(tocUrl);
			entity.setUrl(url);
			entity.setTitle(title);
			bookStore.insert(entity);

			bookmarked = true;
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(context, e);
		}
	}

	/**
	 * Runs updateBackground with a first argument of 1 on every page, unlike the 0 used after
	 * appending; it is reached from the refresh button when a network is connected.
	 */
	private void refreshContentViews() {
		
		for (int i = 0; i < contentContainer.getChildCount(); i++) {
			FictionContentReView view = (FictionContentReView) contentContainer
					.getChildAt(i);
			view.updateBackground(1,
					backgroundImage,
					BrowserApplication.nightMode);
		}
	}

	
	/**
	 * Uses the bean's table-of-contents URL when it starts with http in any letter case; otherwise
	 * it returns the current URL up to its last slash, so a URL ending in /book/3.html yields the
	 * part ending in /book. A null fictionBean or currentUrl, or a URL with no slash, throws
	 * inside the try and returns currentUrl unchanged.
	 */
	private String resolveTableUrl(String currentUrl) {
		try {

			String toc = fictionBean.getTableOfContents();

			return TextUtils.isEmpty(toc) || !toc.toLowerCase().startsWith("http") ?
					// fall back to the parent path of the current url
					currentUrl.substring(0, currentUrl.lastIndexOf("/")) : toc;
		} catch (Exception e) {
			return currentUrl;
		}

	}

	public void hideHint() {

		// Acts only while the hint is on screen: it hides the layout and empties the shared image
		// list, then gives the empty list to the adapter. hintVisible is not changed here.
		if ((hintLayout != null) && (hintLayout.getVisibility() == View.VISIBLE)) {
			hintLayout.setVisibility(View.GONE);
			imageIds.clear();
			pagerAdapter.setData(imageIds);
		}
	}

	/**
	 * Goes through handler message 5, so the visibility change is made when the handler processes
	 * it, in order with earlier messages.
	 */
	public void setHintVisible(boolean visible) {
		Message message = new Message();
		message.what = 5;
		message.obj = visible;
		handler.sendMessage(message);
	}

	/**
	 * 追加一页小说内容
	 *
	 * @param fiction
	 */

	private void appendPage(FictionBean fiction) {

		// A new view is built for each chapter, with its text size from stored state and the
		// background and text colour of the current mode.
		FictionContentReView pageView = new FictionContentReView(context);

		// Html.fromHtml parses the chapter HTML, and concatenating the result with an empty string
		// turns it into plain text without its spans.
		pageView.setContent(fiction.getUrlOldContent(),
				fiction.getTitle(), Html.fromHtml(fiction
						.getContent()) + "");
		pageView.setTvViewSize(NovelTranscodeState
				.getTextSize(context));
		pageView.updateBackground(0,
				backgroundImage,
				BrowserApplication.nightMode);
		pageView.applyTextColor(
				BrowserApplication.nightMode,
				contentTextColor);

		contentContainer.addView(pageView);

		// This is a one-shot gate: one appended page allows exactly one next-chapter request,
		// through requestNextChapter, or one page scroll.
		nextChapterAllowed = true;
		String oldcontent = lastFiction.getUrlNewContent() + "";
		String newcontent = fictionBean.getUrlNewContent() + "";
		if (oldcontent != newcontent) {
			lastFiction = fictionBean;
		}

		
		// The 200 ms delay lets the new page be laid out before its height is measured. With a
		// 1920 px screen and 1500 px of content, another chapter is requested, which uses up the
		// gate opened just above.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				contentHeight = contentContainer.getMeasuredHeight();
				// 内容不足一屏时继续加载
				if (contentHeight < BecAppUtils.getScreenHeight(context)) {
					requestNextChapter();
				}
			}
		}, 200L);

		// While the book is bookmarked, the bookmark is written again for each appended page using
		// the current tab URL and title. Otherwise appendedPages counts them: pages 1 to 10 raise
		// it to 10, and the 11th page opens the save prompt. alreadyPrompted limits the
		// prompt to once, and clearReader resets the count.
		if (bookmarked) {
			saveBookmark();
		} else {
			if (appendedPages < 10)
				appendedPages++;
			else {
				if (alreadyPrompted) {
					return;
				}
				alreadyPrompted = true;
				// The builder is set to the current night mode so the prompt matches the reader
				// colours, and the tools are shown together with it.
				NovelTranscodeState.getGuideState(context);
				OptionsDialog.Builder builder = new OptionsDialog.Builder(context);
				builder.setType(2);

				builder.setNightMode(BrowserApplication.nightMode);
				builder.setCallback(new OptionsDialog.Builder.DialogCallback() {
					@Override
					public void onResult(int response) {
						// savePrompt is non-null exactly while this prompt is open, and the
						// scroll handlers leave the tools alone during that time. It must be
						// nulled here so that hiding and showing on scroll resumes. A response of
						// 0 only dismisses the prompt. A response of 1 also saves the bookmark,
						// shows a toast once it is saved and closes all tabs.
						savePrompt.dismiss();
						savePrompt = null;
						if (response == 0)
							return;
						if (response == 1) {
							saveBookmark();
							if (bookmarked)
								Toast.makeText(context, "已成功添加书签",
										Toast.LENGTH_LONG).show();
							controller.closeAllTabs();
						}
					}
				});
				savePrompt = builder.build();
				savePrompt.show();
				setToolsVisible(1);
			}
			String tmp = "" + appendedPages;
		}

	}

	private void requestNextChapter() {
		// Both bottom events and the short-content check above end here. The progress bar replaces
		// the status text while the tab loads the chapter after the current bean.
		if (nextChapterAllowed && handler != null) {
			setLoadState(2);
			// nextChapterAllowed is cleared before the request so that repeated bottom or load-more
			// events ask for only one chapter. Without a network, the retry button is shown
			// whatever the gate said.
			nextChapterAllowed = false;
			tab.loadNextChapter(fictionBean);
		}
		if (BecAppUtils.getActiveNetworkInfo(context) == null)
			setLoadState(3);
	}

	/**
	 * Does nothing once content has loaded. Pending CONTENT_LAYOUT_LOAD_HINT_HEADER_IMAGE messages
	 * are removed so that only one auto-advance chain starts, with its first step after hideDelay
	 * (2000 ms).
	 */
	private void showHint() {
		if (NovelTranscodeState.contentLoaded)
			return;
		hintLayout.setVisibility(View.VISIBLE);
		hintVisible = true;
		loadHintImages();
		handler.removeMessages(CONTENT_LAYOUT_LOAD_HINT_HEADER_IMAGE);
		handler.sendEmptyMessageDelayed(CONTENT_LAYOUT_LOAD_HINT_HEADER_IMAGE, hideDelay);
	}

	/**
	 * Animates the hint in or out only while content has not loaded and the hint was shown
	 * earlier.
	 */
	public void showHintIfReady(boolean ready) {
		if (!NovelTranscodeState.contentLoaded) {
			if (hintVisible) {
				AnimationUtils.animateVisibility(hintLayout, ready);
			}
		}
	}

	/**
	 * Loads four drawables, which is why the auto-advance limit in the handler works out to a
	 * pageIndex below 8. The pager is reset to the first item without animation.
	 */
	private void loadHintImages() {
		imageIds.clear();
		imageIds.add(R.drawable.fiction_read_img0);
		imageIds.add(R.drawable.fiction_read_img1);
		imageIds.add(R.drawable.fiction_read_img2);
		imageIds.add(R.drawable.fiction_read_img3);
		pagerAdapter.setData(imageIds);
		imagePager.setCurrentItem(0, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, since the fragment manager adds the returned view to
		// the container itself.
		return inflater.inflate(R.layout.fragment_fiction_reader, container,
				false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A flipper given to setFlipper before the view existed was only stored, because
		// flipperContainer was still null; it is attached here.
		if (flipper != null)
			flipperContainer.addView(flipper);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// flipperContainer is looked up before initViews so that the views are in place before
		// listeners are set.
		flipperContainer = view.findViewById(R.id.fiction_flipper_container);
		initViews(view);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fiction_bookmark: // 收藏
			// When the book is already bookmarked, the button closes all tabs instead of saving
			// again; the toast only appears if the save succeeded.
			if (bookmarked) {
				controller.closeAllTabs();

				break;
			}
			saveBookmark();
			if (bookmarked)
				markBookmarkAndToast();

			break;
		case R.id.fiction_night_switch: // 切换

			// The night switch always passes true to the controller.
			controller.setNightMode(true);
			break;
		case R.id.fiction_refresh: // 刷新
			// Without a connection, refresh is ignored.
			if (!NetworkUtil.isConnected(context))
				return;
			refreshContentViews();
			break;
		case R.id.fiction_hint_layout: // 提示图片
			if (clickListener != null)
				clickListener.onClick();
			break;
		case R.id.fiction_theme1:

			applyTheme(1);
			break;
		case R.id.fiction_theme2:

			applyTheme(2);
			break;
		case R.id.fiction_theme3:
			applyTheme(3);
			break;
		case R.id.fiction_theme4:

			applyTheme(4);
			break;

		case R.id.fiction_text_smaller: // 字号减小
			setContentTextSize(0);
			break;
		case R.id.fiction_text_larger: // 字号增大
			setContentTextSize(1);
			break;
		case R.id.fiction_retry: // 重试
			setLoadState(2);
			if (tab != null)
				tab.reload();
			break;
		case R.id.fiction_catalogue: // 目录
			// clearReader runs before loading the contents URL so that the old pages are gone and
			// content counts as unloaded. A null fictionBean throws and is caught, leaving the
			// reader unchanged.
			try {
				String toc = fictionBean.getTableOfContents();
				// The contents page shows; the chapter chosen there comes back into the reader.
				clearReader(false);
				tab.loadUrl(toc, null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Flag 0 makes each page smaller and any other value larger; after each change the size is
	 * re-read from NovelTranscodeState and applied. With no pages the loop never runs and nothing
	 * changes.
	 */
	private void setContentTextSize(int flag) {

		for (int i = 0; i < contentContainer.getChildCount(); i++) {

			FictionContentReView view = (FictionContentReView) contentContainer
					.getChildAt(i);
			if (flag == 0)
				view.changeTextSize(0);
			else
				view.changeTextSize(1);

			view.setTvViewSize(NovelTranscodeState
					.getTextSize(context));
		}
	}

	/**
	 * Every view field is bound here and nearly every other method depends on it, so public calls
	 * that touch views must come after onViewCreated.
	 */
	private void initViews(View view) {
		bookmarkButton = view.findViewById(R.id.fiction_bookmark);
		nightSwitchIcon = view.findViewById(R.id.fiction_night_switch);
		hintLayout = view.findViewById(R.id.fiction_hint_layout);
		imagePager = view.findViewById(R.id.fiction_hint_pager);
		contentView = view
				.findViewById(R.id.fiction_content_layout);
		scrollView = view
				.findViewById(R.id.fiction_scroll_view);
		rootLayout = view
				.findViewById(R.id.fiction_root);
		loadingLayout = view
				.findViewById(R.id.fiction_loading_layout);
		settingsLayout = view
				.findViewById(R.id.fiction_settings_layout);
		statusText = view
				.findViewById(R.id.fiction_status_text);
		retryButton = view
				.findViewById(R.id.fiction_retry);
		progressBar = view
				.findViewById(R.id.fiction_progress);
		RelativeLayout layout = view
				.findViewById(R.id.fiction_reader_frame);
		contentContainer = view
				.findViewById(R.id.fiction_content_container);
		firstTab = view.findViewById(R.id.fiction_tab1);
		theme1Layout = view
				.findViewById(R.id.fiction_theme1);
		theme2Layout = view
				.findViewById(R.id.fiction_theme2);
		theme3Layout = view
				.findViewById(R.id.fiction_theme3);
		theme4Layout = view
				.findViewById(R.id.fiction_theme4);
		bottomIcon = view.findViewById(R.id.fiction_bottom_icon);
		secondTab = view.findViewById(R.id.fiction_tab2);
		thirdTab = view.findViewById(R.id.fiction_tab3);
		sizeSmallText = view.findViewById(R.id.fiction_text_smaller);
		sizeLargeText = view.findViewById(R.id.fiction_text_larger);
		toolsLayout = view.findViewById(R.id.fiction_tools_layout);
		tocButton = view.findViewById(R.id.fiction_catalogue);
		labelText = view.findViewById(R.id.fiction_label_text);
		divider = view.findViewById(R.id.fiction_divider);
		bottomBar = view.findViewById(R.id.fiction_bottom_bar);
		refreshLayout = view.findViewById(R.id.fiction_refresh);
		backgroundImage = view.findViewById(R.id.fiction_background_image);
		tabViews = new TextView[] { firstTab, secondTab, thirdTab };
		dayTabBackgrounds = new int[] { R.drawable.fiction_tab1_day,
				R.drawable.fiction_tab2_day, R.drawable.fiction_tab3_day,
				R.drawable.fiction_bottom_day };
		nightTabBackgrounds = new int[] {
				R.drawable.fiction_tab1_night,
				R.drawable.fiction_tab2_night,
				R.drawable.fiction_tab3_night,
				R.drawable.fiction_bottom_night };
		setClickListeners();
		// In night mode the root background is left for applyBackground to set.
		if (!BrowserApplication.nightMode)
			rootLayout.setBackgroundResource(R.color.white);
		pagerAdapter = new ImagePagerAdapter(imageIds, context);
		imagePager.setAdapter(pagerAdapter);
		// Every selection, by the user or by the auto-advance step, schedules another step after
		// pageDelay, which is how the hint chain keeps going.
		imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageIndex = position;

				handler.sendEmptyMessageDelayed(CONTENT_LAYOUT_LOAD_HINT_HEADER_IMAGE, pageDelay);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
		});
		new PageTransformer(context,
				new AccelerateInterpolator()).attachTo(imagePager);
		// May leave bookStore null, in which case bookmark checks read as false and saves fail
		// into the catch in saveBookmark.
		initDatabase();
		menuDialog = new ReaderMenuDialog(context,
				BrowserApplication.nightMode);

	}

	/**
	 * Only creates the DAO when the helper returns a database.
	 */
	private void initDatabase() {

		SQLiteDatabase database = DatabaseHelper
				.getInstance(context).getDatabase();
		if (database == null) {
			return;
		}
		bookStore = new BookmarkDao(database,
				context);

	}

	/**
	 * Shows the saved toast. If the guide state is -1 and content has loaded, both guide values
	 * are set to 1 and the controller toggles fullscreen; because the state is no longer -1, this
	 * happens only once. The result reports whether fullscreen was toggled, and callers ignore it.
	 */
	private boolean markBookmarkAndToast() {
		Toast.makeText(context, "已成功添加书签",
				Toast.LENGTH_LONG).show();
		boolean fullScreen = NovelTranscodeState
				.getGuideState(context) == -1 && NovelTranscodeState.contentLoaded;
		if (fullScreen) {
			NovelTranscodeState
					.setGuideState(context, 1);
			NovelTranscodeState.setGuideShown(context,
					1);
			controller.toggleFullscreen();
		}
		return fullScreen;
	}

	/**
	 * Works only while the settings panel is hidden, and records MENU_SHOW both when showing and
	 * when hiding the tools.
	 */
	private void toggleMenu() {
		if (settingsLayout.getVisibility() == View.GONE) {
			TrackingEvents.track(TrackingEvents.MENU_SHOW);
			if (toolsLayout.getVisibility() == View.GONE) {
				setToolsVisible(1);
			} else
				setToolsVisible(0);
		}
	}

	/**
	 * @param i 1 显示工具栏，其他值隐藏
	 */
	private void setToolsVisible(int i) {
		// A positive toolbar lock blocks every show and hide. Showing calls restoreState on the
		// controller and hiding calls onBackPressed; the toolbar and bottom bar switch at once,
		// while the night switch and bookmark button animate.
		if (NovelTranscodeState.getToolbarLock(context) > 0)
			return;
		if (i == 1) {
			controller.restoreState();
		}

		else
			controller.onBackPressed();

		toolsLayout.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
		bottomBar.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
		AnimationUtils.animateVisibility(nightSwitchIcon,
				i == 1);
		AnimationUtils
				.animateVisibility(bookmarkButton, i == 1);
	}

	/**
	 * With showMenu true, only the bookmark menu opens and the pages stay. Otherwise the reader
	 * resets to its loading state; contentLoaded is cleared before showHint because showHint
	 * returns early while it is set. alreadyPrompted is left alone and is set again by the next
	 * load-complete message.
	 */
	public void clearReader(boolean showMenu) {
		if (showMenu)
			showBookmarkDialog();
		else {
			scrollView.scrollTo(0, 0);
			contentContainer.removeAllViews();
			rootLayout.setBackgroundResource(R.color.white);
			contentView.setVisibility(View.GONE);
			flipperContainer.setVisibility(View.VISIBLE);
			NovelTranscodeState.contentLoaded = false;
			bookmarked = false;
			showHint(); // Reset hints
			appendedPages = 0;
		}

	}

	/**
	 * When the book is already bookmarked and the current tab is in reader mode, the page is shared
	 * directly without showing the dialog.
	 */
	public void showBookmarkDialog() {
		// Otherwise the callback is replaced on each call, so only the latest one receives menu
		// actions, and the tools are shown along with the dialog.
		if (bookmarked && BrowserApplication.readerMode) {
			shareCurrent();
			return;
		}
		menuDialog.setCallback(new ReaderMenuDialog.MenuCallback() {

			@Override
			public void onBookmark() {
				// Saving happens only when the book is not yet bookmarked; the toast and
				// fullscreen check follow only a successful save.
				if (!bookmarked) {
					saveBookmark();
					if (bookmarked)
						markBookmarkAndToast();
				}
				menuDialog.dismiss();

			}

			@Override
			public void onShare() {
				menuDialog.dismiss();
				shareCurrent();
			}
		});
		menuDialog.show();
		setToolsVisible(1);

	}

	/**
	 * Scrolls only while nextChapterAllowed is set. The step is one screen minus a twelfth, so with
	 * a 1920 px screen it moves 1760 px and keeps 160 px of overlap. A direction of 1 scrolls up;
	 * any other value scrolls down.
	 */
	public void scrollPage(final int scrollDirection) {

		if (!nextChapterAllowed)
			return;
		// Posted to the handler so the scroll happens after any pending handler messages.
		handler.post(new Runnable() {

			@Override
			public void run() {
				int targetScroll, screenHeight = AppUtils.getScreenHeight(context), pageStep = screenHeight
						- screenHeight / 12;
				targetScroll = scrollView.getScrollY() + pageStep;
				if (scrollDirection == 1)
					targetScroll = scrollView.getScrollY() - pageStep;

				scrollView.scrollTo(0, targetScroll);

			}
		});

	}

	/**
	 * Leaves the tools up while the menu dialog or the save prompt is open.
	 */
	private void hideToolsIfShown() {
		if (toolsLayout.getVisibility() == View.VISIBLE && !menuDialog.isShowing()
				&& savePrompt == null) {
			setToolsVisible(0);
			TrackingEvents.track(TrackingEvents.MENU_HIDE);

		}
	}

	/**
	 * The hint, retry, theme, contents, text-size, night, bookmark and refresh views all route to
	 * onClick, and the scroll view reports scroll events to this fragment's ScrollListener
	 * methods.
	 */
	private void setClickListeners() {
		hintLayout.setOnClickListener(this);
		scrollView.setScanScrollChangedListener(this);
		retryButton.setOnClickListener(this);
		theme1Layout.setOnClickListener(this);
		theme2Layout.setOnClickListener(this);
		theme3Layout.setOnClickListener(this);
		theme4Layout.setOnClickListener(this);
		tocButton.setOnClickListener(this);
		sizeSmallText.setOnClickListener(this);
		sizeLargeText.setOnClickListener(this);
		nightSwitchIcon.setOnClickListener(this);// 切换
		bookmarkButton.setOnClickListener(this);// 收藏
		refreshLayout.setOnClickListener(this);// 刷新
		scrollView.setMyOnClick(new SmartScrollView.ScrollCallback() {
			@Override
			public void onTap(int mode) {
				// Mode 1 toggles the menu. Any other tap first hides visible tools, and otherwise
				// pages down, but only while nextChapterAllowed is set.
				if (mode == 1)
					toggleMenu();
				else if (toolsLayout.getVisibility() == View.VISIBLE)
					setToolsVisible(0);
				else if (!nextChapterAllowed)
					return;
				else {
					// 向下翻一屏
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Uses the same step as scrollPage: one screen minus a twelfth.
							int screenHeight = AppUtils
									.getScreenHeight(context), pageStep = screenHeight
									- screenHeight / 12;
							int targetScroll = scrollView
									.getScrollY()
									+ pageStep;
							scrollView.scrollTo(0, targetScroll);
						}
					});

				}
			}
		});

	}

	/**
	 * An unknown theme leaves bgId at 0. Exceptions are printed and not rethrown.
	 */
	private void applyBackground(boolean isNight) {
		int bgId = 0;
		try {

			if (isNight) {
				switch (NovelTranscodeState
						.getNightTheme(context)) {
				case 1:
					bgId = R.color.fiction_bg1_night;
					break;
				case 2:
					bgId = R.color.fiction_bg2_night;
					break;
				case 3:
					bgId = R.color.fiction_bg3_night;
					break;
				case 4:
					bgId = R.drawable.fiction_bg4_night;
					break;
				}// 夜间模式设置背景，
			} else {
				switch (NovelTranscodeState
						.getDayTheme(context)) {
				// Day themes 1 and 3 use the fiction_layout_ colours here, not the background IDs
				// applyTheme stores for them.
				case 1:
					bgId = R.color.fiction_layout_bg1_day;
					break;
				case 2:
					bgId = R.color.fiction_bg2_day;
					break;
				case 3:
					bgId = R.color.fiction_layout_bg3_day;
					break;
				case 4:
					bgId = R.drawable.fiction_bg4_day;
					break;
				}
			}
			// The same ID goes to all three layouts; an ID of 0 removes their backgrounds.
			toolsLayout.setBackgroundResource(bgId);
			rootLayout.setBackgroundResource(bgId);
			settingsLayout.setBackgroundResource(bgId);
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private void applyTextColors() {
		// In day mode the tool text uses the fiction_bg1_night colour, and in night mode
		// fiction_tool_text_night.
		int textColor = BrowserApplication.nightMode ? context
				.getResources().getColor(R.color.fiction_tool_text_night) : context
				.getResources().getColor(R.color.fiction_bg1_night);
		sizeSmallText.setTextColor(textColor);
		sizeLargeText.setTextColor(textColor);
		labelText.setTextColor(textColor);

		tocButton.setTextColor(textColor);
		tocButton.setTextColor(textColor);
		divider.setBackgroundColor(textColor);
	}

	public void onLoadComplete(){
		// contentLoaded is set first so that pending hint steps stop in the handler and showHint
		// does nothing. The load-complete message runs after showContent, and hideHint clears the
		// pager at once.
		NovelTranscodeState.contentLoaded = true;
		showContent();
		Message msg = new Message();

		msg.what = CONTENT_LAYOUT_LOAD_COMPLETE;
		handler.sendMessage(msg);
		hideHint();

	}

	/**
	 * Before onViewCreated the flipper is only stored. Afterwards, ViewFlipper children already in
	 * the container are removed and the new one is added at full size.
	 */
	public void setFlipper(ViewFlipper viewFlipper) {
		flipper = viewFlipper;
		if (flipperContainer != null) {
			for (int i = 0; i < flipperContainer.getChildCount(); i++) {
				if (flipperContainer.getChildAt(i) instanceof ViewFlipper) {
					flipperContainer.removeViewAt(i);
				}
			}
			flipperContainer.addView(flipper, createFullParams());
		}
	}

	/**
	 * nextChapterAllowed is set so that the first scroll to the bottom loads the next chapter. The
	 * table-of-contents button is hidden when the book has no table of contents.
	 */
	private void showContent() {
		nextChapterAllowed = true;
		if (statusText.getVisibility() != View.GONE) {
			statusText.setVisibility(View.GONE);
		}
		contentView.setVisibility(View.VISIBLE);
		flipperContainer.setVisibility(View.GONE);
		bottomBar.setVisibility(View.VISIBLE);
		if (fictionBean != null) {
			if (TextUtils.isEmpty(fictionBean.getTableOfContents()))
				tocButton.setVisibility(View.GONE);
			else
				tocButton.setVisibility(View.VISIBLE);
		}
		// Runs after the content becomes visible so the pages, toolbar and backgrounds take the
		// colours of the current mode.
		applyReadingStyle();
	}
}
