/*
 * Binds ad entries into full-width rows of a short-video RecyclerView feed. A row either mounts a
 * third-party ad view into a container or shows a direct ad with its own cover image and tap
 * gestures. onCreateViewHolder inflates the layout and wires the cover tap, and onBindViewHolder
 * clears all reused state before choosing a branch by the type of the ad's load object. A
 * direct-ad tap either goes to the like listener, when the first material has a video, or reports
 * AD_CLICK through YLReport and then calls Adjump.jumpOld. InnerViewHolder owns the sliding ad
 * window, latched by hasShow, and passes host resume and pause on to the mounted ad.
 */
package com.draralio.sdk.ui.ad.core.littlevideo;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.core.sdk.AdGDTView;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.view.LittleAdVideoUiView;
import com.draralio.sdk.uibase.ui.adapter.viewholder.ItemViewHolder;
import com.draralio.sdk.uibase.ui.widget.LikeView;
import com.draralio.sdk.uibase.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Every holder this instance creates is a non-static inner object that reads the two listener
 * fields below at tap time, so all its rows share the same listeners.
 */
public class LittleVideoAdViewHolder extends ItemViewHolder<AdEntity, LittleVideoAdViewHolder.InnerViewHolder>{

    /**
     * Receives single and double taps on direct ads whose first material has a video; while it is
     * null, direct-ad single and double taps do nothing at all, because every branch sits inside
     * its null check.
     */
    private OnLikeViewListener onGestureListener;
    /**
     * Called by each row's replay button; it is read when the button is tapped, so setting it
     * after rows exist still takes effect.
     */
    public OnLookListener onClickListener;

    @Override
    public InnerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.yl_item_ad_videoview, parent, false);
        InnerViewHolder holder = new InnerViewHolder(view);
        // Tapping the cover reports a click and jumps through VideoOnClickListener, which reads
        // the holder's current adEntity at tap time.
        holder.cover.setOnClickListener(new VideoOnClickListener(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position, AdEntity adEntity) {
        // The entity is stored before the empty check, so click handlers on a row cleared by the
        // early return see this entity, or null, rather than one left over from a recycled row.
        holder.adEntity = adEntity;
        // Holders are reused, so the cover, look panel, play icon, mounted ad views and overlay
        // state are all cleared before anything is bound.
        holder.cover.setImageDrawable(null);
        holder.lookContainer.setVisibility(View.GONE);
        holder.play.setVisibility(View.INVISIBLE);
        holder.container.removeAllViews();
        holder.littleVideoUiView.reset();
        RecyclerView.LayoutParams containerLayoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        // The width is always set to the screen width on the existing params object, but the
        // height and setLayoutParams only run once the entry has at least one material.
        containerLayoutParams.width = FSScreen.getScreenWidth(holder.itemView.getContext());
        // A null entity or a null or empty material list leaves the row blank, with the ad window
        // reset.
        if(adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().size() == 0){
            holder.hideWindowWithOutAnim();
            return;
        }
        containerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.rootView.setLayoutParams(containerLayoutParams);
        holder.adEntity = adEntity;
        List<AdEntity.Material> list = adEntity.getMaterials();
        // Only the first material is shown. Its subtitle feeds the title views and its title feeds
        // the description views, both here and in the window below.
        AdEntity.Material material = list.get(0);
        holder.lookTitle.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
        holder.lookDes.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
        // Rounded with 5dp corners; the ad icon serves as the placeholder and also replaces an
        // empty thumbnail.
        if (!TextUtils.isEmpty(adEntity.getExtraData().getConf().getThumbnail())){
            ImageLoader.loadRound(holder.lookImage, adEntity.getExtraData().getConf().getThumbnail(), FSScreen.dip2px(holder.lookImage.getContext(), 5), R.drawable.yl_ic_ad_icon);
        }else {
            holder.lookImage.setImageResource(R.drawable.yl_ic_ad_icon);
        }
        //上报曝光
        if(holder.isViewAttach){
            // Exposure is reported on bind only if the holder was already marked attached through
            // setViewAttach.
            AdReport.getInstance().reportShowOld(adEntity, holder.itemView);
        }
        holder.littleVideoUiView.doubleLike.setVisibility(View.VISIBLE);
        holder.littleVideoUiView.lookContainer.setOnClickListener(holder.littleVideoUiView.onClickListener);
        // Decides cover visibility at the end of the method: true hides the cover because a
        // third-party view is shown instead.
        boolean hasAdView = false;
        holder.littleVideoUiView.setAdEntity(adEntity);
        // Overlay clicks are enabled by default; only the NativeUnified branch turns them off.
        holder.littleVideoUiView.setViewClick(true);
        //第三方广告
        if(adEntity.getAdView() != null){
            if(adEntity.getLoad() instanceof TTFeedAd){
                holder.littleVideoUiView.setVisibility(View.VISIBLE);
                holder.littleVideoUiView.doubleLike.setVisibility(View.GONE);
                // The boolean from registerInteraction becomes hasAdView. The call receives the
                // container and the overlay's lookContainer, and the like button stays hidden for
                // this type.
                hasAdView = adEntity.getAdView().registerInteraction(true, adEntity, holder.container, holder.littleVideoUiView.lookContainer);
            }else if(adEntity.getLoad() != null && adEntity.getLoad().getClass().getSimpleName().contains("NativeUnified")){
                List<View> clickViews = new ArrayList<>();
                clickViews.add(holder.littleVideoUiView.lookContainer);
                AdGDTView.showNativeGDT(holder.itemView.getContext(), adEntity, holder.container, clickViews);
                holder.littleVideoUiView.setVisibility(View.VISIBLE);
                hasAdView = true;
                holder.littleVideoUiView.setViewClick(false);
                holder.littleVideoUiView.doubleLike.setVisibility(View.GONE);
            }else{
                holder.littleVideoUiView.setVisibility(View.GONE);
                // Any other third-party ad hides the overlay completely and passes the container
                // in both view arguments.
                hasAdView = adEntity.getAdView().registerInteraction(true, adEntity, holder.container, holder.container);
            }
        }else {
            // A direct ad has no third-party view, so AD_SHOW is reported here with source
            // ALLI_DIRECT and buffer 1. This runs on every bind regardless of isViewAttach, before
            // the gesture listener is installed.
            AdReportBody body = new AdReportBody();
            body.setAd_id(adEntity.getAdSlotId());
            body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
            body.setAd_type(adEntity.getAdPos());
            body.setPos(adEntity.getPosition());
            body.setBuffer(1);
            body.setReq_id(adEntity.getReqId());
            YLReport.instance().report(YLReport.EVENT.AD_SHOW, body);
            holder.littleVideoUiView.setVisibility(View.VISIBLE);
            setLittleVideoData(holder, adEntity);
        }
        // Runs after every branch so a recycled row never starts with the window slid in or the
        // overlay shifted.
        holder.hideWindowWithOutAnim();
        holder.cover.setVisibility(hasAdView ? View.GONE : View.VISIBLE);
        // The cover image loads even when the cover is hidden, with black as the default.
        ImageLoader.loadWithDefault(holder.cover, material.getImg(), android.R.color.black);
        // The window avatar uses 8dp corners and falls back to the ad icon.
        ImageLoader.loadRound(holder.windowImg, adEntity.getExtraData().getConf().getCp_head(), FSScreen.dip2px(holder.itemView.getContext(), 8), R.drawable.yl_ic_ad_icon);
        holder.windowClick.setText(AdUtils.getButtonText(adEntity));
        holder.windowTitle.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
        holder.windowDesc.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
    }

    /**
     * The callbacks read holder.adEntity when they fire, not the adEntity argument, so a later
     * rebind of the same holder is picked up without installing a new listener.
     */
    private void setLittleVideoData(InnerViewHolder holder,  AdEntity adEntity) {
        holder.littleVideoUiView.setDoubleLikeListener(new LikeView.OnGestureListener() {
            @Override
            public void onSingleClick() {
                // When the first material has a video, the tap goes to the listener with the
                // current adapter position, which can be RecyclerView.NO_POSITION (-1) after
                // removal. Otherwise a click is reported and the ad opens directly.
                if(onGestureListener != null && holder.adEntity != null && holder.adEntity.getMaterials() != null && holder.adEntity.getMaterials().get(0) != null){
                    if(!TextUtils.isEmpty(holder.adEntity.getMaterials().get(0).getVideo())){
                        onGestureListener.onSingleClick(holder, holder.getAdapterPosition());
                    }else{
                        AdReportBody body = new AdReportBody();
                        body.setAd_id(holder.adEntity.getAdSlotId());
                        body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
                        body.setAd_type(holder.adEntity.getAdPos());
                        body.setPos(holder.adEntity.getPosition());
                        body.setBuffer(1);
                        body.setReq_id(holder.adEntity.getReqId());
                        YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                        Adjump.jumpOld(holder.littleVideoUiView.getContext(), holder.littleVideoUiView, holder.adEntity, holder.itemView);
                    }
                }
            }

            @Override
            public void onDoubleClick() {
                // The like state is set before any check, so a double tap marks the like even when
                // no listener is set or the entity is gone.
                holder.littleVideoUiView.setLike(true);
                if(onGestureListener != null && holder.adEntity != null && holder.adEntity.getMaterials() != null && holder.adEntity.getMaterials().get(0) != null){
                    if(!TextUtils.isEmpty(holder.adEntity.getMaterials().get(0).getVideo())){
                        onGestureListener.onDoubleClick(holder,holder.getAdapterPosition());
                    }else{
                        AdReportBody body = new AdReportBody();
                        body.setAd_id(holder.adEntity.getAdSlotId());
                        body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
                        body.setAd_type(holder.adEntity.getAdPos());
                        body.setPos(holder.adEntity.getPosition());
                        body.setBuffer(1);
                        body.setReq_id(holder.adEntity.getReqId());
                        YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                        Adjump.jumpOld(holder.littleVideoUiView.getContext(), holder.littleVideoUiView, holder.adEntity, holder.itemView);
                    }
                }
            }
        });
    }

    /**
     * Shared by the cover, the ad window and the look button; it holds the row, not an entity, so
     * it always acts on whatever the row is bound to now.
     */
    class VideoOnClickListener implements View.OnClickListener{

        InnerViewHolder holder;

        VideoOnClickListener(InnerViewHolder holder){
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            jumpAd(v);
        }

        private void jumpAd(View view) {
            AdEntity adEntity = holder.adEntity;
            // A null entity, such as a tap during a blank row, reports and opens nothing.
            if(adEntity == null) return;
            AdReportBody body = new AdReportBody();
            body.setAd_id(adEntity.getAdSlotId());
            body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
            body.setAd_type(adEntity.getAdPos());
            body.setPos(adEntity.getPosition());
            body.setBuffer(1);
            body.setReq_id(adEntity.getReqId());
            // The click is reported before the jump starts, and it is tagged with ALLI_DIRECT as
            // its source.
            YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);

            // Passes the tapped view and the row's item view, so the jump knows both the exact
            // target and the whole row.
            Adjump.jumpOld(view.getContext(), view, adEntity, holder.itemView);
        }
    }

    public void setOnLikeViewListener(OnLikeViewListener onGestureListener) {
        this.onGestureListener = onGestureListener;
    }

    public void setOnLookListener(OnLookListener onLookListener){
        this.onClickListener = onLookListener;
    }

    /**
     * Non-static, so its click handlers reach the outer onClickListener and the shared
     * VideoOnClickListener type.
     */
    public class InnerViewHolder extends RecyclerView.ViewHolder implements IAdRecycleViewHolder{
        private ImageView        cover;
        private View  rootView;
        private ViewGroup container;
        public FrameLayout layoutPlayer;
        public View viewStub;
        public ViewGroup viewStill;
        public LittleAdVideoUiView littleVideoUiView;
        public View lookContainer;
        private View lookBt;
        private View rePlay;
        private View cancel;


        public TextView lookTitle;
        public TextView lookDes;
        public ImageView lookImage;

        public ViewGroup adWindow;
        public ImageView windowImg;
        public TextView windowTitle;
        public TextView windowDesc;
        public ImageView windowCancel;
        public ViewGroup windowClickContainer;
        public TextView windowClick;

        public ImageView play;

        public AdEntity adEntity;
        public boolean isViewAttach = false;


        public InnerViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            rootView = itemView.findViewById(R.id.layout_root);
            container = itemView.findViewById(R.id.container);
            layoutPlayer = itemView.findViewById(R.id.layout_player);
            viewStub = itemView.findViewById(R.id.layout_player_stub);
            viewStill = (ViewGroup) itemView.findViewById(R.id.layout_content);
            littleVideoUiView = (LittleAdVideoUiView) itemView.findViewById(R.id.lv_ui);
            // The bottom padding comes from the config value in dp, converted once at
            // construction, so later config changes do not reach existing holders.
            littleVideoUiView.setPadding(0, 0, 0, FSScreen.dip2px(itemView.getContext(), LittleVideoConfig.getInstance().getDpTitleBottom()));

            lookContainer = itemView.findViewById(R.id.look_full_container);
            lookBt = itemView.findViewById(R.id.look);
            rePlay = itemView.findViewById(R.id.replay);
            cancel = itemView.findViewById(R.id.ad_cancel);

            lookTitle = itemView.findViewById(R.id.look_title);
            lookDes = itemView.findViewById(R.id.look_desc);
            lookImage = itemView.findViewById(R.id.look_icon);

            adWindow = itemView.findViewById(R.id.ad_window_view);
            windowImg = itemView.findViewById(R.id.ad_window_img);
            windowTitle = itemView.findViewById(R.id.ad_window_name);
            windowDesc = itemView.findViewById(R.id.ad_window_des);
            windowCancel = itemView.findViewById(R.id.ad_window_cancel);
            windowClickContainer = itemView.findViewById(R.id.ad_window_click_container);
            windowClick = itemView.findViewById(R.id.ad_window_click);

            // Dismisses the window with the slide-out animation.
            windowCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideWindow();
                }
            });
            adWindow.setOnClickListener(new VideoOnClickListener(this));
            // Hides the look panel and play icon first, then hands the tap, this holder and its
            // adapter position to OnLookListener if one is set.
            rePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lookContainer.setVisibility(View.GONE);
                    play.setVisibility(View.GONE);
                    if(onClickListener != null){
                        onClickListener.onClick(v, InnerViewHolder.this, getAdapterPosition());
                    }
                }
            });
            lookBt.setOnClickListener(new VideoOnClickListener(this));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lookContainer.setVisibility(View.GONE);
                }
            });
            // play is looked up last; the replay handler only uses it when tapped, which is after
            // this assignment.
            play = itemView.findViewById(R.id.ic_play);
        }

        public void beginAnim(){
            littleVideoUiView.beginAn();
        }

        public void showLookUI() {
            lookContainer.setVisibility(View.VISIBLE);
        }

        public void hideLookUI(){
            lookContainer.setVisibility(View.GONE);
        }

        /**
         * Only ever shows viewStill; nothing in this class hides it again.
         */
        public void showCover() {
            viewStill.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean isViewAttach() {
            return isViewAttach;
        }

        @Override
        public void setViewAttach(boolean viewAttach) {
            isViewAttach = viewAttach;
        }

        public void onResume() {
            // There is nothing to resume without an entity or a loaded ad object.
            if(adEntity == null || adEntity.getLoad() == null){
                return;
            }
            if(adEntity.getLoad().getClass().getSimpleName().contains("NativeUnified")){
                List<View> clickViews = new ArrayList<>();
                clickViews.add(littleVideoUiView.lookContainer);
                // Rebuilds with the same single click view that onBindViewHolder used.
                AdGDTView.resumeNativeGDT(itemView.getContext(), adEntity, container, clickViews);
            }else if(adEntity.getAdSource() != null && adEntity.getAdSource().getAlli() == AdConstants.ALLI_KS){
                // For ALLI_KS sources whose load object is itself a View, resuming just makes it
                // visible again; onPause hides it.
                if(adEntity.getLoad() instanceof View){
                    ((View) adEntity.getLoad()).setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Mirrors onResume: NativeUnified loads are paused through AdGDTView, and ALLI_KS view
         * loads are set to GONE.
         */
        public void onPause() {
            if(adEntity == null || adEntity.getLoad() == null){
                return;
            }
            if(adEntity.getLoad().getClass().getSimpleName().contains("NativeUnified")){
                AdGDTView.pauseNativeGDT(adEntity);
            }else if(adEntity.getAdSource() != null && adEntity.getAdSource().getAlli() == AdConstants.ALLI_KS){
                if(adEntity.getLoad() instanceof View){
                    ((View) adEntity.getLoad()).setVisibility(View.GONE);
                }
            }
        }

        /**
         * Latches showWindow to one run per bind. Only hideWindowWithOutAnim clears it, so after
         * hideWindow the window does not come back until the row is rebound.
         */
        private boolean hasShow = false;

        public void showWindow() {
            if(hasShow){
                return;
            }
            hasShow = true;
            // The latch is set before this check, so a window that is already visible also uses up
            // the one allowed show.
            if(adWindow.getVisibility() == View.VISIBLE) return;
            adWindow.setVisibility(View.VISIBLE);
            // The overlay slides left by its own width plus 20sp. For example, a 300px container
            // at 3px per sp ends at -360px, while the window slides in from -300sp to 0, both over
            // 500ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(littleVideoUiView.animationContainer, "translationX", 0, -littleVideoUiView.animationContainer.getWidth() - FSScreen.sp2px(itemView.getContext(), 20));
            animator.setDuration(500);
            animator.start();

            ObjectAnimator windowAnimator = ObjectAnimator.ofFloat(adWindow, "translationX", -FSScreen.sp2px(itemView.getContext(), 300), 0);
            windowAnimator.setDuration(500);
            windowAnimator.start();
        }

        public void hideWindow() {
            // Any shifted overlay slides back to 0 first, even when the window is already hidden.
            if(littleVideoUiView.animationContainer.getTranslationX() != 0){
                ObjectAnimator animator = ObjectAnimator.ofFloat(littleVideoUiView.animationContainer, "translationX", littleVideoUiView.animationContainer.getTranslationX(), 0);
                animator.setDuration(500);
                animator.start();
            }
            if(adWindow.getVisibility() != View.VISIBLE) return;
            // The window slides off by its width plus 20dp over 600ms, but its visibility stays
            // VISIBLE; it is only moved out of view.
            ObjectAnimator animator = ObjectAnimator.ofFloat(adWindow, "translationX", adWindow.getTranslationX(), -adWindow.getWidth() - FSScreen.dip2px(adWindow.getContext(), 20));
            animator.setDuration(600);
            animator.start();
        }

        /**
         * An instant reset with no animation, used on every bind so recycled rows start with the
         * window gone and both translations at 0.
         */
        public void hideWindowWithOutAnim() {
            hasShow = false;
            adWindow.setVisibility(View.GONE);
            adWindow.setTranslationX(0);
            littleVideoUiView.animationContainer.setTranslationX(0);
        }
    }

    /**
     * The single tap gets a plain RecyclerView.ViewHolder and the double tap gets InnerViewHolder;
     * both get the holder's adapter position at tap time.
     */
    public interface OnLikeViewListener {

        void onSingleClick(RecyclerView.ViewHolder holder, int pos);

        void onDoubleClick(LittleVideoAdViewHolder.InnerViewHolder holder, int pos);
    }

    /**
     * Gets the replay button, this row's holder and its adapter position.
     */
    public interface OnLookListener{
        void onClick(View view, InnerViewHolder holder, int pos);
    }
}
