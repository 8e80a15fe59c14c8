package com.draralio.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.entity.BaseEntity;
import com.draralio.sdk.entity.CpFannsEntity;
import com.draralio.sdk.entity.CpIsFollowEntity;
import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.entity.UgcIsLike;
import com.draralio.sdk.entity.user.UserWrapper;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.net.request.YLUserRequest;
import com.draralio.sdk.ui.feed.FeedModel;
import com.draralio.sdk.ui.video.normal.RelateDataModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/**
 * The network layer's jobs through the SDK's own requests and models, against the API server
 * stand-in started in-process on the port of the shipped init address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        ApiServer.stop();
    }

    @Before
    public void initSdk() {
        YLInit.getInstance().setApplication(RuntimeEnvironment.getApplication())
                .setAccessKey("key").setAccessToken("token").build();
        assertTrue(YLInit.hasInit);
        for (int i = 0; i < 500 && Net.getInstance().getDomain() == null; i++) idle();
    }

    /** Runs the main looper until the replies in flight have arrived. */
    private static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps what a subscriber heard. */
    static class Heard<T> extends NSubscriber<T> {
        T next;
        Throwable error;
        boolean done;

        @Override
        public void onNext(T t) {
            next = t;
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        Heard<T> await() {
            for (int i = 0; i < 500 && !done; i++) idle();
            assertTrue("no answer", done);
            return this;
        }
    }

    interface Call<T> {
        void send(NSubscriber<T> subscriber);
    }

    /** Sends a request with the subscriber and waits for its answer. */
    static <T> Heard<T> ask(Heard<T> heard, Call<T> call) {
        call.send(heard);
        return heard.await();
    }

    static class PageHandler implements PagedListDataModel.PagedListDataHandler<MediaInfo> {
        final List<Object> extras = new ArrayList<>();
        final List<List<MediaInfo>> pages = new ArrayList<>();

        @Override
        public void onPageDataLoaded(ListPageInfo<MediaInfo> listPageInfo, ExtraInfo extraInfo) {
            extras.add(extraInfo == null ? null : extraInfo.getExtraData());
            pages.add(new ArrayList<>(listPageInfo.getDataPageList()));
        }

        void await(int count) {
            for (int i = 0; i < 500 && extras.size() < count; i++) idle();
            assertEquals(count, extras.size());
        }
    }

    @Test
    public void initKeepsTheServersDomains() {
        String base = "http://127.0.0.1:" + ApiServer.DEFAULT_PORT;
        assertEquals(base + "/api" + Path.VIDEO_FEED, Urls.getCommonUrl(Path.VIDEO_FEED));
        assertEquals(base + "/static" + Path.VIDEO_CHANNEL_LIST, Urls.getStaticUrl(Path.VIDEO_CHANNEL_LIST));
        assertEquals(base + "/ad/s?", Urls.getAdUrl("/s?"));
    }

    @Test
    public void feedPagesUntilNoneLeftAndRefreshesAreLimited() {
        FeedModel model = new FeedModel("1");
        PageHandler handler = new PageHandler();
        model.setPageListDataHandler(handler);

        model.query(true, true);
        handler.await(1);
        assertEquals(2, handler.extras.get(0));
        assertEquals("v101", handler.pages.get(0).get(0).getVideo_id());
        for (int i = 2; i <= 3; i++) {
            model.query(false, false);
            handler.await(i);
        }
        // 10 videos by 4: the last page has 2, so no more are left, and one more ask gets none
        assertEquals(0, handler.extras.get(2));
        assertEquals(2, handler.pages.get(2).size());
        assertFalse(model.getListPageInfo().hasMore());
        model.query(false, false);
        handler.await(4);
        assertNull(handler.extras.get(3));

        // a second refresh at once answers 204, which FeedModel passes on as -1
        model.query(false, true);
        handler.await(5);
        assertEquals(1, handler.extras.get(4));
        model.query(false, true);
        handler.await(6);
        assertEquals(-1, handler.extras.get(5));
    }

    @Test
    public void detailRelatedAndDetailFeedAnswerTheVideosData() {
        MediaDetail detail = ask(new Heard<MediaDetail>() {}, h -> YLFeedRequest.instance().getVideoDetail("v101", h)).next;
        assertEquals("雪山脚下的清晨", detail.getTitle());
        assertEquals("cp1", detail.getProvider().getId());

        MediaList related = ask(new Heard<MediaList>() {}, h -> YLFeedRequest.instance().getRelateVideos("v101", h)).next;
        assertFalse(related.getData().isEmpty());
        for (MediaInfo info : related.getData()) assertFalse("v101".equals(info.getVideo_id()));

        // the 9 other videos of its channel, 4 a page
        RelateDataModel model = new RelateDataModel();
        PageHandler handler = new PageHandler();
        model.setPageListDataHandler(handler);
        model.query("v101", true, false);
        handler.await(1);
        model.query("v101", false, false);
        handler.await(2);
        model.query("v101", false, false);
        handler.await(3);
        assertEquals("v102", handler.pages.get(0).get(0).getVideo_id());
        assertEquals("v106", handler.pages.get(1).get(0).getVideo_id());
        assertEquals(1, handler.pages.get(2).size());
        assertFalse(model.getListPageInfo().hasMore());
    }

    @Test
    public void likeAndFollowChangeLaterChecks() {
        Map<String, String> login = new HashMap<>();
        login.put("user_id", "net-test");
        login.put("nick_name", "tester");
        login.put("phone", "13900000000");
        String token = ask(new Heard<UserWrapper>() {}, h -> YLUserRequest.instance().login(login, h)).next.getData().getToken();

        Map<String, Object> like = new HashMap<>();
        like.put("id", "v105");
        like.put("user_hash", token);
        UgcIsLike before = ask(new Heard<UgcIsLike>() {}, h -> YLUserRequest.instance().checkUgcLike(like, h)).next;
        assertEquals(0, before.getData().getIs_like());
        like.put("is_del", 0);
        ask(new Heard<BaseEntity>() {}, h -> YLUserRequest.instance().likeUgcVideo(like, h));
        UgcIsLike after = ask(new Heard<UgcIsLike>() {}, h -> YLUserRequest.instance().checkUgcLike(like, h)).next;
        assertEquals(1, after.getData().getIs_like());
        assertEquals(before.getData().getLike_num() + 1, after.getData().getLike_num());
        like.put("is_del", 1);
        ask(new Heard<BaseEntity>() {}, h -> YLUserRequest.instance().likeUgcVideo(like, h));
        assertEquals(0, ask(new Heard<UgcIsLike>() {}, h -> YLUserRequest.instance().checkUgcLike(like, h)).next.getData().getIs_like());

        Map<String, String> follow = new HashMap<>();
        follow.put("cp_id", "cp2");
        follow.put("user_hash", token);
        int fans = ask(new Heard<CpFannsEntity>() {}, h -> YLUserRequest.instance().getFanns(follow, h)).next.getData().getFans_num();
        follow.put("is_del", "0");
        ask(new Heard<BaseEntity>() {}, h -> YLUserRequest.instance().followCp(follow, h));
        assertEquals(1, ask(new Heard<CpIsFollowEntity>() {}, h -> YLUserRequest.instance().checkFollow(follow, h)).next.getData().getIs_follow());
        assertEquals(fans + 1, ask(new Heard<CpFannsEntity>() {}, h -> YLUserRequest.instance().getFanns(follow, h)).next.getData().getFans_num());
    }

    @Test
    public void emptyIdsFailAtOnceAndUnknownOnesAnswerAnError() {
        // rejected before any request: the error arrives within the call
        Heard<MediaList> feed = new Heard<>();
        YLFeedRequest.instance().feedList("", 2, feed);
        assertTrue(feed.error instanceof IllegalArgumentException);
        Heard<MediaDetail> detail = new Heard<>();
        YLFeedRequest.instance().getVideoDetail(null, detail);
        assertTrue(detail.error instanceof IllegalArgumentException);

        // unknown ids answer the server's error code, an unknown path its HTTP 404
        assertTrue(ask(new Heard<MediaDetail>() {}, h -> YLFeedRequest.instance().getVideoDetail("nope", h)).error.getMessage().startsWith("404"));
        Heard<MediaList> unknownPath = new Heard<MediaList>() {};
        new Request() {
            {
                request(Urls.getCommonUrl("/video/none"), null, unknownPath);
            }
        };
        assertTrue(unknownPath.await().error.getMessage().startsWith("404"));
    }
}
