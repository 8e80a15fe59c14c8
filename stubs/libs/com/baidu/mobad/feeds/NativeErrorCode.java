// Stands in for the Baidu ad SDK's native ad error (com.baidu.mobad.feeds.NativeErrorCode).
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
