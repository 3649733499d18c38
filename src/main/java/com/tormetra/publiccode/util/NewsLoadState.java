package com.tormetra.publiccode.util;

/** Loading state of the news feed shared with its list footer. */
public class NewsLoadState {

    /** True when the feed has no further pages; the footer then says so instead of "loading". */
    public static boolean noMoreData = false;
}
