package com.draralio.sdk.net;

import com.draralio.sdk.common.net.Request;

import java.lang.reflect.Type;

/**
 * Callback of the ad server's calls, whose replies carry no code: the reply is parsed with Gson into
 * T and handed to onNext (null for an empty reply, as a tracking call gets); HTTP failures and
 * unparsable replies reach onError.
 */
public abstract class NSubscriber2<T> implements Request.Callback {

    private final Type mType;

    public NSubscriber2() {
        mType = NSubscriber.typeArgument(getClass());
    }

    @Override
    public void success(String data) {
        T t;
        try {
            t = NSubscriber.GSON.fromJson(data, mType);
        } catch (RuntimeException e) {
            onError(e);
            return;
        }
        onNext(t);
    }

    @Override
    public void error(int code, String errormsg) {
        onError(new Exception(code + ": " + errormsg));
    }

    public void onNext(T t) {
    }

    public abstract void onError(Throwable e);
}
