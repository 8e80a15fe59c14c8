/*
 * Exercises DraraLio's two little-video entry points under Robolectric, against a local API server
 * shared by the class. Each test opens the app afresh through LittleScreens and calls
 * littleTiktokVideo or littleKuaishouVideo as the host page would. It then reaches the started
 * activity with next, reads bound pages with page and checks playback with playing. Like and
 * follow tests log in first. Likes are checked both on screen and by asking the server directly
 * through serverLike.
 */
package com.draralio.sdk.ui.littlevideo;

import static com.draralio.sdk.ui.littlevideo.LittleScreens.next;
import static com.draralio.sdk.ui.littlevideo.LittleScreens.page;
import static com.draralio.sdk.ui.littlevideo.LittleScreens.playing;
import static com.draralio.sdk.ui.littlevideo.LittleScreens.text;
import static com.draralio.sdk.ui.littlevideo.LittleScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.UgcIsLike;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.configs.ShareCallback;
import com.draralio.sdk.user.YLUser;
import com.lt.plugin.draralio.LittleKuaishouVideoActivity;
import com.lt.plugin.draralio.LittleTiktokVideoActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/**
 * The little-video screens as the host page opens them (DraraLio.littleTiktokVideo and
 * littleKuaishouVideo), against the API server stand-in, whose little-video channel holds
 * l301 ... l308 (l301: 100 likes, 2 comments, author cp3).
 */
@RunWith(RobolectricTestRunner.class)
public class LittleVideoJobsTest {

    /**
     * Replaced by openApp before each test.
     */
    private LittleScreens app;

    @BeforeClass
    public static void startServer() throws Exception {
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
     * The host page must get exactly one kind of answer, code 0 with an empty msg, and the pager
     * must be the activity that main started.
     */
    private LittleTiktokVideoActivity tiktok() throws Exception {
        assertEquals("{\"code\":0,\"msg\":\"\"}", app.call(app.draraLio::littleTiktokVideo, "{}"));
        return next(app.main, LittleTiktokVideoActivity.class);
    }

    /**
     * Asks the server for the current user's like state of a video without going through any
     * screen. The cell starts at -1 and becomes is_like on success or -2 on error, so waitUntil
     * ends on either outcome. The tests expect 1 after a like and 0 after an unlike.
     */
    private static int serverLike(String videoId) {
        final int[] like = {-1};
        Map<String, String> params = new HashMap<>();
        params.put("id", videoId);
        // Uses the logged-in user's hash, so the answer reflects the like made by the same user
        // the test logged in.
        params.put("user_hash", YLUser.getInstance().getUserHash());
        YLUserRequest.instance().checkUgcLike(params, new NSubscriber<UgcIsLike>() {
            @Override
            public void onNext(UgcIsLike entity) {
                like[0] = entity.getData().getIs_like();
            }

            @Override
            public void onError(Throwable e) {
                like[0] = -2;
            }
        });
        waitUntil(() -> like[0] != -1);
        return like[0];
    }

    /**
     * Sends two down/up pairs at the same point. Each press lasts 30 ms and each gap 60 ms on the
     * main looper clock, which Robolectric's idleFor also moves SystemClock along, so both taps
     * fall close together.
     */
    private static void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
    }

    @Test
    public void tiktokPlaysTheFirstVideoWithItsInfoThenTheNext() throws Exception {
        LittleTiktokVideoActivity screen = tiktok();
        LittleVideoViewHolder.InnerViewHolder first = page(screen, 0);
        assertEquals("橘猫伸懒腰", first.title.getText().toString());
        assertEquals("@萌宠乐园", first.cpName.getText().toString());
        assertEquals("100", first.likeCount.getText().toString());
        // Polled, unlike the title, author and like count above, which are already shown once page
        // returns.
        waitUntil(() -> "2".equals(first.commentText.getText().toString()));
        assertTrue(playing(first).isPlaying());

        RecyclerView list = screen.findViewById(R.id.rv_video);
        // Scrolling by one list height brings the next full-height page into place. Playing the
        // second page must take the player out of the first page's layout, which is left with no
        // children.
        list.smoothScrollBy(0, list.getHeight());
        LittleVideoViewHolder.InnerViewHolder second = page(screen, 1);
        assertEquals("柯基追球", second.title.getText().toString());
        assertTrue(playing(second).isPlaying());
        assertEquals(0, first.playerLayout.getChildCount());
    }

    @Test
    public void heartAndDoubleTapLikeOnTheServerAndASecondTapCancels() throws Exception {
        // Logged in, so that likes are stored on the server under this user's hash and serverLike
        // can read them back.
        app.login("little-like");
        LittleVideoViewHolder.InnerViewHolder first = page(tiktok(), 0);

        // The heart toggles. The first tap likes: 100 becomes 101 and the server reports 1. The
        // second tap cancels: the count returns to 100 and the server reports 0.
        first.heart.performClick();
        waitUntil(() -> first.mediaInfo.isLike());
        assertEquals("101", first.likeCount.getText().toString());
        assertEquals(1, serverLike("l301"));

        first.heart.performClick();
        waitUntil(() -> !first.mediaInfo.isLike());
        assertEquals("100", first.likeCount.getText().toString());
        assertEquals(0, serverLike("l301"));

        // From the unliked state, a double tap on likeView likes again, giving 101 and server
        // state 1.
        doubleTap(first.likeView);
        waitUntil(() -> first.mediaInfo.isLike());
        assertEquals("101", first.likeCount.getText().toString());
        assertEquals(1, serverLike("l301"));
        // back to the data's state for the other tests
        first.heart.performClick();
        waitUntil(() -> !first.mediaInfo.isLike());
    }

    @Test
    public void followShareAndBack() throws Exception {
        app.login("little-follow");
        final List<String> shared = new ArrayList<>();
        // The share callback lives on the LittleVideoConfig singleton, which outlives this test's
        // app, so it is set to null again right after the share tap.
        LittleVideoConfig.getInstance().setShareCallback(new ShareCallback() {
            @Override
            public void onShare(Context context, MediaInfo info) {
                shared.add(info.getVideo_id());
            }
        });
        LittleTiktokVideoActivity screen = tiktok();
        LittleVideoViewHolder.InnerViewHolder first = page(screen, 0);

        // Waits until the follow button shows before tapping. The tap must hide it and mark the
        // page's provider as followed.
        waitUntil(() -> first.follow.getVisibility() == View.VISIBLE);
        first.follow.performClick();
        waitUntil(() -> first.follow.getVisibility() == View.GONE);
        assertTrue(first.mediaInfo.getProvider().isFollowd());

        first.share.performClick();
        LittleVideoConfig.getInstance().setShareCallback(null);
        // Exactly one share, for the first video, l301.
        assertEquals("[l301]", shared.toString());

        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void kuaishouShowsTheTitleAndTheGridWhoseItemOpensThePagerOnIt() throws Exception {
        // The title param becomes the Kuaishou screen's title.
        app.call(app.draraLio::littleKuaishouVideo, "{\"title\":\"小视频\"}");
        LittleKuaishouVideoActivity screen = next(app.main, LittleKuaishouVideoActivity.class);
        assertEquals("小视频", screen.getTitle().toString());

        RecyclerView grid = screen.findViewById(R.id.rv_video);
        waitUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        // The grid has two columns; item 2 is the channel's third video, l303, with 122 likes.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("122", text(grid.findViewHolderForAdapterPosition(2).itemView, R.id.tv_like_count));

        // The clicked grid video becomes pager position 0 and plays there.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        LittleVideoViewHolder.InnerViewHolder first = page(next(screen, LittleVideoActivity.class), 0);
        assertEquals("街舞快闪", first.title.getText().toString());
        assertTrue(playing(first).isPlaying());
    }

    @Test
    public void theGridsItemOpensThePagerWithEachVideoOnce() throws Exception {
        app.call(app.draraLio::littleKuaishouVideo, "{\"title\":\"小视频\"}");
        LittleKuaishouVideoActivity screen = next(app.main, LittleKuaishouVideoActivity.class);
        RecyclerView grid = screen.findViewById(R.id.rv_video);
        waitUntil(() -> grid.getAdapter().getItemCount() > 8); // the channel's 8 videos and the footer
        // Clicking item 2, l303, hands the pager l303 through l308, per the note below.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        LittleVideoActivity pager = next(screen, LittleVideoActivity.class);
        page(pager, 0);
        // l303 ... l308 handed in, then l301 and l302 of the channel's first page
        RecyclerView list = pager.findViewById(R.id.rv_video);
        int videos = 0;
        // Only view type 0 counts, so footer or loading rows are left out. Eight means the channel
        // page the pager loads afterwards added only l301 and l302, with no duplicate of l303 to
        // l308.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) videos++;
        }
        assertEquals(8, videos);
    }

    @Test
    public void aPageBoundToAnotherVideoShowsItsCommentCount() throws Exception {
        LittleTiktokVideoActivity screen = tiktok();
        LittleVideoViewHolder.InnerViewHolder first = page(screen, 0);
        waitUntil(() -> "2".equals(first.commentText.getText().toString()));
        // the list binds a page it recycles to the video it shows next (l302: no comments)
        RecyclerView list = screen.findViewById(R.id.rv_video);
        // Binding the first page straight to position 1 stands for recycling without a scroll. The
        // comment count must drop to 0 for l302 instead of keeping the 2 from l301.
        list.getAdapter().bindViewHolder(first, 1);
        assertEquals("柯基追球", first.title.getText().toString());
        assertEquals("0", first.commentText.getText().toString());
    }
}
