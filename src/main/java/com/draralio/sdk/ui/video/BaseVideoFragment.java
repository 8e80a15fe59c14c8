/*
 * Base for video screens: holds the UserCallback handed to the player, makes subclasses handle
 * back presses and new media, and gives empty defaults for two view-contract methods.
 */
package com.draralio.sdk.ui.video;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.player.UserCallback;
import com.draralio.sdk.uibase.ui.BaseFragment;

public abstract class BaseVideoFragment extends BaseFragment implements VideoPlayerContract.View {

    protected UserCallback mUserCallback;

    public void setUserCallBack(UserCallback userCallback){
        this.mUserCallback = userCallback;
    }

    public abstract boolean canBack();

    public abstract void onNewIntent(MediaInfo mediaInfo);

    @Override
    public void updateFollow(Provider provider) {

    }

    @Override
    public void setPresenter(VideoPlayerContract.Presenter presenter) {

    }
}
