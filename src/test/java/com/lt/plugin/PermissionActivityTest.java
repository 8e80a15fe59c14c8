/*
 * Tests MainActivity's two permission requests with Robolectric's shadow activity. Each prompt is
 * answered by answer(), which dispatches a result the way the framework would. Each callback
 * appends its outcome as a string to results, and the whole sequence is compared at the end.
 * requestPermissions reports only whether the permission was granted.
 * requestPermissionsWithCallback also reports whether a denial is forever. A last request, made
 * after the permission has been granted at application level, gets no answer() call, so its result
 * must come without a prompt.
 */
package com.lt.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lt.app.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * This one array serves as both the requested permission names and the key for the rationale
     * flag.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private MainActivity activity;
    /**
     * Both callbacks write to this list; JUnit makes a new instance for each test, so the list
     * starts empty each time.
     */
    private final List<String> results = new ArrayList<>();
    private final PermissionActivity.PermissionCallback callback = new PermissionActivity.PermissionCallback() {
        @Override
        public void onResult(boolean success) {
            results.add(String.valueOf(success));
        }
    };
    private final ActivityCallback<Boolean, Boolean> activityCallback = new ActivityCallback<Boolean, Boolean>() {
        @Override
        public void onResult(Boolean granted, Boolean forever) {
            // Recorded as "granted/forever", for example "false/true" for a permanent denial.
            results.add(granted + "/" + forever);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The user's answer to the last prompt; a denial is forever when no rationale may be shown. */
    private void answer(int requestCode, int grant, boolean forever) {
        // Confirms that the pending prompt used the expected request code: 54321 for
        // requestPermissions and 54322 for requestPermissionsWithCallback, as the tests pass them.
        assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial counts as forever only because no rationale may be shown, so this flag must be
        // set before the result is dispatched.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], !forever);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, CAMERA)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant});
        // The "@android:requestPermissions:" prefix makes Activity.dispatchActivityResult route
        // this result to onRequestPermissionsResult rather than onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, data);
    }

    /** What was started since the last look, the latest first: the activity's class or the intent's action. */
    private String started() {
        StringBuilder sb = new StringBuilder();
        // Each call removes one intent, so the loop empties the record; a second call returns ""
        // until something new starts.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // The permission prompt's intent has no component, so its action is listed; the
            // activities started for the app appear by class name.
            sb.append(i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void requestPermissionsReportsGrantedDeniedAndPermanentlyDenied() {
        activity.requestPermissions(callback, 0, CAMERA);
        answer(54321, PackageManager.PERMISSION_DENIED, false);
        // A plain denial starts only the prompt.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started());

        // The previous answer left the rationale flag true, so it is cleared before asking again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], false);
        activity.requestPermissions(callback, 0, CAMERA);
        answer(54321, PackageManager.PERMISSION_DENIED, true);
        // permanently denied: the settings prompt follows the answer
        assertEquals(AppSettingsDialogHolderActivity.class.getName() + " " + PackageManager.ACTION_REQUEST_PERMISSIONS, started());

        activity.requestPermissions(callback, 0, CAMERA);
        answer(54321, PackageManager.PERMISSION_GRANTED, false);
        // Granted at application level, so the next request finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // No answer() follows this call; the fourth "true" is reported without any prompt.
        activity.requestPermissions(callback, 0, CAMERA);
        // From the four calls: a plain denial, a permanent denial, a grant, and an already-held
        // permission.
        assertEquals(Arrays.asList("false", "false", "true", "true"), results);
    }

    @Test
    public void requestPermissionsWithCallbackReportsGrantedDeniedAndPermanentlyDenied() {
        activity.requestPermissionsWithCallback(activityCallback, CAMERA);
        answer(54322, PackageManager.PERMISSION_DENIED, false);
        activity.requestPermissionsWithCallback(activityCallback, CAMERA);
        answer(54322, PackageManager.PERMISSION_DENIED, true);
        activity.requestPermissionsWithCallback(activityCallback, CAMERA);
        answer(54322, PackageManager.PERMISSION_GRANTED, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        activity.requestPermissionsWithCallback(activityCallback, CAMERA);
        // A grant reports forever as false whether it came from the prompt or was already held;
        // only the second denial reports true.
        assertEquals(Arrays.asList("false/false", "false/true", "true/false", "true/false"), results);
    }
}
