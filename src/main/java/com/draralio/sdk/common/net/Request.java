/*
 * Wraps OkHttp so subclasses can send asynchronous GET requests (query parameters, optional
 * fragment, optional headers) and JSON POST requests, reporting through the nested Callback. Every
 * reported outcome is posted to the main thread through MainHandler before sendFail or sendSuccess
 * runs: a malformed URL, a transport error, a body read error, a non-200 status or a success. A
 * malformed URL, a transport error and a read error all report code 100, while a non-200 response
 * reports its real HTTP status. An empty URL is only logged, and the callback never fires. All
 * calls share the client from YLHttpClient.instance.
 */
package com.draralio.sdk.common.net;

import android.text.TextUtils;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.MainHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class Request {

    public static final String TAG = "YLSDK.Request";

    /**
     * Same as the four-argument GET with no fragment.
     */
    protected void request(final String url, Map<String, String> map, final Callback callback) {
        request(url, null, map, callback);
    }

    /**
     * Same as the five-argument GET with no fragment.
     */
    protected void request(final String url, Map<String, String> map, final Callback callback, Map<String, String> headers) {
        request(url, null, map, callback, headers);
    }

    protected void request(final String url, String fragment, Map<String, String> map, final Callback callback) {
        // Returns before any callback fires, so a caller waiting on Callback gets no signal for an
        // empty URL.
        if (TextUtils.isEmpty(url)) {
            FSLogcat.e(TAG, "request url is empty");
            return;
        }
        OkHttpClient okHttpClient = YLHttpClient.instance.getClient();

        // HttpUrl.parse returns null for strings it cannot parse as an http or https URL. The
        // failure is posted rather than called directly, so it reaches the callback on the main
        // thread like every other outcome.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {//URL格式处理错误
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sendFail(url, 100, new Exception("url illegal"), callback);
                }
            });
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        // A null value becomes an empty parameter, so {"page": null} yields "?page=".
        // addQueryParameter percent-encodes keys and values. Parameters appear in the map's
        // iteration order.
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Object value = map.get(key);
                urlBuilder.addQueryParameter(key, value == null ? "" : value.toString());
            }
        }
        // A null or empty fragment adds no '#' part to the URL.
        if (!TextUtils.isEmpty(fragment)) {
            urlBuilder.fragment(fragment);
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(urlBuilder.build()).build();
        // enqueue runs the call on OkHttp's dispatcher thread, so both callback methods below
        // start off the main thread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        sendFail(url, 100, e, callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String data;
                try {
                    // The body is read here, on the background thread, because string() does
                    // blocking network I/O and consumes the body. Only the finished String is
                    // handed to the main thread.
                    data = response.body().string();
                } catch (IOException e) {
                    // The connection dropped while reading: no response arrived, as in onFailure.
                    onFailure(call, e);
                    return;
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Only exactly 200 counts as success. A 204 or a 404, for example, reaches
                        // error() with that code and the message "net not avaialbe".
                        if (response.code() != 200) {
                            sendFail(url, response.code(), new Exception("net not avaialbe"), callback);
                        } else {
                            sendSuccess(data, callback);
                        }
                    }
                });
            }
        });
    }


    /**
     * Same as the four-argument GET, except that it also adds request headers.
     */
    protected void request(final String url, String fragment, Map<String, String> map, final Callback callback, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            FSLogcat.e(TAG, "request url is empty");
            return;
        }
        OkHttpClient okHttpClient = YLHttpClient.instance.getClient();

        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {//URL格式处理错误
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sendFail(url, 100, new Exception("url illegal"), callback);
                }
            });
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Object value = map.get(key);
                urlBuilder.addQueryParameter(key, value == null ? "" : value.toString());
            }
        }
        if (!TextUtils.isEmpty(fragment)) {
            urlBuilder.fragment(fragment);
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build());
        // An entry with an empty key or an empty value is skipped. addHeader appends, so the same
        // header name can appear more than once.
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }

        }

        okHttpClient.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        sendFail(url, 100, e, callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String data;
                try {
                    data = response.body().string();
                } catch (IOException e) {
                    // A failed body read is treated like a transport error, so it reports code
                    // 100.
                    onFailure(call, e);
                    return;
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() != 200) {
                            sendFail(url, response.code(), new Exception("net not avaialbe"), callback);
                        } else {
                            sendSuccess(data, callback);
                        }
                    }
                });
            }
        });
    }


    /**
     * With a null callback the result is dropped silently.
     */
    private void sendSuccess(String data, Callback callback) {
        if (callback == null)
            return;
        callback.success(data);
    }

    /**
     * A null callback also suppresses the log line. The logged and reported message is whatever
     * e.getMessage() returns, which may be null.
     */
    private void sendFail(String url, int code, Exception e, Callback callback) {
        if (callback == null)
            return;
        FSLogcat.e(TAG, "request " + url + " cause error: code:" + code + ", errormsg:" + e.getMessage());
        callback.error(code, e.getMessage());
    }

    /**
     * Sends postBody as JSON to the URL as parsed, with no extra query parameters, fragment or
     * headers. The null-URL and status handling are the same as for GET.
     */
    protected void post(final String url, String postBody, final Callback callback) {
        if (TextUtils.isEmpty(url)) {
            FSLogcat.e(TAG, "request url is empty");
            return;
        }
        OkHttpClient okHttpClient = YLHttpClient.instance.getClient();
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {//URL格式处理错误
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sendFail(url, 100, new Exception("url illegal"), callback);
                }
            });
            return;
        }
        // json为String类型的json数据
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(httpUrl)
                .post(requestBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        sendFail(url, 100, e, callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String data;
                try {
                    data = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() != 200) {
                            sendFail(url, response.code(), new Exception("net not avaialbe"), callback);
                        } else {
                            sendSuccess(data, callback);
                        }
                    }
                });
            }
        });
    }


    /**
     * Methods run on the main thread, and at most one of them fires per request. Neither fires
     * when the URL is empty.
     */
    public interface Callback {
        void success(String data);

        void error(int code, String errormsg);
    }
}
