/*
 * Names the two barcode symbologies the code distinguishes, QR and Code 128.
 */
package com.bravenix.pmkino3.models.barcode;

public enum BarCodeType {
    QRCODE,
    CODE128
}
