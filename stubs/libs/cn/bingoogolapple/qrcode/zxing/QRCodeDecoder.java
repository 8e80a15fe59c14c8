// Stands in for the QR scanner library's decoder (QRCodeDecoder).
// Decoding is real, with ZXing core.
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeDecoder {
    /** Every format, trying harder, texts in UTF-8. */
    static final Map<DecodeHintType, Object> ALL_HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    static {
        ALL_HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        ALL_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    /** The text of the code in the image, "" when it holds none. */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        return decode(bitmap, ALL_HINTS);
    }

    static String decode(Bitmap bitmap, Map<DecodeHintType, Object> hints) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            // Failure gives "" here, whereas the library retries with another binarizer and then
            // returns null.
            return "";
        }
    }
}
