package com.lt.plugin.draralio;

import com.lt.app.MainActivity;
import com.lt.plugin.PluginBaseHandler;
import com.lt.plugin.PluginBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DraraLioTest {

    @Test
    public void callBeforeInitAnswersNotInitialized() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        DraraLio draraLio = (DraraLio) PluginBridge.getDraraLioModule();
        draraLio.play(new JSONObject("{\"videoId\":\"1\"}"), activity, new PluginBaseHandler() {
            @Override
            public void onEvent(int action, String json, boolean keepCallback) {
                answers.add(action + " " + json + " " + keepCallback);
            }
        });
        assertEquals(Collections.singletonList("0 {\"code\":1,\"msg\":\"has not been initialized\"} false"), answers);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
