/*
 * Binds the first material of an AdEntity to the name, title and button texts, switches the heart
 * image, and fades the button in. The shared adEntity and viewClick fields are set by setAdEntity
 * and setViewClick, read by onClickListener, and cleared by reset when the page is reused. On a
 * tap, the listener first sends an AD_CLICK report through YLReport and then calls Adjump.jumpOld.
 * onClickListener is a public field, and it is not attached to any view here.
 */
package com.draralio.sdk.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.report.AdReportBody;
import com.draralio.sdk.report.YLReport;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.AdUtils;
import com.draralio.sdk.ui.ad.Adjump;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.uibase.ui.widget.LikeView;

/**
 * The overlay of a little-video ad page: the tap area (doubleLike), the like mark, and the ad's
 * name, title and button (lookContainer) in animationContainer. A tap on the button reports
 * AD_CLICK and opens the ad, unless setViewClick(false) left taps to a third-party view.
 */
public class LittleAdVideoUiView extends AdFrameLayout {
    public LikeView doubleLike;
    public View lookContainer;
    public View animationContainer;
    private ImageView heart;
    private TextView name;
    private TextView title;
    private TextView lookText;
    private AdEntity adEntity;
    /**
     * It starts true, and reset sets it back to true; while it is false, onClickListener ignores
     * every tap.
     */
    private boolean viewClick = true;

    public final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Until setAdEntity has stored a non-null entity, or after reset, a tap does nothing.
            if (!viewClick || adEntity == null) return;
            AdReportBody body = new AdReportBody();
            body.setAd_id(adEntity.getAdSlotId());
            body.setAd_source(String.valueOf(AdConstants.ALLI_DIRECT));
            body.setAd_type(adEntity.getAdPos());
            body.setPos(adEntity.getPosition());
            // The source is always ALLI_DIRECT and the buffer is always 1; the other fields come
            // from the bound entity.
            body.setBuffer(1);
            body.setReq_id(adEntity.getReqId());
            YLReport.instance().report(YLReport.EVENT.AD_CLICK, body);
            // The report is sent before the jump, and this whole layout is passed as the ad view.
            Adjump.jumpOld(v.getContext(), v, adEntity, LittleAdVideoUiView.this);
        }
    };

    public LittleAdVideoUiView(Context context) {
        this(context, null);
    }

    public LittleAdVideoUiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated into this view before any of the findViewById lookups below
        // can find their views.
        inflate(context, R.layout.yl_layout_little_ad_ui, this);
        doubleLike = findViewById(R.id.double_like);
        lookContainer = findViewById(R.id.look_container);
        animationContainer = findViewById(R.id.animation_container);
        heart = findViewById(R.id.heart);
        name = findViewById(R.id.ad_name);
        title = findViewById(R.id.ad_title);
        lookText = findViewById(R.id.look_text);
    }

    public void setAdEntity(AdEntity adEntity) {
        this.adEntity = adEntity;
        // The entity is stored before this check, so a null entity or one with no materials still
        // reaches the click listener. In that case the texts keep whatever values they had before.
        if (adEntity == null || adEntity.getMaterials() == null || adEntity.getMaterials().isEmpty()) return;
        AdEntity.Material material = adEntity.getMaterials().get(0);
        // A null or empty subtitle shows as empty text; the title is handled the same way.
        name.setText(TextUtils.isEmpty(material.getSubTitle()) ? "" : material.getSubTitle());
        title.setText(TextUtils.isEmpty(material.getTitle()) ? "" : material.getTitle());
        lookText.setText(AdUtils.getButtonText(adEntity));
    }

    public void setViewClick(boolean viewClick) {
        this.viewClick = viewClick;
    }

    public void setDoubleLikeListener(LikeView.OnGestureListener listener) {
        doubleLike.setOnGestureListener(listener);
    }

    public void setLike(boolean like) {
        heart.setImageResource(like ? R.drawable.yl_ui_ic_video_praised : R.drawable.yl_ui_ic_video_praise);
    }

    /**
     * The button fades in once the ad starts playing.
     */
    public void beginAn() {
        // Cancelling first stops a fade still running from an earlier call. After this call the
        // button is invisible for 1000 ms and is fully shown 1500 ms later.
        lookContainer.animate().cancel();
        lookContainer.setAlpha(0f);
        lookContainer.animate().alpha(1f).setStartDelay(1000).setDuration(500).start();
    }

    /**
     * Back to the unbound state, for a recycled page.
     */
    public void reset() {
        adEntity = null;
        viewClick = true;
        lookContainer.animate().cancel();
        // The alpha is set back to 1 so that a fade cancelled halfway does not leave the button
        // hidden or half shown.
        lookContainer.setAlpha(1f);
        name.setText("");
        title.setText("");
        lookText.setText("");
        setLike(false);
    }
}
