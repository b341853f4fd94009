package com.bravenix.pmkino3.interfaces.barcode;

import android.graphics.Bitmap;

import com.bravenix.pmkino3.models.barcode.BarCodeType;

/**
 * Renders a payload as a bar code image of the given type.
 */
public interface BarCodeGenerator {

    Bitmap create(String payload, BarCodeType type);
}
