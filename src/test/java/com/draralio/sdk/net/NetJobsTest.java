/*
 * Exercises the network layer's requests against an in-process ApiServer, started once for the
 * class on ApiServer.DEFAULT_PORT. Each test first builds YLInit with a key and token, then idles
 * until Net has a domain. Replies come over real sockets and are then delivered through the paused
 * main looper. The helpers therefore alternate a 10 ms sleep with idling the looper, up to 500
 * rounds, until a subscriber, a page handler or a plain callback has recorded an answer. Heard,
 * PageHandler and Failed each keep what their callback received, for the assertions.
 */
package com.draralio.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.net.Request;
import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.listinfo.ExtraInfo;
import com.draralio.sdk.net.listinfo.ListPageInfo;
import com.draralio.sdk.net.listinfo.PagedListDataModel;
import com.draralio.sdk.net.request.YLFeedRequest;
import com.draralio.sdk.ui.feed.FeedModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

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
        // The domain arrives in a reply to init, so requests are only sent once it is set; up to
        // 500 rounds of about 10 ms each.
        for (int i = 0; i < 500 && Net.getInstance().getDomain() == null; i++) idle();
    }

    /** Runs the main looper until the replies in flight have arrived. */
    private static void idle() {
        try {
            // The sleep gives the socket thread time to post its result; the idle that follows
            // then runs what was posted on the main thread.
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
            // Both onNext and onError set done, so await stops on either outcome; await fails with
            // "no answer" when neither came within 500 rounds.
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

    /**
     * Lets a test pass a lambda that sends one request with the subscriber it is given.
     */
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

        @Override
        public void onPageDataLoaded(ListPageInfo<MediaInfo> listPageInfo, ExtraInfo extraInfo) {
            // A missing ExtraInfo is stored as null, so the list's size still counts each page
            // delivered.
            extras.add(extraInfo == null ? null : extraInfo.getExtraData());
        }

        void await(int count) {
            // Only waits up to 500 rounds; the assertEquals then fails when the number of pages
            // differs from count.
            for (int i = 0; i < 500 && extras.size() < count; i++) idle();
            assertEquals(count, extras.size());
        }
    }

    @Test
    public void aSecondRefreshAtOnceIsLimited() {
        FeedModel model = new FeedModel("1");
        PageHandler handler = new PageHandler();
        model.setPageListDataHandler(handler);
        model.query(true, true);
        handler.await(1);
        // a second refresh at once answers 204, which FeedModel passes on as -1
        model.query(false, true);
        handler.await(2);
        // The follow-up refresh is expected to carry extra data 1; only the third query, sent
        // right after it, comes back limited.
        assertEquals(1, handler.extras.get(1));
        model.query(false, true);
        handler.await(3);
        assertEquals(-1, handler.extras.get(2));
    }

    @Test
    public void emptyIdsFailAtOnceAndUnknownOnesAnswerAnError() {
        // rejected before any request: the error arrives within the call
        Heard<MediaList> feed = new Heard<>();
        YLFeedRequest.instance().feedList("", 2, feed);
        // There is no await here: the error must already be set when feedList returns.
        assertTrue(feed.error instanceof IllegalArgumentException);
        Heard<MediaDetail> detail = new Heard<>();
        YLFeedRequest.instance().getVideoDetail(null, detail);
        assertTrue(detail.error instanceof IllegalArgumentException);

        // unknown ids answer the server's error code, an unknown path its HTTP 404
        assertTrue(ask(new Heard<MediaDetail>() {}, h -> YLFeedRequest.instance().getVideoDetail("nope", h)).error.getMessage().startsWith("404"));
        Heard<MediaList> unknownPath = new Heard<MediaList>() {};
        // The anonymous subclass calls request from its instance initializer, so the request is
        // sent as soon as the object is built.
        new Request() {
            {
                request(Urls.getCommonUrl("/video/none"), null, unknownPath);
            }
        };
        assertTrue(unknownPath.await().error.getMessage().startsWith("404"));
    }

    /** Keeps the error code a plain request callback heard. */
    static class Failed implements Request.Callback {
        int code;

        @Override
        public void success(String data) {
            code = 200;
        }

        @Override
        public void error(int code, String errormsg) {
            this.code = code;
        }

        Failed await() {
            // A code of 0 means no answer yet; unlike Heard.await this does not fail on timeout,
            // so a timeout surfaces as code 0 in the caller's assertEquals.
            for (int i = 0; i < 500 && code == 0; i++) idle();
            return this;
        }
    }

    @Test
    public void aBadAddressOrADroppedReplyAnswersCode100() throws Exception {
        final Failed badUrl = new Failed();
        new Request() {
            {
                post("not a url", "{}", badUrl);
            }
        };
        // An address that cannot be parsed must reach error with code 100 rather than throw.
        assertEquals(100, badUrl.await().code);

        // the connection drops after the headers, before the body announced has come
        try (ServerSocket socket = new ServerSocket(0)) {
            Thread server = new Thread(() -> {
                try (Socket s = socket.accept()) {
                    // Reads the request once, up to 4096 bytes, without parsing it, so the reply
                    // is written only after the request has arrived.
                    s.getInputStream().read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    // Content-Length promises 100 bytes, but only the 7 bytes of {"code" are sent
                    // before the socket closes when the try block ends, so the client gets a
                    // truncated body.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\"".getBytes("UTF-8"));
                    out.flush();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            server.start();
            final Failed dropped = new Failed();
            new Request() {
                {
                    request("http://127.0.0.1:" + socket.getLocalPort() + "/api/video/feed", null, dropped);
                }
            };
            assertEquals(100, dropped.await().code);
            // Waits for the server thread to finish before try-with-resources closes the listening
            // socket.
            server.join();
        }
    }
}
