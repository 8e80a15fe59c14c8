package com.draralio.sdk.common.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient every SDK request shares (Request reaches it as YLHttpClient.instance).
 */
public enum YLHttpClient {
    instance;

    /**
     * Built once, so all calls share OkHttp's connection pool and threads.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public OkHttpClient getClient() {
        return mClient;
    }
}
