/*
 * Formats the month and weekday of the given Calendar as text each time toString runs, so later
 * changes to that calendar show up.
 */
package com.tormetra.wbrowser.utils;

import java.util.Calendar;

/**
 * The month and weekday line of the home page's date tile, e.g. "5月 星期三".
 */
public class CalendarFormatter {
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private final Calendar calendar;

    public CalendarFormatter(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public String toString() {
        // MONTH counts from 0 and DAY_OF_WEEK from 1 (Sunday), hence the +1 and -1: a Wednesday in
        // May gives 4 + 1 and WEEKDAYS[4 - 1].
        return (calendar.get(Calendar.MONTH) + 1) + "月 " + WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
