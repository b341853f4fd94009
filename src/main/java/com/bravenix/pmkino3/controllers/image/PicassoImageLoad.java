/*
 * Wraps one Picasso request for a single URL as an ImageLoad that callers set up with chained
 * calls and then start with into or intoBitmap. Start and success callbacks are collected in
 * lists, and each list is created on its first registration. into loads straight into the view
 * when no callback list exists. Otherwise it loads through a Target that runs the callbacks and
 * then updates the view. The view's tag keeps that Target alive until the load succeeds or fails.
 */
package com.bravenix.pmkino3.controllers.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.functions.Action2;
import com.bravenix.pmkino3.functions.Action3;
import com.bravenix.pmkino3.models.image.ImageLoad;
import com.bravenix.pmkino3.models.image.Transform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

final class PicassoImageLoad implements ImageLoad {

   final String url;

   /**
    * Created from the URL in the constructor; transform adds to this same request builder, so a
    * transform affects only loads started after it is added.
    */
   RequestCreator load;

   /**
    * Each callback list stays null until an action is registered, and into and callIfPresent both
    * rely on null meaning "no callbacks".
    */
   List<Action2<String, ImageView>> start;
   List<Action3<String, ImageView, Bitmap>> success;
   List<Action2<String, ImageView>> error;

   public PicassoImageLoad(Picasso picasso, String url) {
      this.url = url;
      this.load = picasso.load(url);
   }

   @Override
   public ImageLoad doOnStart(Action2<String, ImageView> action) {
      if (this.start == null) {
         this.start = new ArrayList<>();
      }
      this.start.add(action);
      return this;
   }

   @Override
   public ImageLoad doOnSuccess(Action3<String, ImageView, Bitmap> action) {
      if (this.success == null) {
         this.success = new ArrayList<>();
      }
      this.success.add(action);
      return this;
   }

   @Override
   public ImageLoad transform(Transform transform) {
      // Only transforms made by PicassoTransform can be applied, since their wrapped Picasso
      // transformation is what goes into the request.
      if (transform instanceof PicassoTransform) {
         PicassoTransform picassoTransform = (PicassoTransform) transform;
         this.load.transform(picassoTransform.transformation);
      } else {
         throw new RuntimeException("invalid transform class: " + transform.getClass());
      }
      return this;
   }

   @Override
   public void into(final ImageView view) {
      // When no callback list exists, Picasso loads into the view directly and no Target or view
      // tag is used.
      if ((this.start == null) && (this.success == null) && (this.error == null)) {
         this.load.into(view);
      } else {
         this.load.into(newTarget(view));
      }
   }

   @Override
   public Bitmap intoBitmap() {
      try {
         // Picasso's get loads synchronously on the calling thread; an IOException is logged and
         // turned into a null return.
         return this.load.get();
      } catch (IOException e) {
         Timber.e(e, "PicassoImageLoad.intoBitmap exception");
      }
      return null;
   }

   private Target newTarget(ImageView view) {
      Target target = new Target() {

         @Override
         public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Start callbacks run before the placeholder is shown, and the view may be null, in
            // which case only the callbacks fire.
            PicassoImageLoad.callIfPresent(start, action -> action.call(PicassoImageLoad.this.url, view));
            if (view != null) {
               view.setImageDrawable(placeHolderDrawable);
            }
         }

         @Override
         public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            PicassoImageLoad.callIfPresent(success, action -> action.call(PicassoImageLoad.this.url, view, bitmap));
            if (view != null) {
               view.setImageBitmap(bitmap);
               // Clearing the tag drops the strong reference set in newTarget, so the Target can
               // be collected once the load is done.
               view.setTag(null);
            }
         }

         @Override
         public void onBitmapFailed(Exception exception, Drawable errorDrawable) {
            PicassoImageLoad.callIfPresent(error,
                  action -> action.call(PicassoImageLoad.this.url, view));
            if (view != null) {
               view.setImageDrawable(errorDrawable);
               view.setTag(null);
            }
         }
      };
      // Picasso keeps targets weakly, so the view's tag holds a strong reference until the load ends
      if (view != null) {
         view.setTag(target);
      }
      return target;
   }

   /**
    * A null list is skipped, so a callback kind that was never registered costs nothing.
    */
   static <T> void callIfPresent(List<T> list, Action1<T> action) {
      if (list != null) {
         for (T item : list) {
            action.call(item);
         }
      }
   }

}
