// Stands in for the QR scanner library's ZXing scanner view, under the names the callers write.
// The camera is a device that is not here: a frame reaches the view through onPreviewFrame, and
// decoding it is real, with ZXing core.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.a.b;
import cn.bingoogolapple.qrcode.a.f;

import com.google.zxing.DecodeHintType;

import java.util.Map;

// The decoder class a is named in full: the inherited delegate type f.a hides it here.
public class ZXingView extends f {
    private Map<DecodeHintType, Object> hints = cn.bingoogolapple.qrcode.zxing.a.ALL_HINTS;

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the formats to read: given hints, or else every format. */
    public void ʻ(b type, Map<DecodeHintType, Object> hints) {
        this.hints = hints != null ? hints : cn.bingoogolapple.qrcode.zxing.a.ALL_HINTS;
    }

    /** A frame of the camera: while spotting, a code found in it goes to the delegate. */
    public void onPreviewFrame(Bitmap frame) {
        if (!isSpotting() || delegate == null) return;
        String result = cn.bingoogolapple.qrcode.zxing.a.decode(frame, hints);
        if (!TextUtils.isEmpty(result)) delegate.ʻ(result);
    }
}
