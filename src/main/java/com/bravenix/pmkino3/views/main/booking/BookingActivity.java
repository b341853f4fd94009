package com.bravenix.pmkino3.views.main.booking;

import android.content.Context;
import android.content.Intent;

import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.PerformanceType;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.views.base.BaseFragment;
import com.bravenix.pmkino3.views.base.FragmentActivity;
import com.bravenix.pmkino3.views.main.booking.assigned.AssignedBookingFragment;
import com.bravenix.pmkino3.views.main.booking.selected.SelectedBookingFragment;

/**
 * Booking screen. A new booking (extras "movie", "performance") uses the seat map for CHOOSE
 * performances and counts per seat type otherwise; with "tickets" it shows their seats.
 */
public class BookingActivity extends FragmentActivity<BaseFragment> {

    /**
     * Shows the seats of the given tickets.
     */
    public static Intent newIntent(Context context, Purchase purchase) {
        final Tickets tickets = (Tickets) purchase;
        return new Intent(context, BookingActivity.class)
                .putExtra("tickets", tickets)
                .putExtra("performance", tickets.getPerformance());
    }

    @Override
    protected Class<BaseFragment> fragmentClass() {
        final Performance performance = getIntent().getParcelableExtra("performance");
        final boolean seatMap = getIntent().hasExtra("tickets")
                || performance == null || performance.getType() == PerformanceType.CHOOSE;
        return cast(seatMap ? SelectedBookingFragment.class : AssignedBookingFragment.class);
    }

    @SuppressWarnings("unchecked")
    private static Class<BaseFragment> cast(Class<? extends BaseFragment> fragmentClass) {
        return (Class<BaseFragment>) fragmentClass;
    }

    /**
     * The header's back button goes through the fragment, which closes an open ticket count
     * screen first.
     */
    @Override
    protected boolean handleBackPress() {
        return true;
    }
}
