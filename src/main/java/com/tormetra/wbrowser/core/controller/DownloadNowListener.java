/*
 * Handles the download-now button of the download dialog. It cancels the dialog. The download
 * starts at once when no file of that name is in the download or cache folder and the controller's
 * fileExists is false or retryFlag is set. Otherwise it clears retryFlag and asks before
 * downloading again; DownloadNowDialogListener handles retry.
 */
package com.tormetra.wbrowser.core.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.FileUtils;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;

class DownloadNowListener implements View.OnClickListener {
    final BrowserController controller;

    final DownloadEntity entity;

    DownloadNowListener(BrowserController controller, DownloadEntity entity){
        this.controller = controller;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {

        controller.downloadDialog.cancel();
        String httpSavePath =  AppFlags.storageRoot + AppFlags.appDir + File.separator + AppFlags.downloadDir + File.separator;
        if(!FileUtils.exists(httpSavePath +  entity.FileName)
                && !FileUtils.exists(BrowserApplication.savedPath + AppFlags.cachePath + entity.FileName)
                && (!controller.fileExists || controller.retryFlag)){
            controller.startDownload(entity);
        }else{
            controller.retryFlag = false;
            new AlertDialog.Builder(controller.activity).setTitle(controller.activity.getString(R.string.hwz_cfinfo_dialog_title))
                    .setMessage(controller.activity.getString(R.string.hwz_cfinfo))
                    .setPositiveButton(controller.activity.getString(R.string.hwz_cfinfo_cancer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(controller.activity.getString(R.string.hwz_cfinfo_retry), new DownloadNowDialogListener(this)).show();

        }
        // The tab is told the download dialog closed in both outcomes.
        controller.getCurrentTab().onDownloadDialogClosed();
    }
}
