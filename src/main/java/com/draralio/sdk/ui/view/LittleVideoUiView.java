package com.draralio.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.ui.configs.LittleVideoConfig;

/**
 * The overlay of a little-video page (LittleVideoViewHolder finds its views by id): the author and
 * follow button, like, comment and share on the right, the author's name, the title and the text
 * ad at the bottom. Like, share and comment show as LittleVideoConfig says.
 */
public class LittleVideoUiView extends FrameLayout {

    private final ImageView heart;
    private final AdFrameLayout adBox;
    private final TextView adText;
    private AdEntity adEntity;

    public LittleVideoUiView(Context context) {
        this(context, null);
    }

    public LittleVideoUiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.yl_layout_little_video_ui, this);
        heart = findViewById(R.id.ic_like);
        adBox = findViewById(R.id.little_ad_box);
        adText = findViewById(R.id.little_ad_text);

        // The config is read only here; a later config change leaves existing views as they are.
        LittleVideoConfig config = LittleVideoConfig.getInstance();
        findViewById(R.id.ll_like).setVisibility(config.isLikeShow() ? VISIBLE : GONE);
        findViewById(R.id.ic_share).setVisibility(config.isShareShow() ? VISIBLE : GONE);
        // Comments show only for a comment type whose value is above 0.
        findViewById(R.id.ll_comment).setVisibility(config.getCommentType().getValue() > 0 ? VISIBLE : GONE);

        adBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the box is hidden no ad is held, so a tap does nothing.
                if (adEntity == null) return;
                AdReportBody body = new AdReportBody();
                body.setAd_id(adEntity.getAdSlotId());
                body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
                body.setAd_type(adEntity.getAdPos());
                body.setPos(adEntity.getPosition());
                body.setBuffer(1);
                body.setReq_id(adEntity.getReqId());
                YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
                Adjump.jumpOld(v.getContext(), v, adEntity, adBox);
            }
        });
    }

    public void setLike(boolean like) {
        heart.setImageResource(like ? R.drawable.yl_ui_ic_video_praised : R.drawable.yl_ui_ic_video_praise);
    }

    /**
     * The text ad of the video (its first material's title); null, or an ad without material,
     * hides it.
     */
    public void setAdEntity(AdEntity adEntity) {
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()) {
            // Cleared as well, so the old ad can no longer be reported or opened.
            this.adEntity = null;
            adBox.setVisibility(GONE);
            return;
        }
        this.adEntity = adEntity;
        adText.setText(adEntity.getMaterials().get(0).getTitle());
        adBox.setVisibility(VISIBLE);
        // The show is reported on every call with material, so setting the same ad again reports
        // it again.
        AdReport.getInstance().reportShowOld(adEntity, adBox);
    }
}
