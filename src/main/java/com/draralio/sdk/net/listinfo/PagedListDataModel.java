/*
 * Drives paged loading. queryFirstPage resets the page info to page 0 before querying, while
 * queryNextPage queries whatever page the info holds. The subclass must set mListPageInfo before
 * either query, because neither call checks it for null.
 */
package com.draralio.sdk.net.listinfo;

import java.util.List;

/**
 * A list loaded page by page: subclasses ask for mListPageInfo.getPage() in doQueryData, store the
 * answer with setRequestResult and then tell the handler with sendPageData.
 */
public abstract class PagedListDataModel<T> {

    protected ListPageInfo<T> mListPageInfo;
    private PagedListDataHandler<T> mPagedListDataHandler;

    public interface PagedListDataHandler<T> {
        void onPageDataLoaded(ListPageInfo<T> listPageInfo, ExtraInfo extraInfo);
    }

    protected abstract void doQueryData();

    public void setPageListDataHandler(PagedListDataHandler<T> handler) {
        mPagedListDataHandler = handler;
    }

    public ListPageInfo<T> getListPageInfo() {
        return mListPageInfo;
    }

    public void queryFirstPage() {
        mListPageInfo.goToHead();
        doQueryData();
    }

    public void queryNextPage() {
        doQueryData();
    }

    /**
     * A null list keeps the page where it is, so the next queryNextPage asks for the same page
     * again.
     */
    protected void setRequestResult(List<T> dataList, boolean hasMore) {
        mListPageInfo.update(dataList, hasMore);
    }

    protected void sendPageData() {
        sendPageData(null);
    }

    protected void sendPageData(ExtraInfo extraInfo) {
        // With no handler set, the page is still stored but no one is told.
        if (mPagedListDataHandler != null) {
            mPagedListDataHandler.onPageDataLoaded(mListPageInfo, extraInfo);
        }
    }
}
