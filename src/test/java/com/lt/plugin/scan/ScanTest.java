/*
 * Drives the Scan module. openScanner grants the camera, calls startScan with results::add as the
 * result callback, and passes an album handler that only keeps its answer callback in albumAnswer.
 * It then checks that the intent started for a result targets QrActivity and builds that activity
 * from the same intent. close() checks that QrActivity is finishing and returns its result code
 * and intent to MainActivity; only then does text reach results. qrImage renders a real QR code,
 * so ZXing decoding runs for real.
 */
package com.lt.plugin.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageButton;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lt.app.MainActivity;
import com.lt.plugin.PermissionActivity;
import com.lt.plugin.PluginBridge;
import com.lt.plugin.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Scan as the app registers it: startScan through QrActivity, and scanBitmap. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Every text startScan reports, in order, across all scans in a test.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Set only when QrActivity calls the album handler; the test answers through it later.
     */
    private ResultCallback<String> albumAnswer;
    private Scan scan;
    private MainActivity main;
    /**
     * Kept for close(), because receiveResult must be given the intent that was started.
     */
    private Intent request;

    @Before
    public void setUp() {
        scan = (Scan) PluginBridge.getInstance().getModule("Scan");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** startScan with the camera granted: the request for QrActivity, which is then opened. */
    private QrActivity openScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The album handler receives the activity and a callback, and the test only stores the
        // callback.
        scan.startScan(main, results::add, (PermissionActivity activity, ResultCallback<String> answer) -> albumAnswer = answer);
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(QrActivity.class.getName(), request.getComponent().getClassName());
        // Built from the request so that QrActivity sees the same intent and extras the app sent.
        return Robolectric.buildActivity(QrActivity.class, request).setup().get();
    }

    /** Hands QrActivity's result back to the activity that started it. */
    private void close(QrActivity qr) {
        assertTrue(qr.isFinishing());
        // Without this, MainActivity never gets the result and results stays unchanged.
        shadowOf(main).receiveResult(request, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    }

    private static Bitmap qrImage(String text) throws WriterException {
        // A 200 by 200 module matrix from ZXing's own encoder.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // A true module becomes an opaque black pixel and a false one an opaque white
                // pixel.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return bitmap;
    }

    @Test
    public void spottedCodeReturnsItsTextAndBackReturnsEmpty() throws Exception {
        // The scanner view is fed a frame that holds the code, and it must finish on its own with
        // that text.
        QrActivity qr = openScanner();
        ((ZXingView) qr.findViewById(R.id.zxingview)).onPreviewFrame(qrImage("https://example.com/a"));
        close(qr);

        qr = openScanner();
        // The back button closes the scanner with an empty text.
        qr.findViewById(R.id.nav_back).performClick();
        close(qr);

        // List.toString shows the back result as an empty second element after the comma.
        assertEquals("[https://example.com/a, ]", results.toString());
    }

    @Test
    public void albumEmptyAnswerKeepsScannerOpenAndTextClosesIt() throws Exception {
        QrActivity qr = openScanner();
        qr.findViewById(R.id.qr_album).performClick();
        // An empty album answer leaves the scanner open and shows the scan_qr_failed toast.
        albumAnswer.onResult("");
        assertFalse(qr.isFinishing());
        assertEquals(qr.getString(R.string.scan_qr_failed), ShadowToast.getTextOfLatestToast());

        // Any non-empty album answer closes the scanner and is reported as the result.
        albumAnswer.onResult("from album");
        close(qr);
        assertEquals("[from album]", results.toString());
    }

    @Test
    public void lightButtonFlipsItsImage() throws Exception {
        QrActivity qr = openScanner();
        ImageButton light = qr.findViewById(R.id.btn_light);
        // Each click flips the drawable. Because the drawables are separate instances, they are
        // compared by their GradientDrawable colour, which requires both to be GradientDrawables.
        light.performClick();
        assertEquals(colour(qr, R.drawable.scan_ic_light_on), colour(light));
        light.performClick();
        assertEquals(colour(qr, R.drawable.scan_ic_light_off), colour(light));
    }

    private static int colour(ImageButton button) {
        return ((GradientDrawable) button.getDrawable()).getColor().getDefaultColor();
    }

    private static int colour(Activity activity, int drawable) {
        return ((GradientDrawable) activity.getDrawable(drawable)).getColor().getDefaultColor();
    }

    @Test
    public void cameraDeniedOpensNothingAndAnswersNothing() {
        // No camera grant and no album handler are given here.
        scan.startScan(main, results::add, null);
        // The denial is delivered straight to onRequestPermissionsResult with request code 54321.
        main.onRequestPermissionsResult(54321, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next == null || !QrActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(results.isEmpty());
    }

    @Test
    public void featureOffShowsModuleMissing() throws Exception {
        // With an empty feature list, startScan opens nothing and shows an alert dialog, and
        // scanBitmap returns "" even for a readable code.
        PluginBridge.getInstance().setFeatures(new int[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.startScan(main, results::add, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("", scan.scanBitmap(main, qrImage("x")));
        assertTrue(results.isEmpty());
    }

    @Test
    public void scanBitmapReadsTheCode() throws Exception {
        // A round trip: the text encoded by qrImage must come back from scanBitmap unchanged.
        assertEquals("first text", scan.scanBitmap(main, qrImage("first text")));
    }
}
