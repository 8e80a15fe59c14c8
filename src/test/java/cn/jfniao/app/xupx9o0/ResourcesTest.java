/*
 * Runs under Robolectric with a plain Application and checks that the adlib library's app_name
 * shares the app's resource id and resolves to "DraraLio" in the merged resources.
 */
package cn.jfniao.app.xupx9o0;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void adlibStringIdResolvesToTheAppName() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, com.draralio.sdk.adlib.R.string.app_name);
        assertEquals("DraraLio", app.getString(com.draralio.sdk.adlib.R.string.app_name));
    }
}
