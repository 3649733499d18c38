/*
 * Retry button of the already-downloaded prompt shown by DownloadNowListener. It dismisses the
 * prompt and calls saveAndStartDownload with 1, which deletes the old file and library task of
 * that name and starts the download again.
 */
package com.tormetra.wbrowser.core.controller;

import android.content.DialogInterface;

class DownloadNowDialogListener implements DialogInterface.OnClickListener{
    final DownloadNowListener nowListener;

    DownloadNowDialogListener(DownloadNowListener listener){
        this.nowListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        nowListener.controller.saveAndStartDownload(nowListener.entity,1);
    }
}
