package com.draralio.sdk.ui.littlevideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draralio.sdk.common.ui.mvp.BaseActivity;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.ui.cp.CpDetailActivity;
import com.draralio.sdk.uibase.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The little-video pager (LittleVideoFragment) on a given list. Opened from CpDetailActivity, the
 * pager takes the author's videos from videoList, starts at nowPosition and loads the author's
 * (cpId) next pages from nowPage on.
 */
public class LittleVideoActivity extends BaseActivity {

    /**
     * Static so the pager can read them. start() replaces videoList on every call and keeps the
     * caller's list, not a copy.
     */
    public static List<MediaInfo> videoList;
    /**
     * The author's next page to load.
     */
    public static int nowPage;
    public static String cpId = "";
    public static int nowPosition;

    private Fragment mFragment;

    public static void start(Context context, List<MediaInfo> list) {
        videoList = list;
        Intent intent = new Intent(context, LittleVideoActivity.class);
        // Only a start from CpDetailActivity marks the intent, and only then does the pager read
        // the static fields.
        if (context instanceof CpDetailActivity) {
            intent.putExtra("FROM_PAGE", CpDetailActivity.FROM_PAGE);
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has restored the pager, so it is reused and not
        // added a second time.
        if (savedInstanceState != null) {
            mFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        String pageFrom = getIntent().getStringExtra("FROM_PAGE");
        if (CpDetailActivity.FROM_PAGE.equals(pageFrom)) {
            // the fragment takes the list from videoList itself
            mFragment = LittleVideoFragment.newInstance(new ArrayList(), pageFrom);
        } else {
            ArrayList<MediaInfo> list = new ArrayList<>();
            // A null videoList gives the pager an empty list. The copy keeps the pager apart from
            // the caller's list.
            if (videoList != null) list.addAll(videoList);
            mFragment = LittleVideoFragment.newInstance(list);
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
    }

    /**
     * The pager first closes its comments panel.
     */
    @Override
    public void onBackPressed() {
        // onBackPress returning true means the fragment used the press.
        if (mFragment instanceof BaseFragment && ((BaseFragment) mFragment).onBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
