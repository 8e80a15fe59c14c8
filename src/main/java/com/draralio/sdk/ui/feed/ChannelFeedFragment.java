/*
 * Builds the channel tabs once the channel list arrives. onCreateView calls loadChannels, which
 * shows the loading view; the reply either installs a ChannelAdapter on the pager or shows the
 * no-network state, whose retry calls loadChannels again. ChannelAdapter shifts every position by
 * mFollow so that an optional follow page sits at position 0, and records the page the pager makes
 * primary in mCurrentPage, which getCurrentPage returns.
 */
package com.draralio.sdk.ui.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draralio.sdk.entity.Channel;
import com.draralio.sdk.entity.ChannelList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.FeedConfig;
import com.draralio.sdk.ui.follow.FollowFragment;
import com.draralio.sdk.uibase.ui.BaseFragment;
import com.draralio.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

/**
 * The short-video screen's content: loads the channels and shows one FeedFragment per channel,
 * the tabs named by the channels, after the follow channel when FeedConfig shows it.
 */
public class ChannelFeedFragment extends BaseFragment {

    private ViewPager mPager;
    private LoadingView mLoadingView;
    /** The page on screen. */
    private Fragment mCurrentPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_channel_feed, container, false);
        mPager = view.findViewById(R.id.vp_channel);
        mLoadingView = view.findViewById(R.id.loading_view);
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadChannels();
            }
        });
        loadChannels();
        return view;
    }

    private void loadChannels() {
        mLoadingView.show();
        YLFeedRequest.instance().getChannels(new NSubscriber<ChannelList>() {
            @Override
            public void onNext(ChannelList channelList) {
                // A reply can arrive after the fragment is detached, when getChildFragmentManager
                // and getString would fail, so it is dropped.
                if (!isAdded()) return;
                // An empty channel list is handled like a network failure, so the user gets the
                // retry.
                if (channelList.getData() == null || channelList.getData().isEmpty()) {
                    mLoadingView.show(LoadingView.Type.NONET);
                    return;
                }
                mLoadingView.dismiss();
                mPager.setAdapter(new ChannelAdapter(channelList.getData()));
            }

            @Override
            public void onError(Throwable e) {
                if (!isAdded()) return;
                mLoadingView.show(LoadingView.Type.NONET);
            }
        });
    }

    public Fragment getCurrentPage() {
        return mCurrentPage;
    }

    private class ChannelAdapter extends FragmentPagerAdapter {
        private final List<Channel> mChannels;
        /** 1 when the follow channel comes first. */
        private final int mFollow = FeedConfig.getInstance().getFollowChannelShow() ? 1 : 0;

        ChannelAdapter(List<Channel> channels) {
            super(getChildFragmentManager());
            mChannels = channels;
        }

        @Override
        public Fragment getItem(int position) {
            if (position < mFollow) return new FollowFragment();
            // With mFollow 1 and channels A and B: position 0 is the follow page, 1 is A, 2 is B,
            // and getCount gives 3.
            return FeedFragment.newInstance(mChannels.get(position - mFollow));
        }

        @Override
        public int getCount() {
            return mChannels.size() + mFollow;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < mFollow) return getString(R.string.yl_ui_follow);
            return mChannels.get(position - mFollow).getName();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this for the page it shows, so mCurrentPage follows each swipe.
            mCurrentPage = (Fragment) object;
        }
    }
}
