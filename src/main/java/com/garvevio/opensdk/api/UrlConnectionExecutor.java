package com.garvevio.opensdk.api;

import android.net.SSLSessionCache;

import com.garvevio.opensdk.util.Logger2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Implementation of {@link HttpClient} that attempts to use the {@link HttpURLConnection} class.
 */
class UrlConnectionExecutor extends HttpClient<HttpURLConnection, HttpURLConnection> {

    private static final String TAG = "j";

    private int timeout;

    /**
     * Creates a client using the given connect and read timeout; the session cache is not used.
     */
    public UrlConnectionExecutor(int timeout, SSLSessionCache sslSessionCache) {
        this.timeout = timeout;
    }

    /**
     * Registers a callback with the request to disconnect the connection when the request completes.
     *
     * @param request  The request on which to handle doing the cleanup.
     * @param connection The connection to disconnect.
     */
    private static void registerDisconnect(HttpRequest request,
                                           final HttpURLConnection connection) {
        request.setCompletionCallback(new Runnable() {
            @Override
            public void run() {
                connection.disconnect();
            }
        });
    }

    @Override
    ApiResponse readResponse(HttpURLConnection connection) throws IOException {
        ApiResponse response = new ApiResponse();
        int responseCode = connection.getResponseCode();
        response.setCode(responseCode);
        // Codes of 400 and above carry their body on the error stream, and getInputStream throws
        // for them, so the stream is picked by code. An error without a body has no error stream.
        InputStream es = responseCode < 400 ? connection.getInputStream() : connection
                .getErrorStream();
        String result = es == null ? "" : IoUtils.readUtf8(es);
        response.setBody(result);
        Logger2.debug("result:" + result);
        response.setFallbackMessage(connection.getResponseMessage());
        return response;

    }

    @Override
    ApiResponse execute(HttpRequest request) throws IOException {
        // prepare by opening a connection
        HttpURLConnection connection = openConnection(request);
        // Disconnecting waits for the request's completion callback, so the connection stays open
        // while the response is read below.
        registerDisconnect(request, connection);

        ApiResponse resp = readResponse(connection);
        if (null == resp)
            resp = new ApiResponse();
        return resp;
    }

    @Override
    HttpURLConnection openConnection(HttpRequest request) throws IOException {
        Logger2.debug("请求的url: " + request.getUrl());
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl())
                .openConnection();
        conn.setRequestMethod(request.getMethod().toString());
        // Both the connect and read timeouts use this value, in milliseconds; 0 means wait without
        // limit.
        conn.setConnectTimeout(timeout); //设置链接超时时间
        conn.setReadTimeout(timeout); //设置读取超时时间
        conn.setDoInput(true); //设置是否从httpUrlConnection读入，默认情况下是true;
        conn.setUseCaches(false); //设置缓存
        conn.setRequestProperty("Connection", "Keep-Alive"); ////使用 keep-alive 模式
        conn.setRequestProperty("Charset", "UTF-8");//设置编码

        Map<String, String> headers = request.getHeaders();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            Logger2.debug(header.getKey() + "=" + header.getValue());
        }

        Map<String, Object> params = request.getParams();
        // Only POST sends a body; for any other method the params are not sent, and only the URL
        // and headers go out.
        if ("POST".equals(request.getMethod().toString())) {
            // POST提交参数
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(true);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            StringBuilder builder = new StringBuilder();
            boolean isFirst = true;
            // Builds key=value pairs joined by '&' in map iteration order and skips null values.
            // Only values are URL-encoded. Example: {a=1, b=null, c=x y} gives a=1&c=x+y.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null) {
                    if (isFirst) isFirst = false;
                    else builder.append("&");
                    builder.append(param.getKey() + "=");
                    builder.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }

            Logger2.debug("参数组装：" + builder.toString());
            // writeBytes writes the low byte of each char, which matches the ASCII that URLEncoder
            // produces.
            out.writeBytes(builder.toString()); // 将要传递的数据写入数据输出流
            out.flush(); // 输出缓存
            out.close(); // 关闭数据输出流
        }
        // For methods without a body, the exchange starts when readResponse asks for the response
        // code.
        return conn;
    }
}
