/*
 * Drives the little-video pager's comments panel end to end under Robolectric against a local API
 * server. Before each test, openApp starts a fresh server, builds MainActivity, reports a
 * connected network, initialises the DraraLio module with a uiPreference and logs out.
 * openComments then launches the pager, scrolls to the page of one video and taps its comment
 * button. waitUntil interleaves real sleeps with main-looper time so that server replies handled
 * off the main thread reach the views. The tests cover listing comments, the login and phone rules
 * for adding one, the replies view with back navigation, and the littleComment setting.
 */
package com.draralio.sdk.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.draralio.sdk.net.Net;
import com.draralio.sdk.ui.R;
import com.draralio.sdk.ui.comment.add.AddCommentFragment;
import com.draralio.sdk.ui.comment.detail.CommentDetailFragment;
import com.draralio.sdk.ui.comment.list.CommentFragment;
import com.draralio.sdk.ui.configs.CommentSimpleCallback;
import com.draralio.sdk.ui.configs.LittleVideoConfig;
import com.draralio.sdk.ui.littlevideo.LittleScreens;
import com.draralio.sdk.ui.littlevideo.LittleVideoViewHolder;
import com.draralio.sdk.user.YLUser;
import com.lt.app.MainActivity;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.draralio.DraraLio;
import com.lt.plugin.draralio.LittleTiktokVideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * The comments panel as the little-video pager opens it, against the API server stand-in: l301
 * has the comments c4 and c5, l302 none.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    private MainActivity main;
    private DraraLio draraLio;
    /**
     * Video ids passed to onCommentSend; only the adding test registers that callback.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Passed to every module call; its events are ignored because these tests read the screens
     * instead.
     */
    private final PluginBaseHandler handler = new PluginBaseHandler() {
        @Override
        public void onEvent(int action, String json, boolean keepCallback) {
        }
    };

    /** Replies still in flight land in this test, not in the next test's start, where no application exists yet. */
    @After
    public void stopServer() {
        LittleScreens.settle();
        ApiServer.stop();
    }

    /** A fresh server each test, so a comment added by one does not show in another. */
    @Before
    public void openApp() throws Exception {
        ApiServer.start(ApiServer.DEFAULT_PORT);
        // setup() runs the activity through create, start and resume, so it can act as the context
        // and host for every module call.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the shadow ConnectivityManager an active, connected Wi-Fi network, so any code
        // that reads the active network info sees a connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        draraLio = (DraraLio) PluginBridge.getDraraLioModule();
        // littleComment 2 shows both the panel and its add bar; the last test shows 1 hiding the
        // add bar and 0 hiding the page's comment button.
        init("{\"littleComment\":2}");
        // a token of an earlier test's server is none of this one's
        draraLio.logout(new JSONObject(), main, handler);
    }

    /**
     * The preference is spliced in unquoted, so init("{\"littleComment\":1}") sends
     * {"accessKey":"ak","accessToken":"at","uiPreference":{"littleComment":1}}. The wait for a
     * non-null domain stands for init's reply having been handled.
     */
    private void init(String uiPreference) throws Exception {
        draraLio.init(new JSONObject("{\"accessKey\":\"ak\",\"accessToken\":\"at\",\"uiPreference\":" + uiPreference + "}"), main, handler);
        waitUntil(() -> Net.getInstance().getDomain() != null);
    }

    /**
     * Logging out first makes each login start from no user. The wait ends once YLUser reports a
     * login, and an empty phone leaves that user without a phone.
     */
    private void login(String userId, String phone) throws Exception {
        draraLio.logout(new JSONObject(), main, handler);
        draraLio.login(new JSONObject("{\"nickName\":\"n\",\"avatar\":\"\",\"phone\":\"" + phone + "\",\"userId\":\"" + userId + "\"}"), main, handler);
        waitUntil(() -> YLUser.getInstance().isLogin());
    }

    /**
     * Makes up to 1000 rounds, each a 10 ms real sleep followed by 50 ms of main-looper time, so
     * it gives up after roughly 10 s of wall time. The final assert fails with "timed out" if the
     * check is still false. An interrupt is rethrown unchecked so callers need no throws clause.
     */
    private static void waitUntil(BooleanSupplier check) {
        for (int i = 0; i < 1000 && !check.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", check.getAsBoolean());
    }

    /** Opens the pager and the comments panel of the video (ads may stand between the videos). */
    private CommentFragment openComments(String videoId) throws Exception {
        // The module only starts the pager through an intent. Robolectric records that intent
        // without launching it, so the test builds the activity from it through the full
        // lifecycle, visible() included, so the pager lays out its rows.
        draraLio.littleTiktokVideo(new JSONObject(), main, handler);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AppCompatActivity screen = Robolectric.buildActivity(LittleTiktokVideoActivity.class, intent)
                .create().start().postCreate(null).visible().resume().postResume().get();
        RecyclerView pager = screen.findViewById(R.id.rv_video);
        LittleVideoViewHolder.InnerViewHolder page = null;
        // Checks one position at a time and skips ad pages and any other holder type. For example,
        // with an ad at position 1 and l301 at position 2, positions 0, 1 and 2 are visited. If
        // the video never comes, a waitUntil times out and ends the loop.
        for (int position = 0; page == null; position++) {
            final int at = position;
            // the last row is the load-more row, there before the first page comes
            waitUntil(() -> pager.getAdapter().getItemCount() > at + 1);
            pager.scrollToPosition(at);
            waitUntil(() -> pager.findViewHolderForAdapterPosition(at) != null);
            RecyclerView.ViewHolder holder = pager.findViewHolderForAdapterPosition(at);
            if (holder instanceof LittleVideoViewHolder.InnerViewHolder) {
                LittleVideoViewHolder.InnerViewHolder video = (LittleVideoViewHolder.InnerViewHolder) holder;
                // The page's media info arrives after binding, so the id can only be read once it
                // is set.
                waitUntil(() -> video.mediaInfo != null);
                if (videoId.equals(video.mediaInfo.getVideo_id())) page = video;
            }
        }
        page.commentContainer.performClick();
        // Runs the pending fragment transaction that puts the panel into the parent_comment
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        return (CommentFragment) screen.getSupportFragmentManager().findFragmentById(R.id.parent_comment);
    }

    private static RecyclerView list(CommentFragment panel) {
        // The panel's list shares the id rv_video with the pager, so it is looked up inside the
        // panel's own view.
        return panel.getView().findViewById(R.id.rv_video);
    }

    private static String content(RecyclerView list, int position) {
        // Throws if the row is not laid out yet, which is why callers first wait for its view
        // holder.
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_comment_content)).getText().toString();
    }

    @Test
    public void listsTheVideosCommentsOrTheNoCommentRow() throws Exception {
        RecyclerView list = list(openComments("l301"));
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("好可爱", content(list, 0));
        assertEquals("想养一只", content(list, 1));

        // The second pager opens from the same MainActivity. For l302 the list holds a single row
        // with no comment text, which is the no-comment row.
        RecyclerView none = list(openComments("l302"));
        waitUntil(() -> none.getAdapter().getItemCount() == 1 && none.findViewHolderForAdapterPosition(0) != null);
        assertNull(none.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_comment_content));
    }

    @Test
    public void addingNeedsALoggedInUserWithAPhoneAndShowsTheNewComment() throws Exception {
        draraLio.logout(new JSONObject(), main, handler);
        CommentFragment panel = openComments("l301");
        View add = panel.getView().findViewById(R.id.layout_add_comment);
        // With no user logged in, the tap only shows the must-login toast.
        add.performClick();
        assertEquals(main.getString(R.string.yl_like_comment_must_login), ShadowToast.getTextOfLatestToast());

        login("comment-nophone", "");
        add.performClick();
        assertEquals(main.getString(R.string.yl_like_comment_phone), ShadowToast.getTextOfLatestToast());

        LittleVideoConfig.getInstance().setCommentCallback(new CommentSimpleCallback() {
            @Override
            public void onCommentSend(String videoId) {
                sent.add(videoId);
            }
        });
        // Only a user with a phone passes both checks. The third tap opens AddCommentFragment,
        // tagged with its simple class name.
        login("comment-writer", "13900000009");
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddCommentFragment dialog = (AddCommentFragment) panel.getFragmentManager()
                .findFragmentByTag(AddCommentFragment.class.getSimpleName());
        // typed: the field takes focus and the keyboard commits the text through its input connection
        EditText input = dialog.getView().findViewById(R.id.et_comment);
        input.requestFocus();
        input.onCreateInputConnection(new EditorInfo()).commitText("新评论", 1);
        dialog.getView().findViewById(R.id.btn_send_comment).performClick();
        RecyclerView list = list(panel);
        // The count goes from 2 to 3, with the new comment at the top at position 0.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null
                && "新评论".equals(content(list, 0)));
        assertEquals("l301", sent.get(0));
        // The callback lives on the shared LittleVideoConfig instance, so it is cleared before the
        // next test starts.
        LittleVideoConfig.getInstance().setCommentCallback(null);
    }

    @Test
    public void aCommentOpensItsRepliesAndBackClosesThemThenThePanel() throws Exception {
        final List<String> hidden = new ArrayList<>();
        LittleVideoConfig.getInstance().setCommentCallback(new CommentSimpleCallback() {
            @Override
            public void onCommentHide(String videoId) {
                hidden.add(videoId);
            }
        });
        CommentFragment panel = openComments("l301");
        FragmentManager fm = panel.getFragmentManager();
        RecyclerView list = list(panel);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null && list.getAdapter().getItemCount() == 2);
        // Tapping a comment row opens CommentDetailFragment, found by its simple class name.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentDetailFragment detail = (CommentDetailFragment) fm.findFragmentByTag(CommentDetailFragment.class.getSimpleName());
        assertNotNull(detail);
        RecyclerView replies = detail.getView().findViewById(R.id.rv_reply);
        // row 0 is the comment itself; its reply comes only with the replies request
        waitUntil(() -> replies.getAdapter().getItemCount() == 2);
        waitUntil(() -> replies.findViewHolderForAdapterPosition(1) != null);
        assertEquals("是我家的猫", content(replies, 1));

        // Each canBack call unwinds one level. The first removes the detail view and returns
        // false, and the second returns false with the panel still present beforehand. The third
        // returns true, meaning nothing of the comments is left for back to close.
        assertFalse(CommentManagerHelper.canBack(fm));
        assertNull(fm.findFragmentByTag(CommentDetailFragment.class.getSimpleName()));
        assertNotNull(fm.findFragmentByTag(CommentFragment.class.getSimpleName()));
        assertFalse(CommentManagerHelper.canBack(fm));
        assertTrue(CommentManagerHelper.canBack(fm));

        CommentFragment again = openComments("l301");
        // The close button reports the hide with the video's id, read from the newest entry
        // because the list may hold earlier ones.
        again.getView().findViewById(R.id.ic_close_comment).performClick();
        assertEquals("l301", hidden.get(hidden.size() - 1));
        LittleVideoConfig.getInstance().setCommentCallback(null);
    }

    @Test
    public void theLittleCommentSettingHidesThePanelOrItsAddBar() throws Exception {
        // Re-running init switches the setting. With 1 the panel still opens, but its add bar is
        // gone.
        init("{\"littleComment\":1}");
        CommentFragment panel = openComments("l301");
        assertEquals(View.GONE, panel.getView().findViewById(R.id.layout_add_comment).getVisibility());

        init("{\"littleComment\":0}");
        draraLio.littleTiktokVideo(new JSONObject(), main, handler);
        AppCompatActivity screen = Robolectric.buildActivity(LittleTiktokVideoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView pager = screen.findViewById(R.id.rv_video);
        // With 0 the page's comment button is hidden, so the panel cannot be opened. The check
        // relies on position 0 being a video page.
        waitUntil(() -> pager.findViewHolderForAdapterPosition(0) instanceof LittleVideoViewHolder.InnerViewHolder);
        assertEquals(View.GONE, ((LittleVideoViewHolder.InnerViewHolder) pager.findViewHolderForAdapterPosition(0)).commentContainer.getVisibility());
    }
}
