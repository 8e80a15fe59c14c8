package com.draralio.sdk.net;

import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.BaseEntityOld;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of the API server's calls: the reply is parsed with Gson into T (the type argument the
 * subclass gives). A reply whose code is not 0 goes to error(code, msg), as an HTTP failure does;
 * error passes on to onError unless overridden.
 */
public abstract class NSubscriber<T> implements Request.Callback {

    /**
     * One shared Gson; Gson instances are thread-safe.
     */
    static final Gson GSON = new Gson();

    final Type mType;

    public NSubscriber() {
        // Read from the anonymous subclass's superclass, e.g. new NSubscriber<InitEntity>(){}
        // gives InitEntity.
        mType = typeArgument(getClass());
    }

    private static Type typeArgument(Class<?> cls) {
        Type superType = cls.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        // A subclass with no type argument, or a subclass of a named subclass, falls back to
        // Object, and replies parse into maps.
        return Object.class;
    }

    @Override
    public void success(String data) {
        T t;
        try {
            t = GSON.fromJson(data, mType);
        } catch (RuntimeException e) {
            onError(e);
            return;
        }
        if (t == null) {
            // An empty body parses to null; code 200 sends it down the error path.
            error(200, "empty reply");
        } else if (t instanceof BaseEntity && ((BaseEntity) t).getCode() != 0) {
            error(((BaseEntity) t).getCode(), ((BaseEntity) t).getMsg());
        } else if (t instanceof BaseEntityOld && ((BaseEntityOld) t).getErrno() != 0) {
            error(((BaseEntityOld) t).getErrno(), ((BaseEntityOld) t).getErrmsg());
        } else {
            onNext(t);
        }
    }

    @Override
    public void error(int code, String errormsg) {
        // The code is folded into the message, e.g. code 3 with "bad id" gives "3: bad id".
        onError(new Exception(code + ": " + errormsg));
    }

    public void onNext(T t) {
    }

    public abstract void onError(Throwable e);
}
