package com.tormetra.publiccode;

/** Told by the download lists when items are selected in edit mode. */
public interface SelectionCallback {

    /** count items are selected; allSelected when that is every item. */
    void onSelectionChanged(int count, boolean allSelected);

    /** Edit mode was entered from a list of finished downloads. */
    void onEditStart();

    /** Edit mode was entered from the list of running downloads. */
    void onSelectionStart();
}
