/*
 * Drives the MAGIC_CARD goods card, which starts as a text strip and can slide into a picture
 * card. createAdapter binds a MagicAdapter to the attached AdFrameLayout. On render, that adapter
 * inflates the card, fills one of three image layouts by ad style, and either shows the picture at
 * once or schedules the slide after goods_duration seconds. The state field, shared by engine and
 * adapter, records the stage, and the close buttons slide back to text and report onClose.
 */
package com.draralio.sdk.ui.ad.ylad.engine;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.Job;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.common.util.FSScreen;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.constant.AdConstants;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.ylad.YLAdListener;
import com.draralio.sdk.ui.ad.ylad.view.AdFrameLayout;
import com.draralio.sdk.uibase.util.ImageLoader;

public class MagicEngine extends YLAdEngine<AdFrameLayout> {

    /**
     * Stage 0 means the text strip is showing and may still slide. Stage 1 means the text-to-image
     * slide has run. Stage 2 means the image was shown at once or slid back to text.
     */
    private int state = 0; //0正在播放 1文移图 2图移字

    public MagicEngine(String goodsId) {
        super(AdConstants.AdName.MAGIC_CARD);
        // This runs after the super constructor, so it sees whatever adEntities that left; with a
        // null or empty list the id is dropped.
        if  (adEntities != null && !adEntities.isEmpty()) adEntities.get(0).setGoods_id(goodsId);
    }

    public void setGoodID(String goodsId) {
        // Same stamping as the constructor, for a goods id set later; it does nothing when there
        // is no entity.
        if  (adEntities != null && !adEntities.isEmpty()) adEntities.get(0).setGoods_id(goodsId);
    }

    @Override
    public RenderAdAdapter<AdFrameLayout> createAdapter() {
        // Until a view is attached, or once view.get() returns null, the base adapter is used. In
        // that case the slide methods below do nothing, since they act only on a MagicAdapter.
        if (view != null && view.get() != null) {
            return new MagicAdapter(view.get(), innerListener);
        }
        return super.createAdapter();
    }

    public void textUpToImage() {
        // Acts only at stage 0, so an outside call after the slide, or after the image was shown
        // directly, is ignored. The adapter's timer calls the adapter method and skips this check.
        if (render instanceof MagicAdapter && state == 0) {
            ((MagicAdapter) render).textUpToImage();
        }
    }

    public void imageDownText() {
        if (render instanceof MagicAdapter) {
            ((MagicAdapter) render).imageDownText();
        }
    }


    public class MagicAdapter extends RenderAdAdapter<AdFrameLayout> {

        private ViewGroup textContainer; //文字
        private ViewGroup imageContainer; //图片

        MagicAdapter(AdFrameLayout view, YLAdListener listener) {
            super(view, listener);
        }

        /**
         * Pending timer for the automatic slide. It is kept so a later render or an earlier
         * outside slide can cancel it.
         */
        private Job job;
        void textUpToImage() {
            if (imageContainer == null || textContainer == null) return;
            textContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.VISIBLE);
            // Without materials, both containers are left visible, the pending timer is cancelled
            // and no slide runs.
            if (entity == null || entity.getMaterials() == null || entity.getMaterials().isEmpty()) {
                if (job != null) {
                    job.cancel();
                    job = null;
                }
                return;
            }
            imageContainer.setVisibility(View.VISIBLE);
            // The distance is the text strip's width plus 30 px. With a 200 px strip it is 230, so
            // over 500 ms the text moves from 0 to -230 while the image enters from -230 to 0;
            // halfway, both sit at -115.
            final int disWidth = textContainer.getWidth() + 30;
            ValueAnimator animator = ValueAnimator.ofFloat(0, disWidth);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    textContainer.setTranslationX(-value);
                    imageContainer.setTranslationX(-disWidth + value);
                }
            });
            // The stage is set when the animation starts, not when it ends.
            state = 1;
            animator.setDuration(500);
            animator.start();

            // When called from the timer, this only drops the finished job. When called earlier
            // from outside, it stops the timer from sliding a second time.
            if (job != null) {
                job.cancel();
                job = null;
            }
        }

        //文字向下移动
        void imageDownText() {
            if (imageContainer == null || textContainer == null) return;
            textContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.VISIBLE);
            if (entity == null || entity.getMaterials() == null || entity.getMaterials().isEmpty())
                return;

            imageContainer.setVisibility(View.VISIBLE);
            // Mirror of the forward slide with the same distance: the image leaves from 0 to
            // -disWidth, and the text returns from -disWidth to 0.
            final int disWidth = textContainer.getWidth() + 30;
            ValueAnimator animator = ValueAnimator.ofFloat(0, disWidth);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    imageContainer.setTranslationX(-value);
                    textContainer.setTranslationX(-disWidth + value);
                }
            });
            state = 2;
            animator.setDuration(500);
            animator.start();
        }

        @Override
        public void onRender(AdFrameLayout adView, AdEntity entity) {
            if (entity == null || entity.getMaterials() == null || entity.getMaterials().isEmpty())
                return;
            adView.removeAllViewsInLayout();
            View.inflate(adView.getContext(), R.layout.yl_ad_goods, adView);
            //文字部分
            textContainer = adView.findViewById(R.id.ad_text_container);

            //  中间容器 判断样式
            // 抽离图片部分
            String style = "";
            // A missing source or style counts as the empty style, which takes the default layout.
            if (entity.getAdSource() != null && entity.getAdSource().getStyle() != null) {
                style = entity.getAdSource().getStyle();
            }
            // Style "11" adds a GIF button, "12" and "13" share one layout that differs in the
            // price row, and any other style uses the plain layout.
            if (style.equals("11")) {
                imageContainer = MagicEngine.this.initAdWindow11(adView, entity);
            } else if (style.equals("12")
                    || style.equals("13")
                    ) {
                imageContainer = MagicEngine.this.initAdWindow12(adView, entity);
            } else {
                imageContainer = MagicEngine.this.initAdWindow(adView, entity);
            }

            textContainer.setVisibility(View.VISIBLE);
            // The image card starts hidden; only the text strip shows until the slide or the
            // direct branch below.
            imageContainer.setVisibility(View.GONE);
            TextView content = adView.findViewById(R.id.little_text_ad);
            content.setText(entity.getMaterials().get(0).getTitle());
            ImageView icon = adView.findViewById(R.id.ad_text_icon);
            // The extra data and its conf must be non-null here. An empty thumbnail falls back to
            // the bundled ad icon.
            if (TextUtils.isEmpty(entity.getExtraData().getConf().getThumbnail())) {
                icon.setImageResource(R.drawable.yl_ic_ad_icon);
            } else {
                ImageLoader.load(icon, entity.getExtraData().getConf().getThumbnail());
            }
            final int goods_duration = entity.getExtraData().getConf().getGoods_duration();
            // A duration of 0 seconds, or style "8", skips the text stage and shows the image card
            // straight away at stage 2.
            if (goods_duration == 0 || (entity.getAdSource() != null && "8".equals(entity.getAdSource().getStyle()))) {
                // A timer left from an earlier timed render must not slide this card.
                if (job != null) job.cancel();
                state = 2;
                textContainer.setVisibility(View.INVISIBLE);
                // 移动到图片位置
                textContainer.setTranslationX(0);
                imageContainer.setVisibility(View.VISIBLE);
                textContainer.setTranslationX(0);
            } else {
                // Drops a timer left from an earlier render, so only one slide is pending; the new
                // text card starts at stage 0.
                if (job != null) job.cancel();
                state = 0;
                // The delay is in milliseconds on the main dispatcher, so a goods_duration of 5
                // fires textUpToImage after 5000 ms.
                job = YLCoroutineScope.instance.executeDelay(Dispatcher.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        textUpToImage();
                    }
                }, (goods_duration) * 1000);
            }

        }
    }



    /**
     * Fills the default image card. It loads the first material's picture with 5 dp rounded
     * corners, puts its subtitle in the title view and its title in the description view, and
     * makes the cancel button slide back to text and report onClose.
     */
    private ViewGroup initAdWindow(View view, final AdEntity entity) {
        final ViewGroup imageContainer = view.findViewById(R.id.ad_image_container);
        // 初始化图片 背景加载
        ImageView image = imageContainer.findViewById(R.id.ad_image);
        ImageLoader.loadRound(image,
                entity.getMaterials().get(0).getImg(),
                FSScreen.dip2px(image.getContext(), 5));

        TextView text_image_ad_title = imageContainer.findViewById(R.id.text_image_ad_title);

        text_image_ad_title.setText(entity.getMaterials().get(0).getSubTitle());

        ImageView image_cancel = imageContainer.findViewById(R.id.image_cancel);
        image_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDownText();
                if (innerListener != null) innerListener.onClose(AdConstants.ALLI_DIRECT, true, entity);
            }
        });

        TextView goods_title = imageContainer.findViewById(R.id.text_image_ad_des);

        goods_title.setText(entity.getMaterials().get(0).getTitle());

        return imageContainer;
    }

    /**
     * Same as the default card but using the views with suffix 11. It also loads a button image
     * from goods_btn_gif when that is set; otherwise the layout's own image stays.
     */
    private ViewGroup initAdWindow11(View view, final AdEntity entity) {
        final ViewGroup imageContainer = view.findViewById(R.id.ad_image_container11);
        // 初始化图片 背景加载
        ImageView image = imageContainer.findViewById(R.id.ad_image11);
        ImageLoader.loadRound(image,
                entity.getMaterials().get(0).getImg(),
                FSScreen.dip2px(image.getContext(), 5));

        TextView text_image_ad_title = imageContainer.findViewById(R.id.text_image_ad_title11);

        text_image_ad_title.setText(entity.getMaterials().get(0).getSubTitle());

        ImageView image_cancel = imageContainer.findViewById(R.id.image_cancel11);
        image_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDownText();
                if (innerListener != null) innerListener.onClose(AdConstants.ALLI_DIRECT, true, entity);
            }
        });

        TextView goods_title = imageContainer.findViewById(R.id.text_image_ad_des11);

        goods_title.setText(entity.getMaterials().get(0).getTitle());
        ImageView go_info = imageContainer.findViewById(R.id.ad_good_gif);
        if (!TextUtils.isEmpty(entity.getExtraData().getConf().getGoods_btn_gif())) {
            ImageLoader.load(go_info, entity.getExtraData().getConf().getGoods_btn_gif());
        }
        return imageContainer;
    }

    /**
     * Card for styles 12 and 13, using the views with suffix 12; both show the button text from
     * conf.
     */
    private ViewGroup initAdWindow12(View view, final AdEntity entity) {
        final ViewGroup imageContainer = view.findViewById(R.id.ad_image_container12);
        // 初始化图片 背景加载
        final ImageView image = imageContainer.findViewById(R.id.ad_image12);
        ImageLoader.loadRound(image,
                entity.getMaterials().get(0).getImg(),
                FSScreen.dip2px(image.getContext(), 5));
        TextView text_image_ad_title = imageContainer.findViewById(R.id.text_image_ad_title12);
        text_image_ad_title.setText(entity.getMaterials().get(0).getSubTitle());

        ImageView image_cancel = imageContainer.findViewById(R.id.image_cancel12);
        image_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDownText();
                if (innerListener != null) innerListener.onClose(AdConstants.ALLI_DIRECT, true, entity);
            }
        });

       TextView text_image_ad_des12 = imageContainer.findViewById(R.id.text_image_ad_des12);
        text_image_ad_des12.setText(entity.getMaterials().get(0).getTitle());
        ViewGroup priceContainer = imageContainer.findViewById(R.id.ad_style_price);
        // Style 12 hides the description and shows price and sales, setting each only when its
        // text is non-empty. Style 13 shows the description and hides the price row.
        if (entity.getAdSource() != null
                && "12".equals(entity.getAdSource().getStyle())
        ) {
            text_image_ad_des12.setVisibility(View.GONE);
            priceContainer.setVisibility(View.VISIBLE);
            TextView price = imageContainer.findViewById(R.id.ad_good_price);

            if (!TextUtils.isEmpty(entity.getExtraData().getConf().getGoods_price())) {
                price.setText(entity.getExtraData().getConf().getGoods_price());
            }

            TextView num = imageContainer.findViewById(R.id.ad_good_num);
            if (!TextUtils.isEmpty(entity.getExtraData().getConf().getGoods_sales())) {
                num.setText(entity.getExtraData().getConf().getGoods_sales());
            }
        } else {
            text_image_ad_des12.setVisibility(View.VISIBLE);
            priceContainer.setVisibility(View.GONE);
        }
        TextView go_info = imageContainer.findViewById(R.id.ad_good_go_look);
        go_info.setText(entity.getExtraData().getConf().getButton_text());
        return imageContainer;
    }

}
