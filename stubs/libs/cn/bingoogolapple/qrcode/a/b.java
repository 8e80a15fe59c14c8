// Stands in for the QR scanner library's barcode types (BarcodeType), under the name the callers write.
package cn.bingoogolapple.qrcode.a;

public enum b {
    /** Every format ZXing core reads. */
    ALL
}
