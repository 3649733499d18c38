/*
 * Keeps daily per-item counters and shows them by category. recordRequest, called from HTTP worker
 * threads, matches a URL against the ITEMS table and bumps today's counter for every item the URL
 * carries. getPersonalMessageByTitle sums the last N days of counters for one category and pairs
 * each sum with the current or last value. The table drives both sides, so a new kind of data
 * needs only a new Item. Writes for one request go through one editor and are synchronized, so
 * concurrent requests do not lose increments.
 */
package com.tormetra.publiccode.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.publiccode.util.CommonUtils;
import com.tormetra.publiccode.util.ContextHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The personal-information inventory: which data the app sends to servers, why, when, and how
 * often in the last days. NewsHttpClient and HttpUtils.get hand every request they completed to
 * {@link #recordRequest(Context, String)}, which counts per day each kind of data the URL
 * carried (by query parameter, or by the host for look-ups that send the device's IP address).
 * Counts are kept in the SharedPreferences file "personal_info_log" under "<item>_<yyyyMMdd>";
 * days older than 90 are dropped.
 */
public class PersonalInfoEntity {

    private static final String PREFS_NAME = "personal_info_log";
    /**
     * Counters dated more than this many days before today are removed, so today plus 90 earlier
     * days survive.
     */
    private static final int KEEP_DAYS = 90;

    /** One kind of data: its category title, texts and where it appears in request URLs. */
    private static class Item {
        /**
         * The prefix of the counter keys and of the "last_" value key. removeOldDays finds the day
         * after the last '_', so the key may itself contain '_'.
         */
        final String key;
        /**
         * The string resource of the category title that getPersonalMessageByTitle compares
         * against the title it is given.
         */
        final int category;
        final int name;
        final int goal;
        final int scenario;
        /**
         * Query parameter names; the item counts as sent when any of them is present in the URL.
         */
        final String[] params;
        /**
         * Host names matched case-insensitively against the whole URL host; a subdomain does not
         * match.
         */
        final String[] hosts;

        Item(String key, int category, int name, int goal, int scenario, String[] params, String[] hosts) {
            this.key = key;
            this.category = category;
            this.name = name;
            this.goal = goal;
            this.scenario = scenario;
            this.params = params;
            this.hosts = hosts;
        }
    }

    /**
     * A shared empty array, so the loops over params and hosts simply do nothing.
     */
    private static final String[] NONE = new String[0];

    /**
     * The order here is the order in which a category's items are listed.
     */
    private static final Item[] ITEMS = {
            new Item("device", R.string.publiccode_info_category_identity, R.string.publiccode_info_device_name,
                    R.string.publiccode_info_device_goal, R.string.publiccode_info_device_scenario,
                    new String[]{"device", "userid"}, NONE),
            new Item("browseruserid", R.string.publiccode_info_category_identity, R.string.publiccode_info_userid_name,
                    R.string.publiccode_info_userid_goal, R.string.publiccode_info_userid_scenario,
                    new String[]{"browseruserid"}, NONE),
            new Item("url", R.string.publiccode_info_category_usage, R.string.publiccode_info_url_name,
                    R.string.publiccode_info_url_goal, R.string.publiccode_info_url_scenario,
                    new String[]{"url", "weburl", "videourl"}, NONE),
            new Item("mac", R.string.publiccode_info_category_device, R.string.publiccode_info_mac_name,
                    R.string.publiccode_info_mac_goal, R.string.publiccode_info_mac_scenario,
                    new String[]{"mac"}, NONE),
            new Item("version", R.string.publiccode_info_category_device, R.string.publiccode_info_version_name,
                    R.string.publiccode_info_version_goal, R.string.publiccode_info_version_scenario,
                    new String[]{"version", "currentversion"}, NONE),
            new Item("ip", R.string.publiccode_info_category_connection, R.string.publiccode_info_ip_name,
                    R.string.publiccode_info_ip_goal, R.string.publiccode_info_ip_scenario,
                    NONE, new String[]{"ip.ws.126.net", "pv.sohu.com"}),
            new Item("city", R.string.publiccode_info_category_connection, R.string.publiccode_info_city_name,
                    R.string.publiccode_info_city_goal, R.string.publiccode_info_city_scenario,
                    new String[]{"city"}, NONE),
    };

    public static class MessageBean {
        private final String messageName;
        private final String userGoal;
        private final String userScenario;
        private final String collectNum;
        private final String collectContent;

        MessageBean(String messageName, String userGoal, String userScenario, String collectNum, String collectContent) {
            this.messageName = messageName;
            this.userGoal = userGoal;
            this.userScenario = userScenario;
            this.collectNum = collectNum;
            this.collectContent = collectContent;
        }

        public String getMessageName() {
            return messageName;
        }

        public String getUserGoal() {
            return userGoal;
        }

        public String getUserScenario() {
            return userScenario;
        }

        /** The number of times it was sent in the chosen days, as text. */
        public String getCollectNum() {
            return collectNum;
        }

        /** The value itself, or a "前往…" link text for data kept in the browser's history. */
        public String getCollectContent() {
            return collectContent;
        }
    }

    /**
     * The items of one category, given by its title (as PersonInfoActivity shows it), with their
     * counts over the last days days including today. An unknown title gives an empty list.
     */
    public static List<MessageBean> getPersonalMessageByTitle(Context context, String title, int days) {
        List<MessageBean> messages = new ArrayList<>();
        if (title == null) {
            return messages;
        }
        SharedPreferences prefs = getPrefs(context);
        for (Item item : ITEMS) {
            // Titles are compared in the current language, since the category resource is resolved
            // through the context each time.
            if (!title.equals(context.getString(item.category))) {
                continue;
            }
            int count = 0;
            Calendar day = Calendar.getInstance();
            // Starts with today and walks back one day per step. With days 7 it reads today and
            // the six days before; days 0 or less gives 0. A day with no key adds 0.
            for (int i = 0; i < days; i++) {
                count += prefs.getInt(item.key + "_" + dayKey(day), 0);
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
            // The count covers only the chosen days, while contentOf reads the content now.
            messages.add(new MessageBean(context.getString(item.name), context.getString(item.goal),
                    context.getString(item.scenario), String.valueOf(count), contentOf(context, item, prefs)));
        }
        return messages;
    }

    /** Counts, for today, each kind of data that the URL sent; also keeps the last value sent. */
    public static synchronized void recordRequest(Context context, String url) {
        context = ContextHolder.getContext(context);
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String today = dayKey(Calendar.getInstance());
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        for (Item item : ITEMS) {
            String value = null;
            boolean sent = false;
            // All params are checked. When several are present, the last one in the list supplies
            // the stored value, so userid wins over device.
            for (String param : item.params) {
                String v = queryParameter(uri, param);
                if (v != null) {
                    sent = true;
                    value = v;
                }
            }
            for (String h : item.hosts) {
                // A null host, as from a relative URL, never equals a name, so host-only items are
                // skipped.
                if (h.equalsIgnoreCase(host)) {
                    sent = true;
                }
            }
            if (!sent) {
                continue;
            }
            // One increment per item per request, however many of its parameters appear: a URL
            // with both device and userid adds 1 to device_<today>.
            String key = item.key + "_" + today;
            editor.putInt(key, prefs.getInt(key, 0) + 1);
            // Only non-empty values replace the stored one, so a request with an empty parameter
            // still counts but keeps the previous value.
            if (!TextUtils.isEmpty(value)) {
                editor.putString("last_" + item.key, value);
            }
            changed = true;
        }
        // For URLs that carry none of the items, nothing is written and old days are not pruned.
        if (changed) {
            removeOldDays(prefs, editor);
            editor.apply();
        }
    }

    /**
     * Items with a live source show the current value, and url shows a fixed text. ip and city
     * have no source here, so they show the last value a request sent, or an empty string before
     * any.
     */
    private static String contentOf(Context context, Item item, SharedPreferences prefs) {
        switch (item.key) {
            case "device":
                return AppUtils.getDeviceId(context);
            case "browseruserid":
                return BrowserUtil.getBrowserUserId(context);
            case "url":
                return context.getString(R.string.publiccode_info_url_content);
            case "mac":
                return AppUtils.getMacAddress(context);
            case "version":
                return CommonUtils.getVersionName(context);
            default:
                return prefs.getString("last_" + item.key, "");
        }
    }

    /**
     * getQueryParameter throws for opaque URIs such as "mailto:x"; those give null, as does a
     * missing parameter.
     */
    private static String queryParameter(Uri uri, String name) {
        try {
            return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    private static void removeOldDays(SharedPreferences prefs, SharedPreferences.Editor editor) {
        Calendar oldest = Calendar.getInstance();
        oldest.add(Calendar.DAY_OF_MONTH, -KEEP_DAYS);
        // Day strings are fixed-width yyyyMMdd digits, so plain string comparison orders them by
        // date.
        String limit = dayKey(oldest);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            int sep = key.lastIndexOf('_');
            // "last_" value keys and keys without '_' are not counters, so they stay.
            if (key.startsWith("last_") || sep < 0) {
                continue;
            }
            String day = key.substring(sep + 1);
            // The length check skips keys whose suffix is not an 8-character day.
            if (day.length() == 8 && day.compareTo(limit) < 0) {
                editor.remove(key);
            }
        }
    }

    private static String dayKey(Calendar day) {
        // A new formatter per call because SimpleDateFormat is not thread-safe and this runs on
        // worker threads; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
