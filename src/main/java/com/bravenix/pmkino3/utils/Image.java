package com.bravenix.pmkino3.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.widget.ImageView;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.interfaces.color.Colors;
import com.bravenix.pmkino3.models.image.ImageLoad;

import io.reactivex.Observable;

/**
 * Image loading through the app's ImageLoader, and colors picked from loaded images.
 */
public final class Image {

    /** Side length the bitmap is scaled down to before its colors are counted. */
    private static final int SAMPLE_SIZE = 24;

    public static ImageLoad load(String url) {
        final Optional<Application> app = Reflective.application();
        if (!app.isPresent()) throw new IllegalStateException("Image.load() before the application exists");
        return App.daggerComponent(app.get()).imageLoader().load(url);
    }

    /**
     * Emits the dominant color of the bitmap together with a readable text color on it. The work
     * runs on the subscribing thread.
     */
    public static Observable<Colors> makeColorful(String url, ImageView view, Bitmap bitmap) {
        return Observable.fromCallable(() -> {
            final int dominant = dominantColor(bitmap);
            final int text = ColorUtils.lightnessOf(dominant) > 0.5 ? Color.BLACK : Color.WHITE;
            return new Colors() {
                @Override
                public int getBackgroundColor() {
                    return dominant;
                }

                @Override
                public int getTextColor() {
                    return text;
                }
            };
        });
    }

    /**
     * Pixels are grouped by their 4 high bits per channel; the fullest group wins and its average
     * is returned.
     */
    private static int dominantColor(Bitmap bitmap) {
        final Bitmap sample = Bitmap.createScaledBitmap(bitmap, SAMPLE_SIZE, SAMPLE_SIZE, true);
        final int[] pixels = new int[SAMPLE_SIZE * SAMPLE_SIZE];
        sample.getPixels(pixels, 0, SAMPLE_SIZE, 0, 0, SAMPLE_SIZE, SAMPLE_SIZE);
        if (sample != bitmap) sample.recycle();

        final SparseIntArray counts = new SparseIntArray();
        int bestBucket = 0, bestCount = 0;
        for (int pixel : pixels) {
            final int bucket = bucketOf(pixel);
            final int count = counts.get(bucket) + 1;
            counts.put(bucket, count);
            if (count > bestCount) {
                bestCount = count;
                bestBucket = bucket;
            }
        }
        long r = 0, g = 0, b = 0;
        for (int pixel : pixels) {
            if (bucketOf(pixel) != bestBucket) continue;
            r += Color.red(pixel);
            g += Color.green(pixel);
            b += Color.blue(pixel);
        }
        return Color.rgb((int) (r / bestCount), (int) (g / bestCount), (int) (b / bestCount));
    }

    private static int bucketOf(int pixel) {
        return ((Color.red(pixel) >> 4) << 8) | ((Color.green(pixel) >> 4) << 4) | (Color.blue(pixel) >> 4);
    }
}
