/*
 * Binds Provider items into follow-list head rows that show the provider's name and round avatar
 * and open its detail page on click. onBindViewHolder stores the bound Provider as an item-view
 * tag under R.id.yl_cp. The click listener, created once per holder, reads that tag back, so a
 * recycled holder opens whichever provider it last showed.
 */
package com.draralio.sdk.ui.follow;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.util.ImageLoader;

public class CpFollowViewHolder extends ItemViewHolder<Provider, CpFollowViewHolder.InnerViewHolder> {
    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutType) {
        View view = inflater.inflate(R.layout.yl_follow_head_holder, parent, false);
        final InnerViewHolder holder = new InnerViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Provider set in onBindViewHolder, not one captured when the
                // listener was created.
                Provider cp = (Provider) holder.itemView.getTag(R.id.yl_cp);
                // The second argument is the provider type modulo 2, so type 3 passes 1 and type 4
                // passes 0.
                CpDetailActivity.start(v.getContext(), cp, cp.getType() % 2);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, Provider provider) {
        holder.nickname.setText(provider.getName());
        ImageLoader.loadCpRound(holder.avatar, provider.getAvatar());
        // The tag must be refreshed on every bind, or a reused row would open the provider it
        // showed before.
        holder.itemView.setTag(R.id.yl_cp, provider);
    }

    public class InnerViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nickname;
        public InnerViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.image_avatar);
            nickname = (TextView) itemView.findViewById(R.id.nick_name);
        }
    }

}
