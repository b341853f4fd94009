package com.bravenix.pmkino3.views.stats.tickets;

import com.bravenix.pmkino3.models.AttendanceStats;

/**
 * A row of the ticket statistics: its list position, its data and its chart color.
 */
public final class AdapterItem {

    public final int index;
    public final AttendanceStats.Item data;
    public final int color;

    public AdapterItem(int index, AttendanceStats.Item data, int color) {
        this.index = index;
        this.data = data;
        this.color = color;
    }
}
