/*
 * Static view helpers: list dividers built from dimension resources, visibility toggles, text
 * views and table-row params built in code, a reflective override of ViewPager's page-change
 * scroll duration, and a one-shot pre-draw hook. The two ViewPager field lookups run once when the
 * class loads, and every call reuses them.
 */
package com.bravenix.pmkino3.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TableRow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.ui.PMTextView;
import com.bravenix.util.PMUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.drivein.android.R;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.lang.reflect.Field;

import timber.log.Timber;

public final class Views {

    /**
     * Empty when the private field can't be found, in which case setViewPagerAnimationDuration
     * does nothing.
     */
    private static final Optional<Field> F_VIEWPAGER_SCROLLER = Reflective.field(ViewPager.class, "mScroller", true);
    private static final Optional<Field> F_VIEWPAGER_INTERPOLATOR = Reflective.field(ViewPager.class, "sInterpolator", true);

    public static RecyclerView.ItemDecoration divider(Context context) {
        Resources resources = context.getResources();
        int dividerHeight = resources.getDimensionPixelSize(R.dimen.list_item_divider_height);
        // A divider height of zero turns dividers off. The method then returns null, so callers
        // must check the result before adding it as an item decoration.
        if (dividerHeight == 0) return null;
        int dividerMargin = resources.getDimensionPixelSize(R.dimen.list_item_divider_margin);
        return new HorizontalDividerItemDecoration.Builder(context)
                .color(PMUtil.support23getColor(context, R.color.bg_divider))
                .margin(dividerMargin, dividerMargin)
                .size(dividerHeight).build();
    }

    public static void setVisibleOrGoneIf(View view, boolean predicate) {
        view.setVisibility(predicate? View.VISIBLE : View.GONE);
    }

    public static void setVisibleOrInvisibleIf(View view, boolean predicate) {
        view.setVisibility(predicate? View.VISIBLE : View.INVISIBLE);
    }

    public static void clearImage(ImageView image) {
        // Uses the transparent color resource as the image, so the view draws nothing.
        image.setImageResource(android.R.color.transparent);
    }

    public static TableRow.LayoutParams tableRowLayoutParams(int size, int weight, int gravity) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(size);
        params.weight = weight;
        params.gravity = gravity;
        return params;
    }

    public static PMTextView textView(Context ctx, String text, int textcolor, String font) {
        // -1 means "leave gravity at the view's default", as the overload below checks.
        return textView(ctx, text, textcolor, font, -1);
    }

    public static PMTextView textView(Context ctx, String text, int textcolor, String font, int gravity) {
        PMTextView textView = new PMTextView(ctx);
        textView.setText(text);
        textView.setTextColor(textcolor);
        if (gravity != -1)
            textView.setGravity(gravity);
        // A null font keeps the view's default typeface.
        if (font != null)
            CalligraphyUtils.applyFontToTextView(ctx, textView, font);
        return textView;
    }

    public static void setViewPagerAnimationDuration(ViewPager viewPager, final int duration) {
        if (!Views.F_VIEWPAGER_SCROLLER.isPresent() || !Views.F_VIEWPAGER_INTERPOLATOR.isPresent()) return;
        Field scrollerField = Views.F_VIEWPAGER_SCROLLER.get();
        Field interpolatorField = Views.F_VIEWPAGER_INTERPOLATOR.get();
        try {
            // The pager's interpolator is a static field, hence get(null). Reusing it keeps the
            // pager's easing curve and changes only the duration. The new Scroller replaces the
            // pager's own instance.
            scrollerField.set(viewPager, new Scroller(viewPager.getContext(), (Interpolator) interpolatorField.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int defaultDuration) {
                    // always use the configured duration instead of the pager's own
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            // Reflection failures are logged and swallowed, and the pager keeps its default scroll
            // duration.
            Timber.w(e, "couldnt");
        }
    }

    public static void doOnceBeforeDraw(final View view, final Action0 action) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first means the action runs only on the first pre-draw
                // pass. Returning false below cancels that one drawing pass, so drawing happens
                // after the action's changes.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                action.call();
                return false;
            }
        });
    }

}
