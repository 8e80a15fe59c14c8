/*
 * Builds a swipeable guide from images that App.loadGuide provides, or skips straight to
 * startListener when no usable guide is available. When there are two or more image URLs, each one
 * becomes a page whose image Picasso loads. A ViewPager shows the pages and a SmartTabLayout acts
 * as its indicator. When showStartButton is set, the last page shows a start button that gets
 * startListener as its click handler and replays a breathing animation each time that page is
 * selected. The guide's verCode is saved under "k_guide_ver" only after a guide has been built.
 */
package com.lt.app.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jfniao.app.xupx9o0.R;

import com.squareup.picasso.Picasso;
import com.lt.app.App;
import com.lt.app.model.GuideResponse;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends Fragment {

    /**
     * Used in two ways: it is called directly with a null view when the guide is skipped, and it
     * is the click handler of the start button. It needs to be set before the load callback runs.
     */
    View.OnClickListener startListener = null;

    boolean showStartButton = false;

    /**
     * The flag is written to the field of the new instance and kept in its arguments, which a
     * fragment recreated by the system gets back.
     */
    public static GuideFragment newInstance(boolean showStartButton) {
        GuideFragment fragment = new GuideFragment();
        fragment.showStartButton = showStartButton;
        Bundle args = new Bundle();
        args.putBoolean("showStartButton", showStartButton);
        fragment.setArguments(args);
        return fragment;
    }

    public void setStartListener(View.OnClickListener startListener) {
        this.startListener = startListener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_guide, container, false);
        // The stored argument takes priority over the field, and it falls back to false when the
        // key is absent.
        if (getArguments() != null) showStartButton = getArguments().getBoolean("showStartButton");


        // The callback fills in the captured root, which is returned below whether or not the
        // guide has loaded yet.
        App.loadGuide(new App.GuideLoadCallback() {
            @Override
            public void onLoaded(final GuideResponse guideResponse) {
                // A single URL is enough to skip the guide, for example a list of one image. The
                // listener then gets onClick(null), so it must accept a null view, and no version
                // is saved.
                if (guideResponse == null || guideResponse.guide == null || guideResponse.guide.imgs == null ||
                        guideResponse.guide.imgs.size() < 2) {

                    if (startListener != null) startListener.onClick(null);

                    return;
                }

                // Left before the guide loaded: there is no screen to fill.
                if (getActivity() == null) return;

                List<View> views = new ArrayList<>(guideResponse.guide.imgs.size());

                LayoutInflater activityInflater = LayoutInflater.from(getActivity());

                for (String imgUrl : guideResponse.guide.imgs) {
                    // Each page is inflated without a parent, and the pager attaches it later in
                    // instantiateItem.
                    View view = activityInflater.inflate(R.layout.guide_item, null, false);
                    // Picasso loads each image asynchronously, so a page may appear before its
                    // image does.
                    Picasso.with(getActivity()).load(imgUrl).into((ImageView) view.findViewById(R.id.imageView));
                    views.add(view);
                }

                if (showStartButton) {
                    // The last page has index size - 1, and the size check above ensures there are
                    // at least two pages.
                    ImageView ivStart = views.get(views.size() - 1).findViewById(R.id.btnStart);
                    ivStart.setVisibility(View.VISIBLE);

                    if (startListener != null) {
                        ivStart.setOnClickListener(startListener);
                    }
                }

                final ViewPager viewPager = root.findViewById(R.id.viewpager);
                // Every page is built in advance and reused, so instantiateItem and destroyItem
                // only attach and detach the same views. isViewFromObject can therefore compare by
                // identity.
                viewPager.setAdapter(new PagerAdapter() {

                    @Override
                    public int getCount() {
                        // This count matches views, since each URL produced exactly one view.
                        return guideResponse.guide.imgs.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView(views.get(position));
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {


                        View view = views.get(position);
                        container.addView(view);

                        return view;

                    }
                });

                SmartTabLayout viewPagerTab = root.findViewById(R.id.viewpagertab);
                viewPagerTab.setViewPager(viewPager);

                viewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (showStartButton) {
                            // For example, with three images, selecting position 2 restarts the
                            // animation. clearAnimation makes each return to that page start the
                            // animation from the beginning.
                            if (position == views.size() - 1) {
                                View btn = views.get(position).findViewById(R.id.btnStart);
                                btn.clearAnimation();
                                btn.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.breathe));
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // apply() writes the version in the background, and it is only reached after a
                // guide with two or more images has been built.
                App.getInstance().getPreferences().edit().putInt("k_guide_ver", guideResponse.guide.verCode).apply();
            }
        });

        return root;
    }

}
