/*
 * Maps ad entities in a RecyclerView list to feed holder layouts by their source style, and binds
 * them. getType turns an AdEntity's style string into a view type, onCreateHolder turns that view
 * type back into the matching holder, and onBindHolder passes row data to any AdViewHolder.
 * Subclasses supply the list and may supply a default holder and the play-icon setting.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.uibase.ui.adapter.viewholder.OnCreateHolderListener;

import java.util.List;

public abstract class AdOnCreateViewHolderListener implements OnCreateHolderListener {

    @Override
    public final RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // Types 101 to 106 come from the styles "1", "2", "4", "5" and "6". Type 107 uses the
        // subclass default holder, which is null unless createDefaultHolder is overridden. Any
        // other type, such as -99, yields null.
        if (viewType == 101) {
            holder = FeedLeftImageHolder.createViewHolder(parent);
        } else if (viewType == 102) {
            holder = FeedRightImageHolder.createViewHolder(parent);
        } else if(viewType == 104){
            holder = FeedBigImageHolder.createViewHolder(parent);
        } else if(viewType == 105) {
            holder = FeedBottomImageHolder.createViewHolder(parent);
        } else if (viewType == 106) {
            holder = FeedBottomVideoHolder.createViewHolder(parent);
        } else if(viewType == 107) {
            holder = createDefaultHolder(parent);
            // Only default holders have scaling turned off.
            if(holder instanceof AdViewHolder) ((AdViewHolder)holder).needScale = false;
        }

        if(holder instanceof AdViewHolder) {
            ((AdViewHolder)holder).needPlayIcon = this.needPlayIcon();
        }

        return holder;
    }

    public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent){return null;}

    @Override
    public boolean onBindHolder(int pos, RecyclerView.ViewHolder holder, Object data) {
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder)holder).onBindViewHolder(pos, data);
            // Returning true tells the caller the row was bound here; false leaves non-ad rows to
            // it.
            return true;
        }

        return false;
    }

    /**
     * 根据广告样式决定使用哪个模版
     */
    @Override
    public int getType(int position) {
        Object data = getList().get(position);
        if (data instanceof AdEntity) {

            AdEntity entity = (AdEntity) data;

            if (entity.getAdSource() != null && entity.getAdSource().getStyle() != null) {

                String style = entity.getAdSource().getStyle();
                // Example: style "3", or any unlisted style, falls through to 107, the default
                // holder.
                if ("1".equals(style)) {
                    return 101;
                } else if ("2".equals(style)) {
                    return 102;
                } else if("4".equals(style)) {
                    return 104;
                } else if ("5".equals(style)) {
                    return 105;
                } else if ("6".equals(style)){
                    return 106;
                }
            }

            return 107;
        }
        // Non-ad rows get -99, which onCreateHolder does not map to a holder.
        return -99;
    }

    public boolean needPlayIcon() {return true;}

    public abstract List getList();

}
