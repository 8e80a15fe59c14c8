/*
 * A list row for a content provider, showing avatar, name, description and a follow-toggle icon. A
 * click on the toggle is forwarded to an OnItemViewClickListener with the holder's adapter
 * position. The listener is attached through the chainable setOnClickListener. bindData fills
 * every view, and updateFollow can swap the icon on its own once the follow state changes.
 */
package com.draralio.sdk.ui.cp;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.ui.listener.OnTimeClickListener;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.uibase.util.ImageLoader;

public class FollowViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatar;
    private TextView nickname;
    private TextView desc;
    private ImageView follow; //关注 取消关注

    private OnItemViewClickListener clickListener;

    public FollowViewHolder(View itemView) {
        super(itemView);

        avatar = itemView.findViewById(R.id.image_avatar);
        nickname= itemView.findViewById(R.id.tv_nickName);
        desc = itemView.findViewById(R.id.tv_desc);
        follow = itemView.findViewById(R.id.iv_follow);

        follow.setOnClickListener(new OnTimeClickListener() {
            @Override
            public void onTimeClick(View v) {
                // With no listener the click is ignored. The position can be
                // RecyclerView.NO_POSITION (-1) when the holder has no adapter position.
                if(clickListener != null){
                    clickListener.onClick(v,getAdapterPosition());
                }
            }
        });
    }

    public static FollowViewHolder createViewHolder(ViewGroup parent){
        View view = View.inflate(parent.getContext(), R.layout.yl_follow_viewholder,null);
        return new FollowViewHolder(view);
    }

    public FollowViewHolder setOnClickListener(OnItemViewClickListener listener){
        this.clickListener = listener;
        return this;
    }

    public void bindData(Provider provider){
        ImageLoader.loadCpRound(avatar,provider.getAvatar());
        nickname.setText(provider.getName());
        // Null or empty text falls back to a fixed placeholder line.
        if(TextUtils.isEmpty(provider.getAword())){
            desc.setText("这个人很懒，什么都没有留下～");
        }else {
            desc.setText(provider.getAword());
        }
        updateFollow(provider.isFollowd());
    }

    /**
     * A followed provider shows the unfollow icon, and an unfollowed one shows the follow icon.
     */
    public void updateFollow(boolean hasFollow){
        if(hasFollow){
            follow.setImageResource(R.drawable.yl_icon_unfollow);
        }else {
            follow.setImageResource(R.drawable.yl_icon_follow);
        }
    }

    /**
     * 条目 点击监听
     */
    public interface OnItemViewClickListener{
        void onClick(View view, int pos);
    }
}
