// Stands in for the QR scanner library's scanner view (QRCodeView).
// The camera is a device that is not here: this plain view keeps the state the calls set.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    /** What the scanner tells its host. */
    public interface Delegate {
        /** The camera's picture turned dark or light. */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /** A code was spotted; its text. */
        void onScanQRCodeSuccess(String result);

        /** The camera could not be opened. */
        void onScanQRCodeOpenCameraError();
    }

    protected Delegate delegate;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Starts the camera (none here). */
    public void startCamera() {
    }

    /** Stops the camera, and with it the spotting. */
    public void stopCamera() {
        spotting = false;
    }

    /** Starts spotting codes, starting the camera first if needed (no scan box is drawn here). */
    public void startSpotAndShowRect() {
        startCamera();
        spotting = true;
    }

    /** Stops spotting codes (no scan box is drawn here). */
    public void stopSpotAndHiddenRect() {
        spotting = false;
    }

    /** Switches the light on: the camera's light is not here. */
    public void openFlashlight() {
    }

    /** Switches the light off. */
    public void closeFlashlight() {
    }

    /** Releases the camera and the delegate. */
    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public boolean isSpotting() {
        return spotting;
    }
}
