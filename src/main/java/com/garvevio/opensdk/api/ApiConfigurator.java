/*
 * Base for one kind of server call. execute sends an HttpRequest through the static HttpClient and
 * resends it after growing delays while the response code is not SUCCESS_CODE. It then passes the
 * last response and the callback to the subclass's parseResponse. setClient must run before any
 * execute, or getClient throws IllegalStateException. The client, the base delay and the pool are
 * static and shared by every subclass instance, while maxRetries and callback belong to each
 * instance.
 */
package com.garvevio.opensdk.api;

import android.os.Build;

import com.garvevio.opensdk.SdkExecutors;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.Code;
import com.garvevio.opensdk.util.Logger2;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ApiConfigurator<Response> {

    /**
     * define the actions of server
     */
    protected final String authAction = "action_auth";
    protected final String purchasesAction = "action_purchases";
    protected final String consumeAction = "action_purchases_consume";
    protected final String paymentUrlAction = "action_payment_url";
    protected final String consumedProductsAction = "action_consumed_products";
    protected final String verifyGameAction = "verify_game";
    protected final String checkTokenAction = "check_token";
    protected final String getProductsAction = "get_products";
    protected final String purchasedRecordsAction = "action_purchased_records";
    protected final String postClientInfoAction = "action_post_client_info";
    /**
     * Define the TAG of log
     */
    private static final String TAG = "h";
    /**
     * Names threads with a counter starting at 1; the AtomicInteger keeps the numbers distinct
     * when threads are created from several callers at once.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "BossGaRequest.NETWORK_EXECUTOR" + "-thread-" + threadNumber.getAndIncrement());
        }
    };
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 9 core threads and a 17-thread maximum.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int MAX_POOL_SIZE = 2 * CPU_COUNT * 2 + 1;
    /**
     * Threads above the core size start only once the 128-slot queue is full; a task that arrives
     * when both the queue and the maximum are used up is rejected by the executor's default abort
     * policy.
     */
    static final ExecutorService executor = newExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128), THREAD_FACTORY);
    private static long retryDelayMillis = 1000;
    private int maxRetries = 3;
    private static HttpClient client = null;
    GarveVioCallback callback;

    private static HttpClient getClient() {
        if (client == null) {
            throw new IllegalStateException("Can't send BossGa HTTPS request before BossGa.createGarveVio()");
        } else {
            return client;
        }
    }

    private static ThreadPoolExecutor newExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                                  BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);

        // allowCoreThreadTimeOut exists from API 9, so only there do idle core threads also end
        // after the 1-second keep-alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            threadPool.allowCoreThreadTimeOut(true);
        }

        return threadPool;
    }

    public static void setClient(HttpClient httpClient) {
        client = httpClient;
    }

    /**
     * The first attempt runs on, and blocks, the caller's thread; each retry runs on the scheduled
     * executor after delayMillis and doubles the delay for the next one. With a first delay of
     * 1500 ms, a call that keeps failing is sent 4 times, waiting 1500, 3000 and 6000 ms, and the
     * last failed response still goes to parseResponse.
     */
    private synchronized void sendWithRetry(final HttpClient client, final HttpRequest request, final int retries, final long delayMillis, final GarveVioCallback callback) {
        ApiResponse response = new ApiResponse();
        try {
            response = client.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            response.setCode(504);
        }

        if (response.getCode() != Code.SUCCESS_CODE) {
            Logger2.debug("Retries count: " + retries);
            if (retries < maxRetries) {
                SdkExecutors.getScheduledExecutor().schedule(new Runnable() {
                    @Override
                    public void run() {
                        sendWithRetry(client, request, retries + 1, delayMillis * 2, callback);
                    }
                }, delayMillis, TimeUnit.MILLISECONDS);
                // Returning here keeps parseResponse from running for an attempt that still has
                // retries left.
                return;
            }
        }
        parseResponse(response, callback);
    }

    protected abstract Response parseResponse(ApiResponse response, GarveVioCallback callback);

    public abstract void deliver(GarveVioCallback callback);

    public void execute(HttpRequest request, GarveVioCallback callback) {
        this.callback = callback;
        // The first delay is 1000 ms plus a random 0 to 1000 ms, which spreads out the retries of
        // calls that fail together.
        sendWithRetry(getClient(), request, 0, retryDelayMillis + (long) (retryDelayMillis * Math.random()), callback);
    }

    public enum Method {
        GET, POST, PUT, DELETE;

        /**
         * Matching is exact and case-sensitive: "get" or any other text throws
         * IllegalArgumentException, and a null string throws NullPointerException from the switch.
         */
        public static Method fromString(String httpMethod) {
            switch (httpMethod) {
                case "GET":
                    return GET;
                case "POST":
                    return POST;
                case "PUT":
                    return PUT;
                case "DELETE":
                    return DELETE;
                default:
                    throw new IllegalArgumentException("Invalid http method: <" + httpMethod + ">");
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case GET:
                    return "GET";
                case POST:
                    return "POST";
                case PUT:
                    return "PUT";
                case DELETE:
                    return "DELETE";
                default:
                    throw new IllegalArgumentException("Invalid http method: <" + this + ">");
            }
        }
    }
}
