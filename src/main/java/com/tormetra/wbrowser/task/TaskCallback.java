/*
 * One-method interface whose onTask holds the work to run.
 */
package com.tormetra.wbrowser.task;

/**
 * A task that MainTaskQueue runs on the main thread.
 */
public interface TaskCallback {
    void onTask();
}
