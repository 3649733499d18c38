/*
 * Checks the reader's colour themes and text size. The test clicks the theme and size controls in
 * the reader's tools, picks day or night from the browser's more menu, and reads what
 * NovelTranscodeState keeps afterwards. The helpers read three things: the root background's
 * colour resource id through Robolectric's drawable shadow, the newest page's text view, and sp
 * values converted to pixels. The first test shows that day and night keep separate theme choices
 * and that theme and size carry over to the next chapter. The second shows that the four themes
 * differ and that the size is clamped.
 */
package com.tormetra.wbrowser.webhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormetra.publiccode.noveltranscode.NovelTranscodeState;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Issue 8, job 4: the reader's colour themes for day and night and its text size. */
@RunWith(RobolectricTestRunner.class)
public class FictionStyleTest {

    private static int background(BrowserActivity browser) {
        // getCreatedFromResId gives the colour resource the background drawable was built from.
        // The tests therefore compare resource ids rather than colours, and day and night variants
        // stay distinct even if their colours are equal.
        return shadowOf(browser.findViewById(R.id.fiction_root).getBackground()).getCreatedFromResId();
    }

    private static TextView firstPageText(BrowserActivity browser) {
        ViewGroup pages = browser.findViewById(R.id.fiction_content_container);
        // The last child of the pages container is the newest chapter, and its child at index 1 is
        // taken as the text view. This cast fails if the page layout puts the text elsewhere. With
        // one chapter loaded this is the first page; after readOn it is chapter 2's page.
        return (TextView) ((ViewGroup) pages.getChildAt(pages.getChildCount() - 1)).getChildAt(1);
    }

    private static float sp(BrowserActivity browser, int sp) {
        // getTextSize is in pixels, so expected sizes are converted from sp with the same display
        // metrics. For example, at density and font scale 1, 20 sp is 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, browser.getResources().getDisplayMetrics());
    }

    @Test
    public void themesForDayAndNightAndTheTextSizeAreKept() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        NovelPage.chapter(host, 1, true);

        NovelPage.click(host, R.id.fiction_theme3);
        // One click on the larger button must land on 20 sp, which the size asserts below and
        // after readOn rely on.
        NovelPage.click(host, R.id.fiction_text_larger);
        assertEquals(R.color.fiction_layout_bg3_day, background(browser));
        assertEquals(browser.getColor(R.color.fiction_frame_tx3), firstPageText(browser).getCurrentTextColor());
        assertEquals(sp(browser, 20), firstPageText(browser).getTextSize(), 0.01);

        // Switching to night shows theme 1's night background although day is on theme 3, so each
        // mode keeps its own theme number.
        NovelPage.menu(host, "夜间模式");
        assertEquals(R.color.fiction_bg1_night, background(browser));
        NovelPage.click(host, R.id.fiction_theme2);
        assertEquals(R.color.fiction_bg2_night, background(browser));
        assertEquals(browser.getColor(R.color.fiction_frame_tx2_n), firstPageText(browser).getCurrentTextColor());

        NovelPage.menu(host, "日间模式");
        assertEquals(R.color.fiction_layout_bg3_day, background(browser));
        // The stored values are 1-based theme numbers: day 3 from the first click and night 2 from
        // the click in night mode.
        assertEquals(3, NovelTranscodeState.getDayTheme(browser));
        assertEquals(2, NovelTranscodeState.getNightTheme(browser));
        // readOn scrolls to the end and loads chapter 2. The new page must get the same 20 sp size
        // and day theme 3's text colour.
        NovelPage.readOn(host, 2, true);
        assertEquals(sp(browser, 20), firstPageText(browser).getTextSize(), 0.01);
        assertEquals(browser.getColor(R.color.fiction_frame_tx3), firstPageText(browser).getCurrentTextColor());
    }

    @Test
    public void eachThemeHasItsOwnBackgroundAndTheTextSizeStaysBetween12And30() {
        AppHost host = new AppHost();
        BrowserActivity browser = host.startBrowser();
        browser.loadUrl(NovelPage.url(1));
        NovelPage.chapter(host, 1, true);

        Set<Integer> backgrounds = new HashSet<>();
        for (int theme : new int[]{R.id.fiction_theme1, R.id.fiction_theme2, R.id.fiction_theme3, R.id.fiction_theme4}) {
            NovelPage.click(host, theme);
            backgrounds.add(background(browser));
        }
        // The set drops duplicate ids, so a size of 4 means no two themes share a background
        // resource.
        assertEquals(4, backgrounds.size());

        // Ten clicks are enough to reach the cap from the starting size, so the size must stop at
        // 30 sp instead of growing. Ten clicks down from 30 likewise end at 12, and the stored
        // value is in sp units, not pixels.
        for (int i = 0; i < 10; i++) {
            NovelPage.click(host, R.id.fiction_text_larger);
        }
        assertEquals(sp(browser, 30), firstPageText(browser).getTextSize(), 0.01);
        for (int i = 0; i < 10; i++) {
            NovelPage.click(host, R.id.fiction_text_smaller);
        }
        assertEquals(sp(browser, 12), firstPageText(browser).getTextSize(), 0.01);
        assertEquals(12, NovelTranscodeState.getTextSize(browser));
    }
}
