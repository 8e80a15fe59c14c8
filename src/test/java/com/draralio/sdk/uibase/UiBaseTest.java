/*
 * Checks how MultiAdapter splits rows between an OnCreateHolderListener and the ItemViewHolders
 * registered on it. The listener's getType answers -99 for the string row and 100 or 101 for
 * integer rows, depending on parity. The assertions show that -99 yields type 0 and that a null
 * from onCreateHolder leaves both creation and binding to the registered holder. TextHolder and
 * NumberHolder each create a bare TextView, so the text each one binds can be read back.
 */
package com.draralio.sdk.uibase;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draralio.sdk.uibase.ui.adapter.MultiAdapter;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The list rule the feeds rest on: which holder takes a row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiBaseTest {

    /**
     * Detached layout that only serves as the parent for createViewHolder, giving the holders a
     * context.
     */
    private final ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());

    /**
     * Binds a String row by putting the string into its TextView unchanged.
     */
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

    /**
     * Prefixes the number with #, so 42 shows as "#42" and the assertion can tell that this holder
     * did the binding.
     */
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
            // Parity picks the type: 42 % 2 is 0, giving 100, and 7 % 2 is 1, giving 101; the
            // string row gets -99.
            public int getType(int position) { return list.get(position) instanceof Integer ? 100 + (Integer) list.get(position) % 2 : -99; }
            public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                // Type 100 has no holder of its own, so it goes to the registered one.
                return viewType == 101 ? new RecyclerView.ViewHolder(new View(parent.getContext())) {} : null;
            }
            // Returns false for TextView holders, so those rows are bound by the registered
            // holders, as the "text" and "#42" checks show.
            public boolean onBindHolder(int position, RecyclerView.ViewHolder holder, Object data) { return !(holder.itemView instanceof TextView); }
        });
        // The listener's -99 ends as type 0 for the string row, while the listener's 100 and 101
        // come through unchanged.
        assertEquals(0, multi.getItemViewType(0));
        assertEquals(100, multi.getItemViewType(1));
        assertEquals(101, multi.getItemViewType(2));
        // Type 0 is created and bound by TextHolder.
        RecyclerView.ViewHolder text = multi.createViewHolder(parent, 0);
        multi.bindViewHolder(text, 0);
        assertEquals("text", ((TextView) text.itemView).getText().toString());
        // Type 100 gets null from the listener, so NumberHolder creates the row and binds 42 as
        // "#42".
        RecyclerView.ViewHolder number = multi.createViewHolder(parent, 100);
        multi.bindViewHolder(number, 1);
        assertEquals("#42", ((TextView) number.itemView).getText().toString());
        // Type 101 gets the listener's plain View, not a TextView from either registered holder.
        assertTrue(!(multi.createViewHolder(parent, 101).itemView instanceof TextView));
    }
}
