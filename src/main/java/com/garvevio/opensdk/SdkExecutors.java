/*
 * Holds the SDK's shared executors as static singletons. The main-thread callback executor,
 * background pool and single-thread executor are created when the class loads. The background pool
 * is a plain cached thread pool outside the Android runtime and a TaskExecutors pool on it. The
 * scheduled executor, with one thread, is created lazily on first request.
 */
package com.garvevio.opensdk;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Utility class to obtain common executors.
 */
public class SdkExecutors {
    SdkExecutors() {}

    private static final Executor callbackExecutor = TaskExecutors.getMainThreadExecutor();
    private static final ExecutorService backgroundExecutor = !isAndroidRuntime() ? Executors.newCachedThreadPool() : TaskExecutors.newThreadPool();
    private static final ExecutorService singleExecutor = TaskExecutors.newSingleThreadPool();
    private static final Object lock = new Object();
    private static ScheduledExecutorService scheduledExecutor;

    /**
     * Executor that runs on a separate background thread.
     */
    public static Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }

    /**
     * Lowercases the java.runtime.name property and looks for "android"; a missing property counts
     * as not Android.
     */
    private static boolean isAndroidRuntime() {
        String javaRuntimeName = System.getProperty("java.runtime.name");
        if (javaRuntimeName == null) return false;

        javaRuntimeName = javaRuntimeName.toLowerCase(Locale.US);
        return javaRuntimeName.contains("android");
    }

    public static Executor getCallbackExecutor() {
        return callbackExecutor;
    }

    /**
     * Creation is guarded by the lock so concurrent first calls share one instance, which every
     * later call returns.
     */
    public static ScheduledExecutorService getScheduledExecutor() {
        synchronized (lock) {
            if (scheduledExecutor == null) {
                scheduledExecutor = Executors.newScheduledThreadPool(1);
            }
        }
        return scheduledExecutor;
    }

    public static ExecutorService getSingleExecutor() {
        return singleExecutor;
    }
}
