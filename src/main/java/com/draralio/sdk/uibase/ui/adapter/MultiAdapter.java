/*
 * Rows are handled by holders registered in order, and each holder's data class is read once by
 * reflection. A row's view type is the index of the first holder whose class matches its item. An
 * optional OnCreateHolderListener can claim a row with a type of its own. mFallback maps that type
 * to the matching holder, so creating or binding falls back to the holder when the listener
 * returns null or false. getItemViewType fills mFallback, so it has to run for a row before
 * onCreateViewHolder can fall back for that row's type. Click handlers are added when holders are
 * created, and attach and detach events reach holders that implement OnViewAttachListener and then
 * the window listener.
 */
package com.draralio.sdk.uibase.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ViewHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of mixed data. Each row goes first to the OnCreateHolderListener, if one is set, and
 * otherwise to the first registered ItemViewHolder whose data type the item is; the view type of
 * such a row is the holder's index in the order of register.
 */
public class MultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Rows that no registered holder takes get an empty view. */
    private static final int TYPE_UNKNOWN = -1;
    /** The listener's answer for rows it does not take. */
    private static final int TYPE_NONE = -99;

    private final List<ItemViewHolder> mHolders = new ArrayList<>();
    /**
     * This list matches mHolders index for index: entry i is the data class of holder i.
     */
    private final List<Class<?>> mDataClasses = new ArrayList<>();
    /** For the listener's view types: the registered holder that takes the row when it makes none. */
    private final SparseIntArray mFallback = new SparseIntArray();
    private List mList;
    private OnCreateHolderListener mOnCreateHolderListener;
    private OnItemClickListener mOnItemClickListener;
    private OnViewWindowListener mViewWindowListener;

    public void register(ItemViewHolder holder) {
        mHolders.add(holder);
        mDataClasses.add(dataClass(holder.getClass()));
    }

    /**
     * The list is kept, not copied: changes to it show after the next notify call.
     */
    public void set(List list) {
        mList = list;
    }

    public void setOnCreateHolderListener(OnCreateHolderListener listener) {
        mOnCreateHolderListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setViewWindowListener(OnViewWindowListener listener) {
        mViewWindowListener = listener;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The holder index is found even for rows the listener claims, because it is needed for
        // the fallback entry. An item of no registered class, or a null item, gives -1.
        int index = holderIndex(mList.get(position));
        if (mOnCreateHolderListener != null) {
            int type = mOnCreateHolderListener.getType(position);
            if (type != TYPE_NONE) {
                // A listener type keeps the holder index of the latest row that returned it.
                mFallback.put(type, index);
                return type;
            }
        }
        // With holders for String and then Integer registered, an Integer row gets view type 1 and
        // a Long row gets -1.
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (mOnCreateHolderListener != null) {
            holder = mOnCreateHolderListener.onCreateHolder(parent, viewType);
        }
        if (holder == null) {
            // Types with no holder, -1 among them, get an empty View that is never bound.
            int index = registeredIndex(viewType);
            if (index == TYPE_UNKNOWN) {
                holder = new ViewHolder(new View(parent.getContext()));
            } else {
                holder = mHolders.get(index).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
            }
        }
        // A click listener the holder set on its row itself is kept.
        if (mOnItemClickListener != null && !holder.itemView.hasOnClickListeners()) {
            // The position is read when the tap happens, so a row that moved reports where it is
            // now. A row that is not laid out at that moment reports RecyclerView.NO_POSITION.
            final RecyclerView.ViewHolder clicked = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read again at tap time, so after
                    // setOnItemClickListener(null) the rows created earlier stop reporting taps.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, clicked, clicked.getAdapterPosition());
                    }
                }
            });
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = mList.get(position);
        // When the listener returns true, it has bound the row itself and no registered holder is
        // called.
        if (mOnCreateHolderListener != null && mOnCreateHolderListener.onBindHolder(position, holder, data)) {
            return;
        }
        // The holder is chosen by the holder's view type, not by the data, and listener types are
        // resolved through mFallback.
        int index = registeredIndex(holder.getItemViewType());
        if (index != TYPE_UNKNOWN) {
            // The data is passed without a check to the holder's T; registration by data class is
            // what makes it match.
            mHolders.get(index).onBindViewHolder(holder, position, data);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The holder itself is told before the window listener.
        if (holder instanceof OnViewAttachListener) {
            ((OnViewAttachListener) holder).onViewAttachedToWindow();
        }
        if (mViewWindowListener != null) {
            mViewWindowListener.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof OnViewAttachListener) {
            ((OnViewAttachListener) holder).onViewDetachedFromWindow();
        }
        if (mViewWindowListener != null) {
            mViewWindowListener.onViewDetachedFromWindow(holder);
        }
    }

    private int registeredIndex(int viewType) {
        // Types from 0 up to the holder count minus 1 are used directly as holder indices, so a
        // listener type in that range is read as one of them.
        if (viewType >= 0 && viewType < mHolders.size()) {
            return viewType;
        }
        // Any other type is looked up in mFallback, and an unknown type gives -1.
        return mFallback.get(viewType, TYPE_UNKNOWN);
    }

    private int holderIndex(Object data) {
        for (int i = 0; i < mDataClasses.size(); i++) {
            // The first match wins: if a holder for Object is registered first, it takes every
            // non-null row.
            if (mDataClasses.get(i).isInstance(data)) {
                return i;
            }
        }
        return TYPE_UNKNOWN;
    }

    /**
     * The first type argument given to ItemViewHolder on the way up from the holder's class.
     */
    private static Class<?> dataClass(Class<?> cls) {
        // Walks up from the holder's class to the first class that directly extends
        // ItemViewHolder.
        for (Class<?> c = cls; c != null && c != ItemViewHolder.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ItemViewHolder.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) {
                    // For ItemViewHolder<List<String>, VH>, the data class is the raw List.
                    arg = ((ParameterizedType) arg).getRawType();
                }
                // A type variable, as in a generic base class, is not a Class. The walk then goes
                // on, reaches ItemViewHolder and ends with Object.
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        // Object matches every non-null item.
        return Object.class;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position);
    }

    public interface OnViewWindowListener {
        void onViewAttachedToWindow(RecyclerView.ViewHolder holder);

        void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);
    }
}
