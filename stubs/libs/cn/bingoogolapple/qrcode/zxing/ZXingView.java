// Stands in for the QR scanner library's ZXing scanner view (ZXingView).
// The camera is a device that is not here: a frame reaches the view through onPreviewFrame, and
// decoding it is real, with ZXing core.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.DecodeHintType;

import java.util.Map;

public class ZXingView extends QRCodeView {
    private Map<DecodeHintType, Object> hints = QRCodeDecoder.ALL_HINTS;

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the formats to read: given hints, or else every format. */
    public void setType(BarcodeType type, Map<DecodeHintType, Object> hints) {
        // The type is ignored here, whereas the library picks hints by type and uses these only
        // for CUSTOM.
        this.hints = hints != null ? hints : QRCodeDecoder.ALL_HINTS;
    }

    /** A frame of the camera: while spotting, a code found in it goes to the delegate. */
    public void onPreviewFrame(Bitmap frame) {
        if (!isSpotting() || delegate == null) return;
        String result = QRCodeDecoder.decode(frame, hints);
        if (!TextUtils.isEmpty(result)) delegate.onScanQRCodeSuccess(result);
    }
}
