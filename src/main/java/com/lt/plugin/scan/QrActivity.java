/*
 * Full-screen QR and barcode scanner that returns the decoded string to its caller as the
 * "k_result" extra with RESULT_OK. The camera and scanning run only between onResume and onPause.
 * lightOn holds the flashlight state so it can be reapplied after a pause. Picking from the album
 * is handed to Scan.resultCallback, which Scan sets before launching this screen, and a non-empty
 * result from it finishes the screen the same way a camera scan does.
 */
package com.lt.plugin.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lt.plugin.LinkOpener;
import com.lt.plugin.PermissionActivity;
import com.lt.plugin.ResultCallback;

public class QrActivity extends PermissionActivity implements View.OnClickListener, QRCodeView.Delegate {
    /**
     * onPause closes the flashlight without clearing this flag, so onResume turns it back on.
     */
    private boolean lightOn = false;
    private ZXingView zxingView;
    private ImageButton lightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses the full-screen
        // style.
        setTheme(R.style.AppTheme_FullScreen);
        setContentView(R.layout.scan_activity_qr);
        zxingView = findViewById(R.id.zxingview);
        zxingView.setDelegate(this);
        // All barcode formats are scanned, with null passed as the hints argument.
        zxingView.setType(BarcodeType.ALL, null);
        findViewById(R.id.nav_back).setOnClickListener(this);
        findViewById(R.id.qr_album).setOnClickListener(this);
        lightButton = findViewById(R.id.btn_light);
        lightButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera starts here and is stopped in onPause, so it is held only while the screen is
        // in the foreground.
        zxingView.startCamera();
        zxingView.startSpotAndShowRect();
        if (lightOn) {
            zxingView.openFlashlight();
        }
    }

    @Override
    protected void onPause() {
        // The flashlight is closed along with the camera, but lightOn keeps its value for the next
        // onResume.
        zxingView.stopCamera();
        zxingView.stopSpotAndHiddenRect();
        if (lightOn) {
            zxingView.closeFlashlight();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before super.onDestroy finishes the teardown.
        zxingView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 100 milliseconds. Devices without a vibrator service are skipped.
            vibrator.vibrate(100);
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        finishWithResult(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // A camera failure only shows a toast, and the screen stays open with no result set.
        Toast.makeText(this, R.string.scan_qr_error, Toast.LENGTH_LONG).show();
    }

    private void finishWithResult(String result) {
        // Only non-empty results vibrate. A null result is stored as "", so the caller always
        // reads a string with RESULT_OK.
        if (!TextUtils.isEmpty(result)) vibrate();
        Intent intent = new Intent();
        intent.putExtra("k_result", result == null ? "" : result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_back) {
            finish();
        } else if (v.getId() == R.id.qr_album) {
            // Without a callback from Scan, the album button does nothing.
            if (Scan.resultCallback == null) return;
            Scan.resultCallback.onResult(this, new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    // An empty album result keeps the scanner open and shows a failure toast.
                    if (TextUtils.isEmpty(result)) {
                        LinkOpener.showToast(QrActivity.this, R.string.scan_qr_failed);
                    } else {
                        finishWithResult(result);
                    }
                }
            });
        } else if (v.getId() == R.id.btn_light) {
            if (lightOn) {
                lightButton.setImageResource(R.drawable.scan_ic_light_off);
                zxingView.closeFlashlight();
            } else {
                lightButton.setImageResource(R.drawable.scan_ic_light_on);
                zxingView.openFlashlight();
            }
            // The flag flips only after the icon and flashlight have been switched, so it always
            // describes the current state.
            lightOn = !lightOn;
        }
    }
}
