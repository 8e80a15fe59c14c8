package com.draralio.sdk.uibase;

import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draralio.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.draralio.sdk.uibase.ui.adapter.LoadMoreView;
import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;
import com.draralio.sdk.uibase.ui.widget.LikeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The list rules the feeds rest on: the load-more trigger, which holder takes a row, and the like
 * area's single and double tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiBaseTest {

    private final ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());

    static class TextHolder extends ItemViewHolder<String, RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, String data) {
            ((TextView) holder.itemView).setText(data);
        }
    }

    static class NumberHolder extends ItemViewHolder<Integer, RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Integer data) {
            ((TextView) holder.itemView).setText("#" + data);
        }
    }

    private void bind(RecyclerView.Adapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
    }

    @Test
    public void loadMoreAsksOncePerPageNearTheEnd() {
        final List<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) list.add("v" + i);
        MultiAdapter multi = new MultiAdapter();
        multi.register(new TextHolder());
        multi.set(list);
        LoadMoreAdapter adapter = new LoadMoreAdapter(multi, new LoadMoreView(RuntimeEnvironment.getApplication()));
        adapter.setPreLoadNum(2);
        final List<String> calls = new ArrayList<>();
        final boolean[] more = {true};
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            public void onLoadMoreRequested() { calls.add("request"); }
            public boolean hasMoreData() { return more[0]; }
            public boolean noData() { return list.isEmpty(); }
            public void load(int status) { calls.add("load" + status); }
        });

        bind(adapter, 7);
        assertEquals(new ArrayList<String>(), calls);
        bind(adapter, 8);
        bind(adapter, 10); // the footer: the page is already asked for
        assertEquals("[load1, request]", calls.toString());

        list.add("v10");
        adapter.notifyItemRangeInserted(10, 1);
        bind(adapter, 9);
        assertEquals("[load1, request, load1, request]", calls.toString());

        calls.clear();
        more[0] = false;
        bind(adapter, 11);
        list.clear();
        adapter.notifyDataSetChanged();
        bind(adapter, 0);
        assertEquals("[load2, load3]", calls.toString());
    }

    @Test
    public void listenerTakesItsRowsAndLeavesTheRestToTheRegisteredHolder() {
        final List<Object> list = new ArrayList<>();
        list.add("text");
        list.add(42);
        list.add(7);
        MultiAdapter multi = new MultiAdapter();
        multi.register(new TextHolder());
        multi.register(new NumberHolder());
        multi.set(list);
        multi.setOnCreateHolderListener(new OnCreateHolderListener() {
            public int getType(int position) { return list.get(position) instanceof Integer ? 100 + (Integer) list.get(position) % 2 : -99; }
            public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                // Type 100 has no holder of its own, so it goes to the registered one.
                return viewType == 101 ? new RecyclerView.ViewHolder(new View(parent.getContext())) {} : null;
            }
            public boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object data) { return !(holder.itemView instanceof TextView); }
        });
        assertEquals(0, multi.getItemViewType(0));
        assertEquals(100, multi.getItemViewType(1));
        assertEquals(101, multi.getItemViewType(2));
        RecyclerView.ViewHolder text = multi.createViewHolder(parent, 0);
        multi.bindViewHolder(text, 0);
        assertEquals("text", ((TextView) text.itemView).getText().toString());
        RecyclerView.ViewHolder number = multi.createViewHolder(parent, 100);
        multi.bindViewHolder(number, 1);
        assertEquals("#42", ((TextView) number.itemView).getText().toString());
        assertTrue(!(multi.createViewHolder(parent, 101).itemView instanceof TextView));
    }

    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void likeViewTellsDoubleTapFromSingleTap() {
        LikeView likeView = new LikeView(RuntimeEnvironment.getApplication());
        final List<String> calls = new ArrayList<>();
        likeView.setOnGestureListener(new LikeView.OnGestureListener() {
            public void onSingleClick() { calls.add("single"); }
            public void onDoubleClick() { calls.add("double"); }
        });
        long t = SystemClock.uptimeMillis();
        tap(likeView, t);
        tap(likeView, t + 150);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[double]", calls.toString());

        calls.clear();
        tap(likeView, SystemClock.uptimeMillis());
        assertEquals("[]", calls.toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[single]", calls.toString());
    }
}
