/*
 * Base holder for feed ad rows that reports an exposure only while its view is attached to the
 * window. Attaching sets the flag and calls reportShow; detaching clears it, so reportShow called
 * at any other time does nothing unless the row is attached.
 */
package com.draralio.sdk.ui.ad.core.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draralio.sdk.common.download.Download;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.uibase.ui.adapter.OnViewAttachListener;

public abstract class AdViewHolder extends RecyclerView.ViewHolder implements OnViewAttachListener {

    public AdEntity adEntity;
    protected ImgLoadCallBack imgLoadCallBack;
    public boolean needScale = true;
    public boolean needPlayIcon = true;
    public boolean isBanner = false;

    private boolean isViewAttached = false;

    public AdViewHolder(View itemView) {
        super(itemView);
    }

    public void setImgLoadCallBack(ImgLoadCallBack imgLoadCallBack) {
        this.imgLoadCallBack = imgLoadCallBack;
    }

    public abstract void bindData(AdEntity adEntity);

    public void updateProgress(Download download) {}

    public void updateState() {}

    public abstract void onBindViewHolder(int position, Object data);

    @Override
    public void onViewAttachedToWindow() {
        isViewAttached = true; //用于判断广告是否曝光

        reportShow();
    }

    @Override
    public void onViewDetachedFromWindow() {
        isViewAttached = false;
    }

    @Override
    public boolean isViewAttach() {
        return isViewAttached;
    }


    public void reportShow() {
        if(!isViewAttached) return;

        // Only entities with at least one material are reported, and both the report height and
        // the request height are set from getReqHeight first.
        if (adEntity != null && adEntity.getMaterials() != null && !adEntity.getMaterials().isEmpty()) {
            adEntity.getAdReportParams().height = adEntity.getAdReportParams().reqHeight = getReqHeight();
            AdReport.getInstance().reportShowOld(adEntity, itemView);
        }

    }

    //请求高度
    public int getReqHeight() {

        // A 16:9 area across the screen width plus 50 dp. Example: a 1080 px width at density 3
        // gives 9720 / 16 = 607 plus 150 = 757 px.
        return FSScreen.getScreenWidth(itemView.getContext()) * 9 / 16 + FSScreen.dip2px(itemView.getContext(), 50);
    }

    public interface ImgLoadCallBack{
        void ready(int width, int height);
    }

}
