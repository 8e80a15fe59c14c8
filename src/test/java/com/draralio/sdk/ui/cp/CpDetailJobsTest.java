/*
 * Drives the author page under Robolectric against a local API server that starts once for the
 * whole class. Each test builds a fresh LittleScreens app and reaches CpDetailActivity in one of
 * two ways: by tapping the head area of the tiktok pager's first page, or by calling
 * CpDetailActivity.start directly. Each test then polls views with waitUntil, which keeps running
 * the main looper until the server's answers have been shown. The follow test relies on firstPage,
 * kept from the pager, to see a follow on the author page reach the pager too.
 */
package com.draralio.sdk.ui.cp;

import static com.draralio.sdk.ui.littlevideo.LittleScreens.next;
import static com.draralio.sdk.ui.littlevideo.LittleScreens.page;
import static com.draralio.sdk.ui.littlevideo.LittleScreens.playing;
import static com.draralio.sdk.ui.littlevideo.LittleScreens.settle;
import static com.draralio.sdk.ui.littlevideo.LittleScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.Provider;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.littlevideo.LittleScreens;
import com.draralio.sdk.ui.littlevideo.LittleVideoActivity;
import com.draralio.sdk.ui.littlevideo.LittleVideoViewHolder;
import com.draralio.sdk.ui.video.VideoActivity;
import com.lt.plugin.draralio.LittleTiktokVideoActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;

/**
 * The author page as the little-video pager opens it (its avatar), against the API server
 * stand-in: author cp3 "萌宠乐园" has 560 fans and the videos l301, l303, l305, l307.
 */
@RunWith(RobolectricTestRunner.class)
public class CpDetailJobsTest {

    /**
     * Rebuilt by openApp before each test, so every test starts from a newly launched MainActivity
     * with DraraLio initialised and no user logged in.
     */
    private LittleScreens app;
    /**
     * Set only by authorPage, so it holds a page only in tests that went through it; the follow
     * test reads it after the author page is open.
     */
    private LittleVideoViewHolder.InnerViewHolder firstPage;

    @BeforeClass
    public static void startServer() throws Exception {
        // Static, so one server answers every test in the class; the LittleScreens constructor
        // waits on it for the API domain.
        ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    /** Replies still in flight land in this test, not in the next test's start, where no application exists yet. */
    @After
    public void settleReplies() {
        LittleScreens.settle();
    }

    @Before
    public void openApp() throws Exception {
        app = new LittleScreens();
    }

    /**
     * Opens the tiktok pager with empty params and waits until its first page is bound and
     * settled. It then taps that page's head container; next asserts that CpDetailActivity was the
     * activity started and brings it up resumed.
     */
    private CpDetailActivity authorPage() throws Exception {
        app.call(app.draraLio::littleTiktokVideo, "{}");
        LittleTiktokVideoActivity screen = next(app.main, LittleTiktokVideoActivity.class);
        firstPage = page(screen, 0);
        firstPage.headContainer.performClick();
        return next(screen, CpDetailActivity.class);
    }

    private static String text(CpDetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAuthorFansAndVideosAndFollowTogglesEverywhere() throws Exception {
        app.login("cp-fan");
        CpDetailActivity cp = authorPage();
        assertEquals("萌宠乐园", text(cp, R.id.tv_cp_name));
        // Polled rather than asserted at once, because the count only shows after the app's
        // request has been handled on the looper.
        waitUntil(() -> "560 粉丝".equals(text(cp, R.id.tv_cp_fans)));
        RecyclerView videos = cp.findViewById(R.id.rv_cp_video);
        // Position 3 is the fourth of l301, l303, l305, l307, so waiting for its holder type means
        // the whole list is bound; its video must be l307.
        waitUntil(() -> videos.findViewHolderForAdapterPosition(3) instanceof CpVideoViewHolder.InnerViewHolder);
        assertEquals("l307", ((CpVideoViewHolder.InnerViewHolder) videos.findViewHolderForAdapterPosition(3)).mediaInfo.getVideo_id());

        TextView follow = cp.findViewById(R.id.tv_cp_follow);
        // Lets every pending request finish before the tap, so that a late follow-state reply
        // cannot overwrite the state the click sets.
        settle();
        waitUntil(() -> follow.getVisibility() == View.VISIBLE && "关注".equals(follow.getText().toString()));
        follow.performClick();
        // Following adds one fan: the count goes from 560 to 561 and the label switches.
        waitUntil(() -> "已关注".equals(follow.getText().toString()) && "561 粉丝".equals(text(cp, R.id.tv_cp_fans)));
        // the pager hears of it (FollowEvent) and drops its follow button
        waitUntil(() -> firstPage.follow.getVisibility() == View.GONE);

        // A second tap unfollows; the count goes back from 561 to 560 and the pager's follow
        // button shows again.
        follow.performClick();
        waitUntil(() -> "关注".equals(follow.getText().toString()) && "560 粉丝".equals(text(cp, R.id.tv_cp_fans)));
        waitUntil(() -> firstPage.follow.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aVideoOpensThePagerOnItAmongTheAuthorsVideos() throws Exception {
        CpDetailActivity cp = authorPage();
        RecyclerView videos = cp.findViewById(R.id.rv_cp_video);
        waitUntil(() -> videos.findViewHolderForAdapterPosition(1) != null);
        // Taps the second video, l303, whose title is 街舞快闪.
        videos.findViewHolderForAdapterPosition(1).itemView.performClick();

        LittleVideoActivity pager = next(cp, LittleVideoActivity.class);
        // The tapped video keeps its index among the author's videos, so it sits at pager position
        // 1 and plays there.
        LittleVideoViewHolder.InnerViewHolder page = page(pager, 1);
        assertEquals("街舞快闪", page.title.getText().toString());
        assertTrue(playing(page).isPlaying());
        RecyclerView list = pager.findViewById(R.id.rv_video);
        // Five items in all: the author's four videos and one more row.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void aShortVideoAuthorsPageListsItsVideosWhichOpenTheVideoPage() throws Exception {
        // Only the id is set, so the name 旅行日记 asserted below has to come from the app's own
        // loading, which is why it is polled.
        Provider author = new Provider();
        author.setId("cp1");
        CpDetailActivity.start(app.main, author, 1);
        CpDetailActivity cp = next(app.main, CpDetailActivity.class);
        waitUntil(() -> "旅行日记".equals(text(cp, R.id.tv_cp_name)));
        RecyclerView videos = cp.findViewById(R.id.rv_cp_video);
        // With 1 as the third argument to start, the rows are PgcViewHolder items, where the pager
        // path gave CpVideoViewHolder ones.
        waitUntil(() -> videos.findViewHolderForAdapterPosition(0) instanceof PgcViewHolder);
        assertEquals("雪山脚下的清晨", ((PgcViewHolder) videos.findViewHolderForAdapterPosition(0)).title.getText().toString());

        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click is checked through the started intent alone: VideoActivity is never built, and
        // its serialized MediaInfo under "data" must be v101.
        Intent intent = shadowOf(cp).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v101", ((MediaInfo) intent.getSerializableExtra("data")).getVideo_id());
    }
}
