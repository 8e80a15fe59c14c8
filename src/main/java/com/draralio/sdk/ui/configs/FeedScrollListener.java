package com.draralio.sdk.ui.configs;

/**
 * Told when the feed list is scrolled to its top or its bottom.
 */
public interface FeedScrollListener {

    void onScrollTop();

    /**
     * A listener gets each end as its own call, with no position.
     */
    void onScrollBottom();
}
