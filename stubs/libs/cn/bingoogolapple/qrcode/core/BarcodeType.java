// Stands in for the QR scanner library's barcode types (BarcodeType).
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /** Every format ZXing core reads. */
    ALL
}
