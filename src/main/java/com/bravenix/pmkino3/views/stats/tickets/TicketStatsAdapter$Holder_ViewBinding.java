/*
 * Fills a ticket-statistics row holder from its inflated row view. The colour indicator and four
 * text views are looked up by id, and three resource values are read through the view's context:
 * the indicator base width in pixels, the 3D icon and the info separator. unbind releases only the
 * view references and may run once; the resource values stay on the holder.
 */
package com.bravenix.pmkino3.views.stats.tickets;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.drivein.android.R;

public final class TicketStatsAdapter$Holder_ViewBinding implements Unbinder
{
    private TicketStatsAdapter.Holder target;

    public TicketStatsAdapter$Holder_ViewBinding(TicketStatsAdapter.Holder target, View source)
    {
        this.target = target;

        // Each lookup fails with an exception naming the field when the id is absent from the row
        // layout, so the layout and the holder must stay in step.
        target.colorIndicator = Utils.findRequiredView(source, R.id.view_color_indicator, "field 'colorIndicator'");
        target.tvMovieName = Utils.findRequiredViewAsType(source, R.id.tv_movie_name, "field 'tvMovieName'", TextView.class);
        target.tvPerformanceInfo = Utils.findRequiredViewAsType(source, R.id.tv_performance_info, "field 'tvPerformanceInfo'", TextView.class);
        target.tvTheatreName = Utils.findRequiredViewAsType(source, R.id.tv_theatre_name, "field 'tvTheatreName'", TextView.class);
        target.tvCounts = Utils.findRequiredViewAsType(source, R.id.tv_stats_counts, "field 'tvCounts'", TextView.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        // getDimensionPixelSize turns the dimension into a whole number of pixels, which the
        // holder later multiplies for the selected row.
        target.baseWidth = res.getDimensionPixelSize(R.dimen.stats_list_indicator_base_width);
        target.is3dIcon = ContextCompat.getDrawable(context, R.drawable.ic_3d);
        target.infoSeparator = res.getString(R.string.tv_statistics_tickets_info_separator);
    }

    @Override
    public void unbind()
    {
        TicketStatsAdapter.Holder target = this.target;
        // A second unbind throws, because target is already null after the first.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.colorIndicator = null;
        target.tvMovieName = null;
        target.tvPerformanceInfo = null;
        target.tvTheatreName = null;
        target.tvCounts = null;
    }
}
