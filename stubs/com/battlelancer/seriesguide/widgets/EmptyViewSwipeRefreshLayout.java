// Stand-in for EmptyViewSwipeRefreshLayout from SeriesGuide (com.battlelancer.seriesguide, copied
// into apps rather than published), which no registry here serves: only the members this app calls.
package com.battlelancer.seriesguide.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout whose pull is blocked while any of several descendants (e.g. a list and its
 * empty view) is visible and can still scroll up.
 */
public class EmptyViewSwipeRefreshLayout extends SwipeRefreshLayout {
    private int[] swipeableChildren;

    public EmptyViewSwipeRefreshLayout(Context context) {
        super(context);
    }

    public EmptyViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ids of the descendants checked by canChildScrollUp(); none set means default behaviour. */
    public void setSwipeableChildren(int... ids) {
        swipeableChildren = ids == null ? null : ids.clone();
    }

    @Override
    public boolean canChildScrollUp() {
        if (swipeableChildren == null || swipeableChildren.length == 0) return super.canChildScrollUp();
        for (int id : swipeableChildren) {
            View view = findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE && view.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
