/*
 * Shows a list of ad entities as swipeable pages with indicator dots. create stores the list and
 * rejects an empty one. show inflates the banner layout, builds one page view per usable entity
 * through a holder chosen by its style, then wires the pager adapter and the dots. Each holder's
 * image-size callback resizes the shared pager and then reports the show. This path fills its own
 * fields and never runs the base class create.
 */
package com.draralio.sdk.ui.ad.core.banner;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.ad.core.AbsAd;
import com.draralio.sdk.ui.ad.core.AbsAdView;
import com.draralio.sdk.ui.ad.core.feed.AdViewHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedBigImageHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedBottomImageHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedBottomVideoHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedLeftImageHolder;
import com.draralio.sdk.ui.ad.core.feed.FeedRightImageHolder;
import com.draralio.sdk.ui.ad.core.listener.AdListener;
import com.draralio.sdk.ui.ad.entity.AdEntity;
import com.draralio.sdk.ui.ad.report.AdReport;

import java.util.ArrayList;
import java.util.List;

public class BannerAdViewPagerView extends AbsAdView {

    private ViewPager mViewPager;
    private List<AdEntity> mAdEntityList;
    /**
     * This private field hides the inherited mAdListener. create(root, list, listener) sets only
     * this field, so the base field stays untouched on that path.
     */
    private AdListener mAdListener;
    private List<View> viewList;
    private LinearLayout indicatorLayout;
    private ViewGroup mAdRootView;

    public BannerAdViewPagerView(AbsAd absAd) {
        super(absAd);

    }

    @Override
    protected void request() {

    }

    @Override
    protected void pause() {

    }

    @Override
    public void destroy() {
    }

    /**
     * This overload does not call AbsAdView.create, so check() and request() never run and
     * mActivity and mAdEntity are not set here. The root becomes both mRootView and mAdRootView.
     */
    public void create(ViewGroup root, List<AdEntity> adEntityList, AdListener adListener) {
        mRootView = root;
        mAdEntityList = adEntityList;
        mAdListener = adListener;
        mAdRootView = root;

        if (!checkAgain()){
            return;
        }
        // show ignores its arguments and reads only the stored fields, so passing nulls is fine.
        show(null, null);
    }

    protected boolean checkAgain(){
        // The list must not be null. An empty list reports onNoAD and stops before anything is
        // inflated.
        if (mAdEntityList.size() == 0) {
            if (mAdListener != null){
                mAdListener.onNoAD("view style illegal");
            }
            return false;
        }
        return true;
    }

    @Override
    public void show(ViewGroup root, AdListener adListener) {
        // The layout is inflated without a parent, so its layout params come from the addView call
        // at the end of show.
        View view = LayoutInflater.from(mAdRootView.getContext()).inflate(R.layout.yl_ad_layout_banner, null);
        // viewList has to be built first, because both the adapter and the dots read its size.
        initViewList();
        initViewPager(view);
        initIndicates(view);
        mAdRootView.addView(view);
    }

    private void initViewList() {
        viewList = new ArrayList<>();
        for (int i = 0; i < mAdEntityList.size(); i++) {
            View view = getView(i);
            if (view != null) {
                view.setTag(mAdEntityList.get(i));
                viewList.add(view);
            }
        }
    }

    private View getView(int position) {
        final AdEntity entity = mAdEntityList.get(position);
        // The entity needs a non-empty materials list. A null first material drops the entity, so
        // page positions can differ from entity positions.
        if (entity.getMaterials().get(0) == null) {
            return null;
        }

        // The default "7", and any style outside 1 to 6, falls through to BannerHolder with
        // needScale off. Styles 3 and 4 both use the big-image holder.
        String adStyle  =  "7";
        if(entity.getAdSource() != null){
            adStyle = entity.getAdSource().getStyle();
        }
        final AdViewHolder capturedHolder;
        if ("1".equals(adStyle)) {
            capturedHolder = (AdViewHolder) FeedLeftImageHolder.createViewHolder(mAdRootView);

        } else if ("2".equals(adStyle)) {
            capturedHolder = (AdViewHolder) FeedRightImageHolder.createViewHolder(mAdRootView);

        } else if ("4".equals(adStyle)) {
            //大图
            capturedHolder = (AdViewHolder) FeedBigImageHolder.createViewHolder(mAdRootView);
        } else if ("3".equals(adStyle)) {
            capturedHolder = (AdViewHolder) FeedBigImageHolder.createViewHolder(mAdRootView);
        } else if ("5".equals(adStyle)) {
            //底下图
            capturedHolder = (AdViewHolder) FeedBottomImageHolder.createViewHolder(mAdRootView);

        } else if ("6".equals(adStyle)) {
            //底下视频
            capturedHolder = (AdViewHolder) FeedBottomVideoHolder.createViewHolder(mAdRootView);
        } else {
            capturedHolder = (AdViewHolder) BannerHolder.createViewHolder(mAdRootView);
            capturedHolder.needScale = false;
        }

        // These flags are set before bindData runs, so the holder sees them while it binds.
        capturedHolder.needPlayIcon = false;
        capturedHolder.isBanner = true;
        View bindView = capturedHolder.itemView;
        // The callback must be in place before bindData. BannerHolder can call ready synchronously
        // inside bindData on its third-party branch.
        capturedHolder.setImgLoadCallBack(new AdViewHolder.ImgLoadCallBack() {
            @Override
            public void ready(int width, int height) {


                // With BannerHolder, the entity width is zeroed once its own image has loaded.
                // Only third-party entities that keep a nonzero width reach this margin reset.
                if (mAdRootView != null && capturedHolder.adEntity!= null && capturedHolder.adEntity.getWith() != 0){
                    LinearLayout.LayoutParams rootParam = (LinearLayout.LayoutParams) mAdRootView.getLayoutParams();
                    if (rootParam != null){
                        rootParam.setMargins(0,0,0,0);
                        mAdRootView.setLayoutParams(rootParam);
                    }
                }
                // The resize is posted so the pager has a measured width. For example, a pager 720
                // wide with a callback of 1080x653 gives 720*653/1080 = 435. Every page runs this
                // on the same pager, so the last page to report sets the height.
                mRootView.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
                        int w = mViewPager.getMeasuredWidth();
                        int h = w * height / width;
                        layoutParams.width = w;
                        layoutParams.height = h;
                        mViewPager.setLayoutParams(layoutParams);
                        // The report params take the callback height before the show is reported,
                        // so the report carries the measured size.
                        entity.getAdReportParams().reqHeight = height;
                        entity.getAdReportParams().height = height;

                        //获取尺寸后上报展示
                        AdReport.getInstance().reportShowOld(entity, mAdRootView);
                    }
                });

            }
        });

        capturedHolder.bindData(entity);
        return bindView;
    }

    private void initViewPager(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.ad_viewpager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Pages, not entities: an entity whose first material is null has no page.
                return viewList != null ? viewList.size() : 0;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view itself is the key object, which is why isViewFromObject compares
                // identity.
                View view = viewList.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is removed by the same position in viewList that instantiateItem used
                // to add it.
                container.removeView(viewList.get(position));
            }
        });

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This tests the entity count, not the page count. switchIndicate works only on
                // dot children, and none exist for a single page.
                if (mAdEntityList != null && mAdEntityList.size() > 1) {
                    switchIndicate(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        mViewPager.removeOnPageChangeListener(pageListener);
        mViewPager.addOnPageChangeListener(pageListener);
    }

    private void initIndicates(View view) {
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_ad_indicate);
        // The dots are cleared first, so building them again does not duplicate them.
        indicatorLayout.removeAllViews();
        // With one page no dots are added. Visibility is left as the layout declares it.
        if (viewList.size() > 1) {
            indicatorLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < viewList.size(); i++) {
                View itemView = LayoutInflater.from(mAdRootView.getContext())
                        .inflate(R.layout.yl_item_ad_banner_indicates, null);
                ImageView indicate_img = (ImageView) itemView.findViewById(R.id.iv_indicate);
                // The first dot starts selected to match the pager's initial page 0.
                if (i == 0) {//初始化第一个为选中状态
                    indicate_img.setBackgroundResource(R.drawable.yl_ui_shape_indicate_select);
                } else {
                    indicate_img.setBackgroundResource(R.drawable.yl_ui_shape_indicate_normal);
                }
                indicatorLayout.addView(itemView);
            }
        }
    }

    private void switchIndicate(int position) {
        // Dots are added one per page in order, so the page position equals the child index.
        for (int j = 0; j < indicatorLayout.getChildCount(); j++) {
            if (j == position) {
                View imageView = indicatorLayout.getChildAt(j).findViewById(R.id.iv_indicate);
                imageView.setBackgroundResource(R.drawable.yl_ui_shape_indicate_select);
            } else {
                View imageView = indicatorLayout.getChildAt(j).findViewById(R.id.iv_indicate);
                imageView.setBackgroundResource(R.drawable.yl_ui_shape_indicate_normal);
            }
        }
    }
}
