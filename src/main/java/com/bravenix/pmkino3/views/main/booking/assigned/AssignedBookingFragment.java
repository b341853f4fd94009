/*
 * Loads the performance details and the occupancy together, builds an AssignedBooking from them
 * and lists its items in a RecyclerView, whose count changes update the proceed button. Proceed
 * needs a logged-in user who is not an admin. It sends the selected seats as a new reservation and
 * opens ConfirmActivity with the placed reservation and its total price. booking and
 * performanceInfo stay null until loading succeeds, so proceed does nothing before then. A loading
 * error or a booked-out performance closes the activity.
 */
package com.bravenix.pmkino3.views.main.booking.assigned;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.SeatCoordinates;
import com.bravenix.pmkino3.models.SeatType;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.GetInfo;
import com.bravenix.pmkino3.models.api.PerformanceInfo;
import com.bravenix.pmkino3.models.api.ReservationInfo;
import com.bravenix.pmkino3.models.exception.ApiException;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.utils.ErrorMessages;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.base.BaseFragment;
import com.bravenix.pmkino3.views.main.booking.selected.CantBeBookedException;
import com.bravenix.pmkino3.views.main.booking.selected.PlacedReservation;
import com.bravenix.pmkino3.views.main.confirm.ConfirmActivity;
import com.f2prateek.dart.InjectExtra;

import de.drivein.android.R;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Booking of a performance without seat choice: tickets are counted per seat type and price
 * group, the seats are assigned from the free ones, then the reservation goes to the confirm
 * screen.
 */
public class AssignedBookingFragment extends BaseFragment {

    /**
     * Only passed on to PlacedReservation; loading uses performance alone.
     */
    @InjectExtra("movie")
    Movie movie;

    /**
     * Used for both loading calls and the reservation request.
     */
    @InjectExtra("performance")
    Performance performance;

    private ApiManager apiManager;
    private AuthManager authManager;
    private CinemaInfoProvider cinemaProvider;
    private RxSchedulers schedulers;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private RvBookingItemAdapter adapter;
    private TextView tvProceed;
    private ProgressBar progressBar;

    /**
     * Set only once a booking with at least one item has loaded.
     */
    @Nullable private AssignedBooking booking;
    @Nullable private PerformanceInfo performanceInfo;
    /**
     * The reserve label is the default until the performance info picks reserve or buy.
     */
    private int submitTextRes = R.string.button_reserve_ok_format;

    @Override
    protected void onCreateComponent(AppComponent appComponent) {
        super.onCreateComponent(appComponent);
        apiManager = appComponent.apiManager();
        authManager = appComponent.authManager();
        cinemaProvider = appComponent.cinemaInfoProvider();
        schedulers = appComponent.schedulers();
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_booking_assigned;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.progress_bar);
        tvProceed = view.findViewById(R.id.tv_proceed);
        tvProceed.setOnClickListener(v -> proceed());

        final RecyclerView rvItems = view.findViewById(R.id.rv_items);
        rvItems.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new RvBookingItemAdapter(getLocale());
        rvItems.setAdapter(adapter);
        // Every amount change from the adapter relabels the button with the new total.
        subscriptions.add(adapter.ticketAmountChanges().subscribe(this::updateProceed, Timber::w));
        // Before any data arrives the button is disabled and asks for seats.
        updateProceed(0);

        // Started last, because onBookingLoaded uses the adapter, the button and the progress bar
        // set up above.
        load();
    }

    @Override
    protected void onDestroyedView() {
        super.onDestroyedView();
        // clear, unlike dispose, leaves the composite usable if the view is created again; pending
        // load or reservation results are dropped with it.
        subscriptions.clear();
    }

    /**
     * Nothing is held on the server before the reservation, so back simply leaves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            requireActivity().finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void load() {
        progressBar.setVisibility(View.VISIBLE);
        // zip emits only when both requests succeed; an error from either, or an exception thrown
        // by createBooking, reaches onLoadingError.
        subscriptions.add(Single.zip(apiManager.getPerformanceFullInfo(performance), apiManager.getOccupancy(performance),
                (info, occupied) -> {
                    // Assigned inside the zipper, so it is set before onBookingLoaded reads it.
                    performanceInfo = info;
                    return createBooking(info, occupied);
                })
                .compose(schedulers.applySingle())
                .subscribe(this::onBookingLoaded, this::onLoadingError));
    }

    private AssignedBooking createBooking(PerformanceInfo info, List<Seat> occupied) {
        final GetInfo parameters = info.getInfo();
        // A performance that is neither reservable nor purchasable, or whose prices have no seat
        // groups, fails the load here.
        if ((!parameters.isReservable() && !parameters.isPurchasable()) || info.getPrices().getSeatGroups() == null) {
            throw new CantBeBookedException("performance " + performance.getId() + " is neither reservable nor purchasable");
        }
        // A limit of 10 with 4 free seats gives 4; a limit of 0 or less counts as none, so 7 free
        // seats give 7.
        final int maxSeats = parameters.getMaxSeats() > 0
                ? Math.min(parameters.getMaxSeats(), parameters.getFreeSeats())
                : parameters.getFreeSeats();
        return new AssignedBooking(info.getPrices().createMap(), info.getTheatre().getSeats(), occupied, maxSeats);
    }

    private void onBookingLoaded(AssignedBooking booking) {
        progressBar.setVisibility(View.GONE);
        // Closes the screen when the server reports no free seats or no seat type has both prices
        // and a free seat.
        if (performanceInfo.getInfo().getFreeSeats() <= 0 || booking.items().isEmpty()) {
            LibraryUtil.longToast(this, R.string.toast_booked_out);
            requireActivity().finish();
            return;
        }
        this.booking = booking;
        // Reservable performances get the reserve label; the rest, which are purchasable, get the
        // buy label.
        submitTextRes = performanceInfo.getInfo().isReservable() ? R.string.button_reserve_ok_format : R.string.button_buy_ok_format;
        adapter.setItems(booking.items());
        updateProceed(booking.selectedCount());
    }

    private void onLoadingError(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        // The general toast appears only when no specific message matched the error.
        if (!ErrorMessages.showToastIfFound(requireContext(), throwable)) {
            LibraryUtil.shortToast(this, R.string.toast_errorgeneral);
        }
        requireActivity().finish();
    }

    private void updateProceed(int total) {
        tvProceed.setEnabled(total > 0);
        if (total > 0) {
            // A total of 2 fills the format with 2 and the seat plural for 2.
            tvProceed.setText(getString(submitTextRes, total, getResources().getQuantityString(R.plurals.global_seat, total)));
        } else {
            tvProceed.setText(R.string.button_select_seats);
        }
    }

    private void proceed() {
        if (booking == null || performanceInfo == null) {
            return;
        }
        final Optional<User> user = authManager.currentUser();
        if (!user.isPresent()) {
            // proceed is handed to the login dialog as its callback.
            Dialogs.login(getContext(), this::proceed).show();
            return;
        }
        // An admin account is refused and the screen is closed.
        if (user.get().isAdmin()) {
            LibraryUtil.shortToast(this, R.string.toast_erroradmincantreserve);
            requireActivity().finish();
            return;
        }
        final List<Seat> seats = booking.selectedSeats();
        if (seats.isEmpty()) {
            LibraryUtil.shortToast(this, R.string.toast_seatselection_noseats);
            return;
        }
        // Without a cinema no wheelchair seat type applies, and every item is counted per price
        // group.
        final Cinema cinema = cinemaProvider.getCinema().orElse(null);
        final Map<String, SeatType> seatTypes = new HashMap<>(performanceInfo.getPrices().createMap());
        // The button stays disabled while the request runs and is enabled again on success or
        // error, which blocks a second submit.
        tvProceed.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        subscriptions.add(apiManager.newReservation(performance, seats)
                .compose(schedulers.applySingle())
                .subscribe(info -> {
                    progressBar.setVisibility(View.GONE);
                    tvProceed.setEnabled(true);
                    // The ticket counts come from the same item counts that produced seats.
                    final PlacedReservation placed = PlacedReservation.create(movie, performance, reservedSeats(seats, info),
                            booking.ticketCounts(cinema != null ? cinema.getWheelchairSeatTypeId() : null), seatTypes, info);
                    startActivity(new Intent(getContext(), ConfirmActivity.class)
                            .putExtra("reservation", placed.getReservation())
                            .putExtra("total_price", placed.getPrice()));
                }, this::onReservationError));
    }

    /**
     * Seats moved by the server take over the price groups of the requested seats in order.
     */
    private List<Seat> reservedSeats(List<Seat> requested, ReservationInfo info) {
        // Without moved seats the requested seats, with their price groups, are used as they are.
        if (!info.getMovedSeats()) {
            return requested;
        }
        final List<Seat> moved = new ArrayList<>(info.getSeats().size());
        for (SeatCoordinates coordinates : info.getSeats()) {
            // Coordinates with no seat in the theatre are skipped, so moved can be shorter than
            // the server's list.
            performanceInfo.getTheatre().seatAt(coordinates.getRow(), coordinates.getCol()).ifPresent(moved::add);
        }
        // Pairs by position: requested [A adult, B child] and moved [C, D] give C adult and D
        // child; an unpaired moved seat keeps whatever price group it already had.
        for (int i = 0; i < moved.size() && i < requested.size(); i++) {
            moved.get(i).setPriceGroupId(requested.get(i).getPriceGroupId());
        }
        return moved;
    }

    private void onReservationError(Throwable throwable) {
        progressBar.setVisibility(View.GONE);
        tvProceed.setEnabled(true);
        // HTTP 403 is treated as needing a login, with proceed as the dialog callback; other
        // errors show a known message or the generic reservation toast.
        if (throwable instanceof ApiException && ((ApiException) throwable).getResponse() != null
                && ((ApiException) throwable).getResponse().getHttpStatus() == 403) {
            Dialogs.login(getContext(), this::proceed).show();
        } else if (!ErrorMessages.showToastIfFound(requireContext(), throwable)) {
            LibraryUtil.shortToast(this, R.string.toast_reservationcantcomplete);
        }
    }
}
