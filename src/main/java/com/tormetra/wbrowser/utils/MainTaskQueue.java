/*
 * A process-wide holder that links a theme switch to its follow-up work. The activity sets its
 * TaskCallback and the browser registers its controller. getCallback returns a Runnable that reads
 * both fields only when it runs, so values set after the Runnable was made still apply, and a null
 * field just skips its step.
 */
package com.tormetra.wbrowser.utils;

import com.tormetra.wbrowser.core.controller.BrowserController;
import com.tormetra.wbrowser.task.TaskCallback;

/**
 * 主线程任务。
 * Holds the activity's callback for work that follows a theme switch, and the controller whose
 * other tabs must then refresh their home pages.
 */
public class MainTaskQueue {
    private static final MainTaskQueue instance = new MainTaskQueue();

    /**
     * The last registered controller; each register call replaces it, and the singleton keeps it
     * for the life of the process.
     */
    private BrowserController controller;
    private TaskCallback callback;

    public static MainTaskQueue getInstance() {
        return instance;
    }

    public void register(BrowserController controller) {
        this.controller = controller;
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /** Never null: runs the callback, if one is set, then refreshes the other tabs' home pages. */
    public Runnable getCallback() {
        return new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onTask();
                }
                if (controller != null) {
                    controller.markHomesForRefresh();
                }
            }
        };
    }
}
