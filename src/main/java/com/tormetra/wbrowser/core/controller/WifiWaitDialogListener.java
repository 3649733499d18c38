/*
 * Retry button of the prompt from DownloadConfirmListener. It clears the old file and library task
 * without starting anything, sets connectType from the Wi-Fi state read when the wait button was
 * clicked, saves the record as queued, sets the new-download flag and refreshes the badge.
 */
package com.tormetra.wbrowser.core.controller;

import android.content.DialogInterface;

import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.PrefUtils;

class WifiWaitDialogListener implements DialogInterface.OnClickListener{

    final DownloadConfirmListener confirmListener;
    final Boolean connected;

    WifiWaitDialogListener(DownloadConfirmListener listener, Boolean connected){
        this.confirmListener = listener;
        this.connected = connected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtils.showToast(confirmListener.controller.activity, "下载任务已创建，将在接入WIFI后下载",4000L);
        // saveState 2 only removes the old file and task; the save below stores the record.
        confirmListener.controller.saveAndStartDownload(confirmListener.entity,2);
        if (connected != null) {
            confirmListener.entity.connectType = connected ? 0 : 1;
        }
        confirmListener.controller.downloadManager.saveDownload(confirmListener.entity);
        PrefUtils.setHasNewDownload(confirmListener.controller.activity, true);
        confirmListener.controller.mainView.updateDownloadBadge(1);
    }
}
