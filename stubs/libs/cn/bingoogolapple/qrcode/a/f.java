// Stands in for the QR scanner library's scanner view (QRCodeView), under the names the callers write.
// The camera is a device that is not here: this plain view keeps the state the calls set.
package cn.bingoogolapple.qrcode.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class f extends FrameLayout {
    /** What the scanner tells its host. */
    public interface a {
        /** The camera's picture turned dark or light. */
        void ʻ(boolean isDark);

        /** A code was spotted; its text. */
        void ʻ(String result);

        /** The camera could not be opened. */
        void ʻ();
    }

    protected a delegate;
    private boolean spotting;

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(a delegate) {
        this.delegate = delegate;
    }

    /** Starts the camera (none here). */
    public void ʾ() {
    }

    /** Stops the camera, and with it the spotting. */
    public void ʿ() {
        spotting = false;
    }

    /** Starts spotting codes, starting the camera first if needed. */
    public void ˊ() {
        ʾ();
        spotting = true;
    }

    /** Stops spotting codes. */
    public void ˉ() {
        spotting = false;
    }

    /** Switches the light on: the camera's light is not here. */
    public void ˋ() {
    }

    /** Switches the light off. */
    public void ˎ() {
    }

    /** Releases the camera and the delegate. */
    public void ˏ() {
        ʿ();
        delegate = null;
    }

    public boolean isSpotting() {
        return spotting;
    }
}
