// Stands in for the GDT ad SDK's landing page browser choice (com.qq.e.ads.cfg.BrowserType).
package com.qq.e.ads.cfg;

public enum BrowserType {
    /**
     * This has only Inner, while the SDK's enum has more browser choices.
     */
    Inner
}
