/*
 * Animates a view's layout height between 0 and its full size as RxJava Completables, so chart
 * switches can be chained. Each animation lasts DURATION_MS and writes the animated value into the
 * view's own LayoutParams on every frame. At the end it puts the original layout height back, so
 * later layouts use the declared size again.
 */
package com.bravenix.pmkino3.views.stats.tickets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Completable;

/**
 * Height animations for switching between the charts. Each completes when its animation ends;
 * disposing cancels the animation. Subscribe on the main thread.
 */
final class GraphAnimations {

    private static final long DURATION_MS = 250;

    private GraphAnimations() {
    }

    /**
     * Shrinks the view to height 0 and hides it; its layout height is restored afterwards.
     */
    static Completable collapseView(View view) {
        return Completable.create(emitter -> {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            // Saved so the declared value, such as WRAP_CONTENT, survives the frames that
            // overwrite params.height.
            final int layoutHeight = params.height;
            // Starts from the current measured height, so a view already at height 0 just waits
            // out the duration.
            final ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
            animator.setDuration(DURATION_MS);
            animator.addUpdateListener(a -> {
                params.height = (int) a.getAnimatedValue();
                view.setLayoutParams(params);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is hidden before the height is restored, so the restored size never
                    // shows. ValueAnimator.cancel also calls onAnimationEnd, so disposing hides
                    // the view too; completing a disposed emitter is ignored.
                    view.setVisibility(View.GONE);
                    params.height = layoutHeight;
                    view.setLayoutParams(params);
                    emitter.onComplete();
                }
            });
            emitter.setCancellable(animator::cancel);
            animator.start();
        });
    }

    /**
     * Shows the view and grows it from height 0 to its layout height.
     */
    static Completable expandView(View view) {
        return Completable.create(emitter -> {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            final int layoutHeight = params.height;
            int targetHeight = layoutHeight;
            // Values of 0 or below include MATCH_PARENT (-1) and WRAP_CONTENT (-2), which are not
            // pixel heights, so the target is measured instead.
            if (targetHeight <= 0) {
                // match_parent / wrap_content: the height the view wants at its parent's width.
                final View parent = (View) view.getParent();
                view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                targetHeight = view.getMeasuredHeight();
            }
            // The height is set to 0 before the view turns visible, so the view does not appear at
            // full size for a frame.
            params.height = 0;
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);

            final ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
            animator.setDuration(DURATION_MS);
            animator.addUpdateListener(a -> {
                params.height = (int) a.getAnimatedValue();
                view.setLayoutParams(params);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    params.height = layoutHeight;
                    view.setLayoutParams(params);
                    emitter.onComplete();
                }
            });
            emitter.setCancellable(animator::cancel);
            animator.start();
        });
    }
}
