/*
 * One eagerly created fixed pool of four threads shared by every caller; extra tasks wait in its
 * queue, and the pool lives as long as the process.
 */
package com.tormetra.wbrowser.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for background work.
 */
public class ThreadPool {
    private static final ThreadPool instance = new ThreadPool();

    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static ThreadPool getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
