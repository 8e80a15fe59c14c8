/*
 * Checks the PPicker module through the FileChooserHandler interface. openPicker's second argument
 * decides whether several images may be picked, and its third argument is passed through as the
 * request code. parseUris turns a picker result intent into an array of Uris.
 */
package com.lt.plugin.picker;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.lt.app.MainActivity;
import com.lt.plugin.FileChooserHandler;
import com.lt.plugin.PluginBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PPickerTest {

    @Test
    public void openPickerAsksForImagesAndForManyAboveMode1() {
        FileChooserHandler picker = (FileChooserHandler) PluginBridge.getInstance().getModule("PPicker");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Mode 2 with request code 7.
        picker.openPicker(activity, 2, 7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        // Any mode above 1 sets EXTRA_ALLOW_MULTIPLE to true.
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        picker.openPicker(activity, 1, 8);
        // With mode 1 the extra is left out altogether rather than set to false; the first intent
        // was already taken, so this reads the one for request code 8.
        assertFalse(shadowOf(activity).getNextStartedActivityForResult().intent.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
    }

    @Test
    public void parseUrisReadsClipDataAndNull() {
        FileChooserHandler picker = (FileChooserHandler) PluginBridge.getInstance().getModule("PPicker");
        Uri a = Uri.parse("content://media/1"), b = Uri.parse("content://media/2");
        // Builds a clip with a as its first item and b added after it; parseUris keeps that order.
        ClipData clip = ClipData.newRawUri("picked", a);
        clip.addItem(new ClipData.Item(b));
        Intent many = new Intent();
        many.setClipData(clip);
        assertArrayEquals(new Uri[]{a, b}, picker.parseUris(many));
        // A null intent gives null rather than an empty array.
        assertNull(picker.parseUris(null));
    }
}
