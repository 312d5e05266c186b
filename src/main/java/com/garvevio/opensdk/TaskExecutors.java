/*
 * Creates thread pools sized from the CPU count and an executor that posts work to the main
 * thread. Each newThreadPool call returns a new pool whose core threads may also time out, and
 * newSingleThreadPool wraps the standard single-thread executor. The main-thread executor is held
 * by one private instance.
 */
package com.garvevio.opensdk;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutors {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 CPUs, the core size is 5 and the maximum is 9.
     */
    static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * In seconds. Because core timeout is turned on, any thread, core ones included, ends after 1
     * second idle.
     */
    static final long KEEP_ALIVE_TIME = 1;

    private static final TaskExecutors INSTANCE = new TaskExecutors();

    private final Executor mainThreadExecutor = new MainThreadExecutor();

    private TaskExecutors() {
    }

    public static ExecutorService newThreadPool() {
        ExecutorService threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreTimeout((ThreadPoolExecutor) threadPool, true);
        return threadPool;
    }

    public static ExecutorService newThreadPool(ThreadFactory threadFactory) {
        ExecutorService threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        allowCoreTimeout((ThreadPoolExecutor) threadPool, true);
        return threadPool;
    }

    @SuppressLint("NewApi")
    public static void allowCoreTimeout(ThreadPoolExecutor threadPoolExecutor, boolean value) {
        // allowCoreThreadTimeOut exists only from API 9, so older devices skip it and keep their
        // core threads.
        if (Build.VERSION.SDK_INT >= 9) {
            threadPoolExecutor.allowCoreThreadTimeOut(value);
        }
    }

    public static ExecutorService newSingleThreadPool() {
        return Executors.newSingleThreadExecutor();
    }

    public static Executor getMainThreadExecutor() {
        return INSTANCE.mainThreadExecutor;
    }

    private static class MainThreadExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            // Builds a new Handler on the main looper for each call. The runnable is always queued
            // for later, even when execute is called on the main thread.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
