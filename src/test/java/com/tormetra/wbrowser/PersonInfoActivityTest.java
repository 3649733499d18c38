/*
 * Tests of the personal-information screens: a list of four categories, each opening a detail
 * screen, and the usage category's count of page addresses sent in the last 7, 30 or 90 days.
 * Counts are seeded straight into the personal_info_log preferences before the screen starts, one
 * key per day. Each count is read back from the first row of the detail list after a choice in the
 * day popup.
 */
package com.tormetra.wbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.activity.PersonInfoActivity;
import com.tormetra.publiccode.activity.PersonInfoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

    private static RecyclerView messages(AppHost host) {
        RecyclerView rv = host.top().findViewById(R.id.rv_message_list);
        // RecyclerView creates no view holders until it is measured and laid out, so this fixed
        // 1080×1920 layout is what lets findViewHolderForAdapterPosition return rows.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String cell(AppHost host, int position, int id) {
        return ((TextView) messages(host).findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    /** Page addresses the app sent to its servers daysAgo days ago, as NewsHttpClient counted them. */
    private static void sentUrls(int daysAgo, int times) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        AppHost.app().getSharedPreferences("personal_info_log", Context.MODE_PRIVATE).edit()
                .putInt("url_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime()), times).commit();
    }

    private static void chooseDays(AppHost host, String option) {
        host.tap("ll_show_detail_day");
        // The day choices live in the latest popup window, and each option is found by its
        // resource name.
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()
                .findViewById(host.top().getResources().getIdentifier(option, "id", host.top().getPackageName()))
                .performClick();
        host.follow();
    }

    @Test
    public void eachOfTheFourCategoriesListsItsInformation() {
        AppHost host = new AppHost();
        Activity list = host.start(new Intent(AppHost.app(), PersonInfoActivity.class));
        String[] rows = {"pinfo1", "pinfo2", "pinfo3", "pinfo4"};
        String[] titles = {"用户网络身份标识信息", "用户使用过程信息", "用户设备信息", "设备连接信息"};
        for (int i = 0; i < rows.length; i++) {
            host.tap(rows[i]);
            assertTrue(host.top() instanceof PersonInfoDetailActivity);
            assertEquals(titles[i], ((TextView) host.top().findViewById(R.id.tv_title)).getText().toString());
            assertTrue(titles[i], messages(host).getAdapter().getItemCount() > 0);
            host.tap("img_back");
            // Back must return to the same list activity instance, not a new one.
            assertTrue(host.top() == list);
        }
    }

    @Test
    public void countsForSevenThirtyOrNinetyDaysAndGoesToTheHistory() {
        // The counts are powers of two, so each sum shows exactly which days were included: 7 days
        // give 1, 30 days give 1+2=3, 90 days give 1+2+4=7, and the day 100 days back is never
        // counted.
        sentUrls(0, 1);
        sentUrls(20, 2);
        sentUrls(60, 4);
        sentUrls(100, 8);
        AppHost host = new AppHost();
        host.start(new Intent(AppHost.app(), PersonInfoActivity.class));
        host.tap("pinfo2");

        assertEquals("1", cell(host, 0, R.id.tv_collections));
        chooseDays(host, "cl_chose_thirty_day");
        assertEquals("3", cell(host, 0, R.id.tv_collections));
        assertEquals("近30天", ((TextView) host.top().findViewById(R.id.tv_calculate)).getText().toString());
        chooseDays(host, "cl_chose_ninety_day");
        assertEquals("7", cell(host, 0, R.id.tv_collections));
        chooseDays(host, "cl_chose_seven_day");
        assertEquals("1", cell(host, 0, R.id.tv_collections));

        messages(host).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content).performClick();
        host.follow();
        assertTrue(host.top() instanceof BookmarkHistoryActivity);
        // Tapping the row's content opens the history screen with a position extra of 2; -1 would
        // mean the extra is missing.
        assertEquals(2, host.top().getIntent().getIntExtra("position", -1));
    }
}
