/*
 * find always returns a present generator whose size is fixed from the display metrics at the time
 * of the call, so a later rotation doesn't change it. create encodes the payload into a zxing bit
 * matrix, and toBitmap turns each cell of the matrix into a black or white ARGB pixel.
 */
package com.bravenix.pmkino3.controllers.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.interfaces.barcode.BarCodeGenerator;
import com.bravenix.pmkino3.models.barcode.BarCodeType;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Finds the bar code generator of this build: zxing, rendering at the screen's shorter side so
 * the zoomed code stays sharp.
 */
public final class BarCodeGenerators {

    private BarCodeGenerators() {
    }

    public static Optional<BarCodeGenerator> find(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080×2340 screen gives size 1080.
        return Optional.of(new ZxingBarCodeGenerator(Math.min(metrics.widthPixels, metrics.heightPixels)));
    }

    static final class ZxingBarCodeGenerator implements BarCodeGenerator {

        private final int size;

        ZxingBarCodeGenerator(int size) {
            this.size = size;
        }

        @Override
        public Bitmap create(String payload, BarCodeType type) {
            final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // UTF-8 allows non-ASCII payloads to be encoded. A margin of 1 keeps a quiet zone one
            // module wide, smaller than zxing's default.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            try {
                switch (type) {
                    case QRCODE:
                        return toBitmap(new MultiFormatWriter().encode(payload, BarcodeFormat.QR_CODE, size, size, hints));
                    case CODE128:
                        // Code 128 is one-dimensional, so it gets a strip a third as tall as it is
                        // wide; with size 1080 the requested area is 1080×360.
                        return toBitmap(new MultiFormatWriter().encode(payload, BarcodeFormat.CODE_128, size, size / 3, hints));
                    default:
                        throw new IllegalArgumentException("unsupported bar code type: " + type);
                }
            } catch (WriterException e) {
                // Both an encoding failure and an unknown type surface as
                // IllegalArgumentException, so callers handle a single unchecked type.
                throw new IllegalArgumentException("can't encode bar code payload", e);
            }
        }

        private static Bitmap toBitmap(BitMatrix matrix) {
            final int width = matrix.getWidth();
            final int height = matrix.getHeight();
            // The pixel array is filled row by row, with pixel (x, y) at y * width + x, which is
            // the layout Bitmap.createBitmap expects when the stride equals the width.
            final int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                final int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
