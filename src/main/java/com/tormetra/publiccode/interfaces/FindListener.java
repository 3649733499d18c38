package com.tormetra.publiccode.interfaces;

import android.widget.EditText;

/** The find-in-page bar's host. */
public interface FindListener {

    /** Gives the host the bar's input field. */
    void attachEditText(EditText editText);

    /** Searches the page for the text. */
    void onFind(String text);

    /** 1 previous match, 2 next match, 3 text cleared, 4 bar closed. */
    void onFindAction(int action);
}
