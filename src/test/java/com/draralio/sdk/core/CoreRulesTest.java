package com.draralio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.draralio.sdk.common.event.ThreadMode;
import com.draralio.sdk.common.event.YLEventEngine;
import com.draralio.sdk.common.event.YLSubscribe;
import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.Job;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.common.ui.listener.OnTimeClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the SDK core that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRulesTest {

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void timeClickDropsQuickRepeats() {
        final int[] clicks = {0};
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new OnTimeClickListener() {
            @Override
            public void onTimeClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        view.performClick();
        assertEquals(1, clicks[0]);
        idleFor(OnTimeClickListener.MIN_CLICK_DELAY_TIME);
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    public static class Subscriber {
        final List<Object> events = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @YLSubscribe(threadMode = ThreadMode.MAIN)
        public void onText(String event) {
            events.add(event);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void eventEnginePostsToMainSubscribersOfTheType() throws Exception {
        Subscriber subscriber = new Subscriber();
        YLEventEngine.getDefault().register(subscriber);
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                YLEventEngine.getDefault().post("followed");
                YLEventEngine.getDefault().post(42);
            }
        });
        poster.start();
        poster.join();
        assertEquals(0, subscriber.events.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, subscriber.events.size());
        assertEquals("followed", subscriber.events.get(0));
        assertSame(Looper.getMainLooper().getThread(), subscriber.threads.get(0));

        YLEventEngine.getDefault().unregister(subscriber);
        YLEventEngine.getDefault().post("again");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, subscriber.events.size());
    }

    @Test
    public void cancelledRepeatingJobStops() {
        final int[] runs = {0};
        Job job = YLCoroutineScope.instance.executeTime(Dispatcher.MAIN, new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        }, 100);
        idleFor(350);
        assertEquals(3, runs[0]);
        job.cancel();
        idleFor(500);
        assertEquals(3, runs[0]);
    }
}
