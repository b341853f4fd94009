// Stand-in for ChipCloud 2.x (com.github.fiskurgit:ChipCloud, JitPack), which no registry here
// serves: only the members this app calls.
package eu.fiskur.chipcloud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** A rounded label: filled with the accent colour when selected, light grey otherwise. */
class Chip extends TextView {
    private final int accent;
    private final float density;

    Chip(Context context, String text) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        accent = resolveAccent(context);
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(android.text.TextUtils.TruncateAt.END);
        setMinHeight(px(32));
        setPadding(px(12), px(4), px(12), px(4));
        setClickable(true);
        applyLook(false);
    }

    void applyLook(boolean selected) {
        setSelected(selected);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(px(16));
        if (selected) {
            bg.setColor(accent);
            setTextColor(0xFFFFFFFF);
        } else {
            bg.setColor(0xFFE0E0E0);
            bg.setStroke(Math.max(1, px(1)), 0xFFBDBDBD);
            setTextColor(0xDE000000);
        }
        setBackground(bg);
    }

    private int px(int dp) {
        return Math.round(dp * density);
    }

    private static int resolveAccent(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return tv.data;
        }
        return 0xFF607D8B;
    }
}
