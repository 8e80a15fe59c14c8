/*
 * Keeps registered objects with their annotated methods in one insertion-ordered map guarded by
 * its own lock, and dispatches an event by matching each method's single parameter type against
 * it. register scans a class once, post walks a snapshot, and invoke checks membership again right
 * before each call, so registration may change during a dispatch.
 */
package com.draralio.sdk.common.event;

import android.os.Looper;

import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.MainHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small event bus: post(event) calls every @YLSubscribe method of the registered objects whose
 * argument type takes the event, on the thread its ThreadMode names.
 */
public class YLEventEngine {

    private static final String TAG = "YLEventEngine";

    private static volatile YLEventEngine sDefault;

    /**
     * Keyed by the subscriber's equals and hashCode; registering the same object again replaces
     * its method list rather than adding a second entry.
     */
    private final Map<Object, List<Method>> mSubscribers = new LinkedHashMap<>();

    public static YLEventEngine getDefault() {
        if (sDefault == null) {
            synchronized (YLEventEngine.class) {
                if (sDefault == null) {
                    sDefault = new YLEventEngine();
                }
            }
        }
        return sDefault;
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // getMethods sees only public methods, inherited ones included, so a non-public annotated
        // method is never found.
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(YLSubscribe.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        synchronized (mSubscribers) {
            mSubscribers.put(subscriber, methods);
        }
    }

    public void unregister(Object subscriber) {
        synchronized (mSubscribers) {
            mSubscribers.remove(subscriber);
        }
    }

    public void post(final Object event) {
        Map<Object, List<Method>> subscribers;
        synchronized (mSubscribers) {
            // Dispatch iterates this copy without the lock, so a handler may register or
            // unregister without a ConcurrentModificationException.
            subscribers = new LinkedHashMap<>(mSubscribers);
        }
        for (final Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            for (final Method method : entry.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) continue;
                ThreadMode mode = method.getAnnotation(YLSubscribe.class).threadMode();
                // A MAIN method already on the main thread is called at once, like POSTING; from
                // any other thread, including one without a looper, it is queued.
                if (mode == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(entry.getKey(), method, event);
                        }
                    });
                } else {
                    invoke(entry.getKey(), method, event);
                }
            }
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        // A subscriber unregistered after the post was queued is not called.
        synchronized (mSubscribers) {
            if (!mSubscribers.containsKey(subscriber)) return;
        }
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            FSLogcat.e(TAG, "cannot call " + method + ": " + e.getMessage());
        } catch (InvocationTargetException e) {
            // The handler's exception is rethrown as the cause of a RuntimeException; on the
            // posting path it leaves post, so subscribers after it miss the event.
            throw new RuntimeException(e.getCause());
        }
    }
}
