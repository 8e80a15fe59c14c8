/*
 * A callback whose onResult receives two values at once.
 */
package com.lt.plugin;

public interface ActivityCallback<A, B> {
    void onResult(A a, B b);
}
