/*
 * Lists the browser's settings with their current values and changes them through single-choice
 * dialogs or checkbox toggles. The screen keeps no copy of any value: refreshValues reads each one
 * from its store (AdStats, PrefUtils, BrowserUtil, AppUtils) on creation and again after every
 * change. Multi-value settings map between a stored value and a list position through parallel
 * resource arrays of names and values. Only a real change of user agent or no-image mode sets the
 * result code; reselecting the current choice leaves it alone.
 */
package com.tormetra.wbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tormetra.publiccode.util.BrowserUtil;
import com.tormetra.wbrowser.stats.AdStats;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.PrefUtils;

/**
 * 设置。
 * Shows and sets the settings the browser reads. Opened from the more menu for request 88; it
 * answers 89 when the user agent or the no-image mode changed, so the controller applies them to
 * every tab. The others are read where they act: text zoom and screen orientation when the
 * browser resumes, the search engine for the next search, the switches when their feature runs.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    /** Result code that makes BrowserController re-apply the browsing modes to the tabs. */
    public static final int RESULT_MODES_CHANGED = 89;

    /**
     * Stored no-image values in the same order as menu_setting_no_image_names, so a position here
     * is also the dialog index.
     */
    private static final String[] NO_IMAGE_MODES = {"-1", "1", "2"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.menu_setting_title);
        findViewById(R.id.menu_back).setOnClickListener(this);
        // Whole rows take the click, including the checkbox rows. Those toggle in onClick, and
        // refreshValues then sets the box from storage.
        int[] rows = {R.id.setting_search_engine, R.id.setting_user_agent, R.id.setting_text_zoom,
                R.id.setting_no_image, R.id.setting_screen, R.id.setting_video_auto_play,
                R.id.setting_home_news, R.id.setting_long_press, R.id.setting_restore_tabs,
                R.id.setting_exit_confirm, R.id.setting_feedback_check};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
        // The red dot a feedback reply puts on the menu's settings entry has now been seen.
        BrowserApplication.hasFeedbackReply = false;
        refreshValues();
    }

    /**
     * Redraws every value from storage. Search engine, text zoom and no-image mode are looked up
     * by their stored value in a values array and shown by the same position in the names array.
     * For example, a stored zoom found at position 2 of the zoom values shows names[2]. A stored
     * value that is not in the array gives -1, which setValue shows as empty.
     */
    private void refreshValues() {
        String[] engines = getResources().getStringArray(R.array.menu_setting_search_engine_urls);
        setValue(R.id.setting_search_engine_value, R.array.menu_setting_search_engine_names,
                indexOf(engines, AdStats.getInstance().getSearchUrl(this)));
        // User agent mode 1 shows the first name. Any other mode, not only 2, shows the second.
        setValue(R.id.setting_user_agent_value, R.array.menu_setting_user_agent_names,
                PrefUtils.getUserAgentMode(this) == 1 ? 0 : 1);
        setValue(R.id.setting_text_zoom_value, R.array.menu_setting_text_zoom_names,
                indexOf(getResources().getIntArray(R.array.menu_setting_text_zoom_values), PrefUtils.getTextZoom(this)));
        setValue(R.id.setting_no_image_value, R.array.menu_setting_no_image_names,
                indexOf(NO_IMAGE_MODES, BrowserUtil.getNoImageMode(this)));
        // The screen setting is stored as the list position itself, so no lookup is needed.
        setValue(R.id.setting_screen_value, R.array.menu_setting_screen_names, PrefUtils.getScreenSetting(this));
        // Only auto-play mode 2 shows as checked; any other stored mode shows unchecked.
        setChecked(R.id.setting_video_auto_play_check, AppUtils.getAutoPlayMode(this) == 2);
        setChecked(R.id.setting_home_news_check, PrefUtils.isHomeNewsEnabled(this));
        setChecked(R.id.setting_long_press_check, PrefUtils.isLongPressMenuEnabled(this));
        setChecked(R.id.setting_restore_tabs_check, PrefUtils.isRestoreTabsEnabled(this));
        setChecked(R.id.setting_exit_confirm_check, PrefUtils.isExitConfirmEnabled(this));
        setChecked(R.id.setting_feedback_check_check, PrefUtils.isFeedbackCheckEnabled(this));
    }

    /** An index outside the names (a value no choice has) shows no value. */
    private void setValue(int viewId, int namesId, int index) {
        String[] names = getResources().getStringArray(namesId);
        ((TextView) findViewById(viewId)).setText(index >= 0 && index < names.length ? names[index] : "");
    }

    private void setChecked(int viewId, boolean checked) {
        ((CheckBox) findViewById(viewId)).setChecked(checked);
    }

    /**
     * Linear search that returns the first matching position or -1. equals is called on the array
     * entry, so a null value simply finds nothing.
     */
    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search for int arrays, matching with ==.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** A single-choice list; picking an entry hands its index to the listener and closes it. */
    private void choose(int titleId, int namesId, int checked, final ChoiceListener listener) {
        // checked is the preselected row. -1, which an unknown stored value gives, preselects
        // none.
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setSingleChoiceItems(namesId, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener stores the choice before refreshValues runs, so the value
                        // row shows the new name as the dialog closes. Cancel changes nothing and
                        // skips the redraw.
                        dialog.dismiss();
                        listener.onChosen(which);
                        refreshValues();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Callback for choose. index is a position in the names array that was shown.
     */
    private interface ChoiceListener {
        void onChosen(int index);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_back) {
            finish();
        } else if (id == R.id.setting_search_engine) {
            // Final so the listener can map the picked position back to its URL. The names and URL
            // arrays must have the same length and order.
            final String[] engines = getResources().getStringArray(R.array.menu_setting_search_engine_urls);
            choose(R.string.menu_setting_search_engine, R.array.menu_setting_search_engine_names,
                    indexOf(engines, AdStats.getInstance().getSearchUrl(this)), new ChoiceListener() {
                        @Override
                        public void onChosen(int index) {
                            AdStats.getInstance().setSearchUrl(SettingActivity.this, engines[index]);
                        }
                    });
        } else if (id == R.id.setting_user_agent) {
            choose(R.string.menu_setting_user_agent, R.array.menu_setting_user_agent_names,
                    PrefUtils.getUserAgentMode(this) == 1 ? 0 : 1, new ChoiceListener() {
                        @Override
                        public void onChosen(int index) {
                            // Index 0 is mode 1 (mobile), index 1 mode 2 (desktop).
                            if (PrefUtils.getUserAgentMode(SettingActivity.this) != index + 1) {
                                PrefUtils.setUserAgentMode(SettingActivity.this, index + 1);
                                // setResult only records the code, which is delivered when the
                                // screen finishes. Once set it stays, even if the user later picks
                                // the old value again.
                                setResult(RESULT_MODES_CHANGED);
                            }
                        }
                    });
        } else if (id == R.id.setting_text_zoom) {
            // Zoom values and zoom names are parallel arrays; the chosen position stores the
            // matching number.
            final int[] zooms = getResources().getIntArray(R.array.menu_setting_text_zoom_values);
            choose(R.string.menu_setting_text_zoom, R.array.menu_setting_text_zoom_names,
                    indexOf(zooms, PrefUtils.getTextZoom(this)), new ChoiceListener() {
                        @Override
                        public void onChosen(int index) {
                            PrefUtils.setTextZoom(SettingActivity.this, zooms[index]);
                        }
                    });
        } else if (id == R.id.setting_no_image) {
            choose(R.string.menu_setting_no_image, R.array.menu_setting_no_image_names,
                    indexOf(NO_IMAGE_MODES, BrowserUtil.getNoImageMode(this)), new ChoiceListener() {
                        @Override
                        public void onChosen(int index) {
                            // Compares strings, so reselecting the current mode writes nothing and
                            // sets no result.
                            if (!NO_IMAGE_MODES[index].equals(BrowserUtil.getNoImageMode(SettingActivity.this))) {
                                BrowserUtil.setNoImageMode(SettingActivity.this, NO_IMAGE_MODES[index]);
                                setResult(RESULT_MODES_CHANGED);
                            }
                        }
                    });
        } else if (id == R.id.setting_screen) {
            choose(R.string.menu_setting_screen, R.array.menu_setting_screen_names,
                    PrefUtils.getScreenSetting(this), new ChoiceListener() {
                        @Override
                        public void onChosen(int index) {
                            // Stores the position directly, the same number refreshValues later
                            // uses as the index.
                            PrefUtils.setScreenSetting(SettingActivity.this, index);
                        }
                    });
        } else if (id == R.id.setting_video_auto_play) {
            // Checked is mode 2 (always plays), unchecked mode 0 (never by itself).
            AppUtils.setAutoPlayMode(this, AppUtils.getAutoPlayMode(this) == 2 ? 0 : 2);
            // Toggles redraw here because they don't go through choose, which does the redraw for
            // the dialogs.
            refreshValues();
        } else if (id == R.id.setting_home_news) {
            // Each switch reads its current value and writes the opposite, so two taps restore the
            // original.
            PrefUtils.setHomeNewsEnabled(this, !PrefUtils.isHomeNewsEnabled(this));
            refreshValues();
        } else if (id == R.id.setting_long_press) {
            PrefUtils.setLongPressMenuEnabled(this, !PrefUtils.isLongPressMenuEnabled(this));
            refreshValues();
        } else if (id == R.id.setting_restore_tabs) {
            PrefUtils.setRestoreTabsEnabled(this, !PrefUtils.isRestoreTabsEnabled(this));
            refreshValues();
        } else if (id == R.id.setting_exit_confirm) {
            PrefUtils.setExitConfirmEnabled(this, !PrefUtils.isExitConfirmEnabled(this));
            refreshValues();
        } else if (id == R.id.setting_feedback_check) {
            PrefUtils.setFeedbackCheckEnabled(this, !PrefUtils.isFeedbackCheckEnabled(this));
            refreshValues();
        }
    }
}
