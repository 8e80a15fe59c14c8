package com.lt.plugin.draralio;

import com.draralio.sdk.ui.feed.ChannelFeedFragment;
import com.draralio.sdk.ui.feed.FeedFragment;

/**
 * Layout-only screen. The player style and the "k_title" extra are set by DraraLio.shortVideo before
 * launch.
 */
public class ShortVideoActivity extends DraraLioBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortvideo;
    }

    /**
     * The feed on screen first leaves its player's full screen.
     */
    @Override
    public void onBackPressed() {
        ChannelFeedFragment channels = (ChannelFeedFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_channel_feed);
        if (channels != null && channels.getCurrentPage() instanceof FeedFragment
                && !((FeedFragment) channels.getCurrentPage()).canBack()) return;
        super.onBackPressed();
    }
}
