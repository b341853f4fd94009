package com.bravenix.pmkino3.views.main.booking.selected;

import androidx.annotation.Nullable;

import com.bravenix.pmkino3.models.SeatType;
import com.bravenix.pmkino3.models.TicketCounts;

import java.util.HashMap;

/**
 * What the ticket count screen needs: the most tickets allowed, the seat types with their price
 * groups (keyed by seat type id) and the counts chosen before, if any.
 */
public final class RequestTicketSelection {

    private final int maxSeats;
    private final HashMap<String, SeatType> seatTypes;
    @Nullable private final TicketCounts initialCounts;

    public RequestTicketSelection(int maxSeats, HashMap<String, SeatType> seatTypes, @Nullable TicketCounts initialCounts) {
        this.maxSeats = maxSeats;
        this.seatTypes = seatTypes;
        this.initialCounts = initialCounts;
    }

    public int getMaxSeats() {
        return maxSeats;
    }

    public HashMap<String, SeatType> getSeatTypes() {
        return seatTypes;
    }

    @Nullable
    public TicketCounts getInitialCounts() {
        return initialCounts;
    }
}
