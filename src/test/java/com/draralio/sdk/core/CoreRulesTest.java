/*
 * Checks three timing rules of the SDK core under Robolectric. The first is a click listener that
 * drops repeats inside its minimum delay. The other two concern the scope's cancel: it must stop
 * that scope's own background and delayed jobs, and it must leave another scope's main-thread jobs
 * running. Main-thread work runs by advancing the paused main looper's clock with idleFor. IO jobs
 * run on real threads, so their counters are polled with Thread.sleep.
 */
package com.draralio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.draralio.sdk.common.executor.Dispatcher;
import com.draralio.sdk.common.executor.YLCoroutineScope;
import com.draralio.sdk.common.ui.listener.OnTimeClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rules of the SDK core that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRulesTest {

    /**
     * Moves the main looper's clock forward by ms and runs each task that falls due in that span,
     * so posted delays pass without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void timeClickDropsQuickRepeats() {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals and still needs to change the count.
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
        // Advancing the clock by exactly MIN_CLICK_DELAY_TIME is enough for the next click to
        // count again, taking the total from 1 to 2.
        idleFor(OnTimeClickListener.MIN_CLICK_DELAY_TIME);
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void cancelStopsTheScopesBackgroundJobs() throws Exception {
        YLCoroutineScope scope = new YLCoroutineScope();
        final AtomicInteger ticks = new AtomicInteger();
        final AtomicInteger delayed = new AtomicInteger();
        // Repeats every 20 ms on IO; the loop below waits at most 100 rounds of 10 ms for two
        // ticks, so cancel hits a job that is really running.
        scope.executeTime(Dispatcher.IO, ticks::incrementAndGet, 20);
        scope.executeDelay(Dispatcher.IO, delayed::incrementAndGet, 200);
        for (int i = 0; i < 100 && ticks.get() < 2; i++) Thread.sleep(10);
        scope.cancel();
        // The 50 ms grace lets a tick already in progress finish before the count is sampled; the
        // next 300 ms must add none, and the 200 ms delayed job must never run.
        Thread.sleep(50);
        int cancelledAt = ticks.get();
        Thread.sleep(300);
        assertEquals(cancelledAt, ticks.get());
        assertEquals(0, delayed.get());
    }

    @Test
    public void cancelLeavesOtherScopesMainJobs() {
        YLCoroutineScope cancelled = new YLCoroutineScope();
        YLCoroutineScope active = new YLCoroutineScope();
        final AtomicInteger runs = new AtomicInteger();
        // Adding 100 marks this job: expected is 1 from the active execute plus 1 from its delayed
        // job, so 2, while a run of this cancelled job would give 102.
        cancelled.execute(Dispatcher.MAIN, () -> runs.addAndGet(100));
        active.execute(Dispatcher.MAIN, runs::incrementAndGet);
        active.executeDelay(Dispatcher.MAIN, runs::incrementAndGet, 100);
        // Cancel comes before any looper idling, so no main job has run yet; the 200 ms advance
        // below covers the 100 ms delay.
        cancelled.cancel();
        idleFor(200);
        assertEquals(2, runs.get());
    }
}
