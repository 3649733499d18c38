/*
 * Keeps reader-mode state in two places: static flags that last only while the process runs, and
 * reading-style settings in the private SharedPreferences file novel_transcode. Every accessor
 * opens that file through prefs and writes with apply, so a write returns at once and reaches disk
 * later. setReaderActive keeps the three mode flags equal, and contentLoaded is set apart from
 * them. Text size is clamped when saved, so every reader gets a value from 12 to 30sp.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 小说转码（阅读模式）的状态：运行时开关和保存在设置里的阅读样式
 */
public class NovelTranscodeState {
    /** 阅读模式已打开（BrowserController、BottomBar 判断） */
    public static boolean active;
    /** 阅读模式已打开（BrowserLayoutController 据此不再显示/隐藏工具栏） */
    public static boolean enabled;
    /** 阅读模式已打开（BrowserController2 据此让返回键退出阅读模式） */
    public static boolean isTranscoding;
    /** 阅读页已有内容 */
    public static boolean contentLoaded;

    /**
     * Name of the preferences file; PageHintStore also writes its key here, through prefs.
     */
    private static final String PREFS = "novel_transcode";
    private static final int DEFAULT_TEXT_SIZE = 18;
    private static final int MIN_TEXT_SIZE = 12;
    private static final int MAX_TEXT_SIZE = 30;

    /**
     * Package-private so other classes in the package can keep their keys in the same file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 打开或关闭阅读模式：三个名字记的是同一个开关 */
    public static void setReaderActive(boolean on) {
        // All three are set together so that callers reading different names always agree on
        // whether the mode is on.
        active = on;
        enabled = on;
        isTranscoding = on;
    }

    public static void setState(Context context, boolean state) {
        prefs(context).edit().putBoolean("state", state).apply();
    }

    public static boolean isEnabled(Context context) {
        // Defaults to true, so on a fresh install the setting is on until setState(false) is
        // saved.
        return prefs(context).getBoolean("state", true);
    }

    /** 日间背景：颜色或图片的资源 id（字符串），未设置时为空 */
    public static String getDayBackground(Context context) {
        return prefs(context).getString("day_background", "");
    }

    public static void setDayBackground(Context context, String background) {
        prefs(context).edit().putString("day_background", background).apply();
    }

    public static String getNightBackground(Context context) {
        return prefs(context).getString("night_background", "");
    }

    public static void setNightBackground(Context context, String background) {
        prefs(context).edit().putString("night_background", background).apply();
    }

    /** 日间正文颜色的资源 id，0 为未设置 */
    public static int getDayTextColor(Context context) {
        return prefs(context).getInt("day_text_color", 0);
    }

    public static void setDayTextColor(Context context, int color) {
        prefs(context).edit().putInt("day_text_color", color).apply();
    }

    public static int getNightTextColor(Context context) {
        return prefs(context).getInt("night_text_color", 0);
    }

    public static void setNightTextColor(Context context, int color) {
        prefs(context).edit().putInt("night_text_color", color).apply();
    }

    /** 日间主题 1-4 */
    public static int getDayTheme(Context context) {
        // Returned as stored, with theme 1 when none was saved.
        return prefs(context).getInt("day_theme", 1);
    }

    public static void setDayTheme(Context context, int theme) {
        prefs(context).edit().putInt("day_theme", theme).apply();
    }

    public static int getNightTheme(Context context) {
        return prefs(context).getInt("night_theme", 1);
    }

    public static void setNightTheme(Context context, int theme) {
        prefs(context).edit().putInt("night_theme", theme).apply();
    }

    /** 正文字号（sp） */
    public static int getTextSize(Context context) {
        return prefs(context).getInt("text_size", DEFAULT_TEXT_SIZE);
    }

    /** 保存字号，限制在 12-30sp 之间，返回保存的值 */
    public static int setTextSize(Context context, int size) {
        // Clamps before saving: 10 becomes 12, 34 becomes 30, and 18 stays 18.
        size = Math.max(MIN_TEXT_SIZE, Math.min(MAX_TEXT_SIZE, size));
        prefs(context).edit().putInt("text_size", size).apply();
        return size;
    }

    /** 引导状态，-1 为还没有引导过 */
    public static int getGuideState(Context context) {
        return prefs(context).getInt("guide_state", -1);
    }

    public static void setGuideState(Context context, int state) {
        prefs(context).edit().putInt("guide_state", state).apply();
    }

    /**
     * Stored under guide_shown, a key separate from guide_state.
     */
    public static void setGuideShown(Context context, int shown) {
        prefs(context).edit().putInt("guide_shown", shown).apply();
    }

    /** 大于 0 时阅读页的工具栏保持不动 */
    public static int getToolbarLock(Context context) {
        // Defaults to 0, so the toolbar moves unless a positive value was saved.
        return prefs(context).getInt("toolbar_lock", 0);
    }
}
