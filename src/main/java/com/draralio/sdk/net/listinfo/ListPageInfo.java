package com.draralio.sdk.net.listinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging state of a list: the page to ask for next (0 first), whether more pages are left, and the
 * items of the page loaded last.
 */
public class ListPageInfo<T> {

    /**
     * Grows only on successful loads, so it also counts pages loaded since goToHead.
     */
    private int mPage = 0;
    /**
     * True from the start so the first query can run.
     */
    private boolean mHasMore = true;
    private List<T> mDataPageList = new ArrayList<>();

    /**
     * numPerPage: the model's page size; the server picks the size of each page it answers.
     */
    public ListPageInfo(int numPerPage) {
    }

    public int getPage() {
        return mPage;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    /**
     * The items of the last page only; empty after a failed load.
     */
    public List<T> getDataPageList() {
        return mDataPageList;
    }

    void goToHead() {
        mPage = 0;
        // The old page's items stay until the next update.
        mHasMore = true;
    }

    /**
     * A null list is a failed load: the page stays, so the same page is asked for again.
     */
    void update(List<T> dataList, boolean hasMore) {
        mDataPageList = dataList == null ? new ArrayList<T>() : dataList;
        if (dataList != null) {
            mPage++;
        }
        // hasMore is taken even on a failed load, so false there stops paging.
        mHasMore = hasMore;
    }
}
