package com.draralio.sdk.net;

/**
 * Callback of the ad server's calls, whose replies carry no code: the reply is parsed with Gson into
 * T and handed to onNext (null for an empty reply, as a tracking call gets); HTTP failures and
 * unparsable replies reach onError.
 */
public abstract class AdSubscriber<T> extends NSubscriber<T> {

    @Override
    public void success(String data) {
        T t;
        try {
            // No code check here, unlike NSubscriber: ad replies carry none.
            t = GSON.fromJson(data, mType);
        } catch (RuntimeException e) {
            onError(e);
            return;
        }
        // t is null for an empty body, so onNext must allow null.
        onNext(t);
    }
}
