/*
 * Handles the wait-for-Wi-Fi button of the download dialog shown off Wi-Fi. It closes the dialog
 * and checks for an earlier copy: the download folder, the cache folder, and the controller's
 * fileExists unless retryFlag allows a retry. With no copy, the entity is saved as a queued record
 * with its connection type, the new-download flag is set and the badge refreshed; nothing is
 * handed to the download service. With a copy, a prompt offers cancel or retry, and
 * WifiWaitDialogListener handles retry. Either way, the tab is told the download dialog has
 * closed.
 */
package com.tormetra.wbrowser.core.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;

class DownloadConfirmListener implements View.OnClickListener {

    final BrowserController controller;
    final DownloadEntity entity;

    DownloadConfirmListener(BrowserController controller, DownloadEntity entity){
        this.controller = controller;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        controller.downloadDialog.cancel();
        // Read at click time and passed on to WifiWaitDialogListener; null leaves connectType
        // unchanged.
        Boolean connected = AppUtils.isWifi(controller.activity);
        // 判断文件是否已下载过
        String httpSavePath =  AppFlags.storageRoot + AppFlags.appDir + File.separator + AppFlags.downloadDir + File.separator;
        boolean pathFile = FileUtils.exists(httpSavePath +  entity.FileName);
        if(!pathFile && !FileUtils.exists(BrowserApplication.savedPath + AppFlags.cachePath + entity.FileName)
                && (!controller.fileExists || controller.retryFlag)){
            AppUtils.showToast(controller.activity, "下载任务已创建，将在接入WIFI后下载",4000L);
            if (connected != null) {
                entity.connectType = !connected ? 1 : 0;
            }
            controller.downloadManager.saveDownload(entity);
            PrefUtils.setHasNewDownload(controller.activity, true);
            controller.mainView.updateDownloadBadge(1);
        }else{
            // The prompt consumes the retry allowance.
            controller.retryFlag = false;
            new AlertDialog.Builder(controller.activity).setTitle(controller.activity.getString(R.string.hwz_cfinfo_dialog_title))
                    .setMessage(controller.activity.getString(R.string.hwz_cfinfo))
                    .setPositiveButton(controller.activity.getString(R.string.hwz_cfinfo_cancer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(controller.activity.getString(R.string.hwz_cfinfo_retry), new WifiWaitDialogListener(this,connected)).show();
        }
        controller.getCurrentTab().onDownloadDialogClosed();
    }

}
