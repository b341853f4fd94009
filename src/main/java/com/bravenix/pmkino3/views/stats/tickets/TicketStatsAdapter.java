/*
 * Backs the ticket-statistics list, turning each AdapterItem into a row with movie and theatre
 * names, purchased and reserved counts, a performance line, and a colour bar matching the item's
 * chart colour. The adapter keeps at most one selected row by its index. setSelectedItem toggles
 * the selection and refreshes the old and new rows, and each Holder reads selectedIndex while
 * binding to widen the selected row's colour bar. The formatter passed at construction formats the
 * show time in every row.
 */
package com.bravenix.pmkino3.views.stats.tickets;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;

import com.annimon.stream.Collectors;
import com.annimon.stream.OptionalInt;
import com.annimon.stream.Stream;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.ui.model.RvBaseAdapter;
import com.bravenix.ui.model.RvBaseHolder;

import de.drivein.android.R;

import org.threeten.bp.format.DateTimeFormatter;

public class TicketStatsAdapter extends RvBaseAdapter<AdapterItem>
{
    final DateTimeFormatter timeFormatter;
    float total;
    /**
     * -1 means no row is selected; otherwise it is the AdapterItem index of the selected row.
     */
    int selectedIndex = -1;

    public TicketStatsAdapter(DateTimeFormatter timeFormatter)
    {
        this.timeFormatter = timeFormatter;
    }

    @Override
    protected RvBaseHolder<AdapterItem> createViewHolder(LayoutInflater inflater,
                                                         ViewGroup parent, int viewType)
    {
        return new Holder(inflater, parent);
    }

    public void setTotal(float total)
    {
        this.total = total;
    }

    public void setSelectedItem(AdapterItem item)
    {
        final int index = (item != null) ? item.index : -1;
        final int oldSelected = selectedIndex;
        // Choosing the selected row again clears the selection: with row 3 selected, passing row 3
        // sets -1 while passing row 5 sets 5. Passing null ends at -1 in every case.
        selectedIndex = (selectedIndex != index) ? index : -1;
        // Both the previous and the new row are rebound, so only the new one shows the wide
        // indicator.
        notifyItemChanged(oldSelected);
        notifyItemChanged(selectedIndex);
    }

    public AdapterItem getSelectedItem()
    {
        return selectedIndex == -1 ? null : getItemAt(selectedIndex);
    }

    final class Holder extends RvBaseHolder<AdapterItem>
    {
        @BindView(R.id.view_color_indicator)
        View colorIndicator;
        @BindView(R.id.tv_movie_name)
        TextView tvMovieName;
        @BindView(R.id.tv_performance_info)
        TextView tvPerformanceInfo;
        @BindView(R.id.tv_theatre_name)
        TextView tvTheatreName;
        @BindView(R.id.tv_stats_counts)
        TextView tvCounts;

        @BindDimen(R.dimen.stats_list_indicator_base_width)
        int baseWidth;
        @BindDrawable(R.drawable.ic_3d)
        Drawable is3dIcon;
        @BindString(R.string.tv_statistics_tickets_info_separator)
        String infoSeparator;

        protected Holder(LayoutInflater inflater, ViewGroup parent)
        {
            super(inflater, parent, R.layout.list_ticket_stats_item);
            // Pads the bound separator with a space on each side, so a separator of | joins the
            // parts as " | ".
            infoSeparator = " " + infoSeparator + " ";
        }

        @Override
        protected void onBindItem(AdapterItem item)
        {
            colorIndicator.setBackgroundColor(item.color);
            tvMovieName.setText(item.data.getMovieName());
            tvTheatreName.setText(item.data.getTheatreName());
            tvCounts.setText(getResources().getString(
                    R.string.tv_statistics_tickets_counts,
                    KinoUtil.toNumberString(item.data.purchasedCount()),
                    KinoUtil.toNumberString(item.data.reservedCount())));

            formatPerformanceInfo(item);
            // The selected row's colour bar is three times the base width, e.g. 12 px instead of 4
            // px.
            colorIndicator.getLayoutParams().width = (item.index == selectedIndex)
                    ? baseWidth * 3 : baseWidth;
        }

        private void formatPerformanceInfo(AdapterItem item)
        {
            final Resources res = getResources();
            // The slots hold week, time and 3D marker in that order; slots left null are dropped
            // before joining.
            final String[] parts = new String[3];
            OptionalInt weekNumber = item.data.weekAtTheatre();
            if (weekNumber.isPresent())
                parts[0] = res.getString(R.string.tv_statistics_tickets_info_week, weekNumber.getAsInt());
            parts[1] = timeFormatter.format(item.data.getTime());

            Drawable icon3d = null;
            if (item.data.is3dPerformance())
            {
                icon3d = is3dIcon;
                // empty part so that a separator precedes the 3D icon
                parts[2] = "";
            }
            // Passing null when the show is not 3D removes any icon left over from an item
            // previously bound to this recycled holder.
            tvPerformanceInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, icon3d, null);
            tvPerformanceInfo.setText(Stream.of(parts)
                    .filter(s -> s != null)
                    .collect(Collectors.joining(infoSeparator)));
        }
    }
}
