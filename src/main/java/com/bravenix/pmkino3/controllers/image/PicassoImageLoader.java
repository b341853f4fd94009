/*
 * ImageLoader backed by a Picasso instance built once in the constructor, which downloads through
 * the given OkHttpClient. That instance is also installed as Picasso's global singleton. load
 * wraps it in a PicassoImageLoad per URL, and newBlurTransform wraps a blur transformation for use
 * with that request's transform.
 */
package com.bravenix.pmkino3.controllers.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.models.image.ImageLoad;
import com.bravenix.pmkino3.models.image.Transform;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import okhttp3.OkHttpClient;

final class PicassoImageLoader implements ImageLoader {

   private final Picasso picasso;

   public PicassoImageLoader(Pmkino3App application, OkHttpClient okHttpClient) {
      // RGB_565 keeps decoded bitmaps at two bytes per pixel with no alpha channel, so a 100x100
      // image takes 20000 bytes.
      this.picasso = new Picasso.Builder(application)
            .defaultBitmapConfig(Bitmap.Config.RGB_565)
            .downloader(new OkHttp3Downloader(okHttpClient))
            .build();
      // Picasso allows the singleton to be set only once, so creating a second loader in the same
      // process throws IllegalStateException.
      Picasso.setSingletonInstance(this.picasso);
   }

   @Override
   public ImageLoad load(String url) {
      return new PicassoImageLoad(this.picasso, url);
   }

   @Override
   public Transform newBlurTransform(Context context, int radius) {
      return new PicassoTransform(new BlurTransformation(context, radius));
   }

}
