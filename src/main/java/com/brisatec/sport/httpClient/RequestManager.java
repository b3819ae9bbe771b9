/*
 * Sends form-encoded POST requests and blocks until the whole reply has been read. Callers run it
 * on a worker thread and get either the reply text or an Exception whose message they show or pass
 * on.
 */
package com.brisatec.sport.httpClient;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：所有接口都是表单 POST，调用方在工作线程里同步等待返回内容。
 */
public class RequestManager {
    /**
     * One shared instance for the whole process; the class holds no per-request state, so sharing
     * it across threads is fine.
     */
    private static RequestManager mInstance;

    /**
     * The context argument is not used; synchronized keeps two first calls from creating two
     * instances.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestManager();
        }
        return mInstance;
    }

    /**
     * 同步 POST（application/x-www-form-urlencoded，UTF-8），返回服务器的回复内容。
     * 网络错误或非 200 状态码时抛出带有说明的异常，调用方会读取 getMessage()。
     */
    public String requestPostBySyn(String actionUrl, Map<String, String> paramsMap) throws Exception {
        // Builds the body from the map in its iteration order, e.g. {account="a b", password=null}
        // becomes "account=a+b&password=".
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value is sent as an empty value instead of failing the encoding.
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(actionUrl).openConnection();
            // Connecting and each read give up after 15 seconds and end up in the IOException
            // branch below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            // The body must be fully written and closed before getResponseCode, which sends the
            // request and waits for the status.
            out.close();
            int code = connection.getResponseCode();
            // This Exception is not an IOException, so it leaves the method as is and keeps its
            // status-code message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("请求失败，状态码：" + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
            in.close();
            // The reply is always decoded as UTF-8, whatever charset the server declares.
            return result.toString("UTF-8");
        } catch (java.io.IOException e) {
            // Connection, timeout and read failures are rewrapped so getMessage() carries the
            // cause's text.
            throw new Exception("网络连接失败：" + e, e);
        } finally {
            // Runs on every path, success or failure, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
