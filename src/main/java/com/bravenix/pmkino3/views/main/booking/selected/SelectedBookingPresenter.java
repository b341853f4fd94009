/*
 * Drives a new booking in a fixed sequence. requestSetup loads the performance info once, keeps
 * the priced seat types and the seat limit, and gives the theatre to the view. The view's
 * notifyTheatreReady then asks for ticket counts or applies the stored ones, which sets the
 * selection mode and starts a seat suggestion once the occupancy is known. requestProceed checks
 * the user and the seat count and lets the view run the selection check; onSelectionChecked then
 * books, with price groups assigned, or asks first. The loaded state outlives detach, while the
 * pending calls do not.
 */
package com.bravenix.pmkino3.views.main.booking.selected;

import androidx.annotation.Nullable;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.PerformanceType;
import com.bravenix.pmkino3.models.PriceGroup;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.SeatCoordinates;
import com.bravenix.pmkino3.models.SeatType;
import com.bravenix.pmkino3.models.Theatre;
import com.bravenix.pmkino3.models.TicketCounts;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.ErrorResponse;
import com.bravenix.pmkino3.models.api.GetInfo;
import com.bravenix.pmkino3.models.api.PerformanceInfo;
import com.bravenix.pmkino3.models.api.ReservationInfo;
import com.bravenix.pmkino3.models.exception.ApiException;
import com.bravenix.pmkino3.models.mvp.AppPresenter;
import com.bravenix.pmkino3.ui.TheatreView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * New booking on the seat map: loads the performance (theatre, prices, booking parameters) and
 * its occupancy, asks for the ticket counts, suggests seats, checks the selection against the
 * wheelchair and normal tickets and places the reservation.
 */
public class SelectedBookingPresenter extends AppPresenter<SelectedBookingMvp.View>
        implements SelectedBookingMvp.Presenter {

    /**
     * Set in onCreateComponent; every method that calls them relies on that having run.
     */
    private ApiManager apiManager;
    private AuthManager authManager;
    private CinemaInfoProvider cinemaInfoProvider;

    /**
     * Cleared on detach so that pending calls stop, and disposed on destroy, after which anything
     * added is disposed at once.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private Movie movie;
    private Performance performance;
    private boolean applyFskFilters;
    /**
     * Kept across requestSetup calls once set: the first non-null value stays, and later values
     * come only through deliverTicketCounts.
     */
    @Nullable private TicketCounts ticketCounts;

    /**
     * Non-null only after a load that passed every check; requestSetup skips loading when it is
     * set, and deliverTheatre needs it.
     */
    @Nullable private PerformanceInfo performanceInfo;
    /**
     * Keyed by seat type id; handleSeatClick treats a seat whose type id is not a key here as not
     * bookable.
     */
    private HashMap<String, SeatType> seatTypes = new HashMap<>();
    /**
     * Zero until the performance has loaded.
     */
    private int maxSeats;
    /**
     * Set while a performance load runs, so that a repeated requestSetup does not start a second
     * one.
     */
    private boolean loading = false;
    /**
     * Tells whether the attached view has been given the theatre; onAttached resets it so that a
     * recreated view gets the theatre again from the stored info.
     */
    private boolean viewHasTheatre = false;
    /** Seats are suggested once the occupancy is known, so that no taken seat is suggested. */
    private boolean occupancyKnown = false;
    /**
     * Set when ticket counts are applied before the occupancy has arrived; the occupancy callback
     * then starts the suggestion instead.
     */
    private boolean suggestionPending = false;

    @Override
    protected void onCreateComponent(AppComponent component) {
        super.onCreateComponent(component);
        apiManager = component.apiManager();
        authManager = component.authManager();
        cinemaInfoProvider = component.cinemaInfoProvider();
    }

    @Override
    public void onAttached(SelectedBookingMvp.View view) {
        super.onAttached(view);
        // A new view starts with an empty seat map.
        viewHasTheatre = false;
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // Clearing cancels any pending load, so loading is reset to let the next requestSetup load
        // again.
        subscriptions.clear();
        loading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.dispose();
    }

    /**
     * Runs on every start: the first one loads the performance, later ones only refresh the
     * occupancy (others may have booked meanwhile).
     */
    @Override
    public void requestSetup(Movie movie, Performance performance, boolean applyFskFilters, TicketCounts ticketCounts) {
        // Movie, performance and filter flag are replaced on every call, but ticket counts only
        // fill an empty slot, so counts chosen earlier win over the ones passed in again.
        this.movie = movie;
        this.performance = performance;
        this.applyFskFilters = applyFskFilters;
        if (this.ticketCounts == null) {
            this.ticketCounts = ticketCounts;
        }
        // Only CHOOSE performances get a seat map; any other type is reported and nothing is
        // loaded.
        if (performance.getType() != PerformanceType.CHOOSE) {
            getView().onPerformanceWithWrongType();
            return;
        }
        if (performanceInfo == null) {
            loadPerformance();
        } else {
            // After reattachment the view is empty, so the stored theatre is delivered again
            // without a new request.
            if (!viewHasTheatre) {
                deliverTheatre();
            }
            refreshOccupancy();
        }
    }

    @Override
    public void notifyTheatreReady() {
        // Without counts the view is asked for them, with the loaded limit, the seat types and no
        // preset; the answer comes back through deliverTicketCounts.
        if (ticketCounts == null) {
            getView().requestTicketCounts(new RequestTicketSelection(maxSeats, seatTypes, null));
        } else {
            applyTicketCounts();
        }
    }

    @Override
    public void deliverTicketCounts(TicketCounts ticketCounts) {
        this.ticketCounts = ticketCounts;
        applyTicketCounts();
    }

    /**
     * Seats of a type without prices cannot be booked and leave the selection again.
     */
    @Override
    public void handleSeatClick(List<Seat> selectedSeats, Seat seat, boolean addFlag) {
        if (ticketCounts == null) {
            return;
        }
        final SelectedBookingMvp.View view = getView();
        // Keeps the bookable seats in their order. If any seat was dropped, the view's selection
        // is replaced by the kept ones before the error is shown.
        final List<Seat> bookable = new ArrayList<>(selectedSeats.size());
        for (Seat selected : selectedSeats) {
            if (seatTypes.containsKey(selected.getSeatTypeId())) bookable.add(selected);
        }
        if (bookable.size() < selectedSeats.size()) {
            view.selectSeats(bookable);
            view.onReservationErrorNotAccessible();
        }
        // Example: with 3 tickets and 2 bookable seats, 1 more is reported as required; with 3 or
        // more bookable seats, their number is reported.
        final int required = ticketCounts.sum();
        if (bookable.size() < required) {
            view.onSeatAddedWithMoreRequired(required - bookable.size());
        } else {
            view.onSeatAddedNoMoreRequired(bookable.size());
        }
        // Proceed is enabled for any non-empty selection, even one short of the ticket count;
        // requestProceed rejects that case.
        view.setProceedEnabled(!bookable.isEmpty());
    }

    @Override
    public void requestProceed(List<Seat> seats) {
        final SelectedBookingMvp.View view = getView();
        // Checks run in order: logged in, not an admin, counts present, selection not empty,
        // enough seats. The first failure shows its message and stops.
        final Optional<User> user = authManager.currentUser();
        if (!user.isPresent()) {
            view.onErrorAuthRequired();
            return;
        }
        if (user.get().isAdmin()) {
            view.onErrorProceedAdminCantReserve();
            return;
        }
        if (ticketCounts == null) {
            return;
        }
        if (seats.isEmpty()) {
            view.onErrorProceedNoSeatsSelected();
            return;
        }
        // Only a shortfall is rejected: 2 tickets with 3 seats gives -1 and goes on to the
        // selection check.
        final int missing = ticketCounts.sum() - seats.size();
        if (missing > 0) {
            view.onErrorProceedNotEnoughSeatsSelected(missing);
            return;
        }
        // The view compares the selection with the ticket types and calls back with two flags; the
        // callback checks attachment again before acting.
        view.startSelectionCheck((wheelchairMatches, normalMatches) ->
                onSelectionChecked(seats, wheelchairMatches, normalMatches));
    }

    /**
     * Nothing is held on the server before the reservation, so leaving is always fine.
     */
    @Override
    public void requestFinish() {
        getView().onFinishGranted();
    }

    private void loadPerformance() {
        // A call made while a load is pending is ignored.
        if (loading) {
            return;
        }
        loading = true;
        // doFinally resets loading on success, on error and on disposal, so a failed or cancelled
        // load can be retried by the next requestSetup.
        subscriptions.add(apiManager.getPerformanceFullInfo(performance)
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .doFinally(() -> loading = false)
                .subscribe(this::onPerformanceInfo, e -> getView().onTheatreLoadingError(e)));
    }

    private void onPerformanceInfo(PerformanceInfo info) {
        final GetInfo parameters = info.getInfo();
        // A sold-out performance stops here with performanceInfo still null, so the next
        // requestSetup loads again.
        if (parameters.getFreeSeats() <= 0) {
            getView().onAvailabilityBookedOut();
            return;
        }
        // Missing seat groups in the prices are handled like a performance that can be neither
        // reserved nor bought.
        if ((!parameters.isReservable() && !parameters.isPurchasable()) || info.getPrices().getSeatGroups() == null) {
            getView().onTheatreLoadingError(new CantBeBookedException("performance " + performance.getId() + " is neither reservable nor purchasable"));
            return;
        }
        // Copied into a new HashMap; RequestTicketSelection carries this map to the ticket screen.
        seatTypes = new HashMap<>(info.getPrices().createMap());
        // The smaller of the server's maximum and the free seats, or just the free seats when the
        // maximum is not positive: max 10 with 4 free gives 4, max 0 with 4 free gives 4, max 2
        // with 4 free gives 2.
        maxSeats = parameters.getMaxSeats() > 0
                ? Math.min(parameters.getMaxSeats(), parameters.getFreeSeats())
                : parameters.getFreeSeats();
        // Stored only after every check has passed.
        performanceInfo = info;
        deliverTheatre();
        refreshOccupancy();
    }

    private void deliverTheatre() {
        final SelectedBookingMvp.View view = getView();
        // The reservation wording is the default; a performance that can only be bought says so.
        if (performanceInfo.getInfo().isReservable()) {
            view.onAvailabilityReservationPossible();
        } else {
            view.onAvailabilityPurchasePossible();
        }
        // Proceed starts disabled until a selection or a suggestion enables it.
        view.setProceedEnabled(false);
        view.onTheatreLoaded(performanceInfo.getTheatre());
        viewHasTheatre = true;
    }

    private void refreshOccupancy() {
        // Failures are only logged, and occupancyKnown keeps its value, so a pending suggestion
        // waits for a later refresh.
        subscriptions.add(apiManager.getOccupancy(performance)
                .compose(asyncSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe(seats -> {
                    getView().onOccupancyUpdated(seats);
                    // The flag is set after the view has the occupancy, so a suggestion started
                    // next already sees the taken seats.
                    occupancyKnown = true;
                    if (suggestionPending) {
                        suggestionPending = false;
                        getView().startSuggestionFinder(this::onSeatsSuggested);
                    }
                }, e -> Timber.w(e, "occupancy error")));
    }

    /**
     * One ticket or a mix of wheelchair and normal tickets is chosen seat by seat; otherwise a
     * block is picked. A block is suggested right away.
     */
    private void applyTicketCounts() {
        final SelectedBookingMvp.View view = getView();
        view.onTicketCountsObtained(ticketCounts);
        // Examples: 1 ticket gives SINGLE with the mode buttons hidden; 1 wheelchair and 2 normal
        // tickets give SINGLE; 3 normal or 3 wheelchair tickets give GROUP.
        final int total = ticketCounts.sum();
        final int wheelchair = ticketCounts.getWheelchair();
        if (total <= 1) {
            view.changeSelectionMode(TheatreView.SelectionMode.SINGLE);
            view.hideRadioGroup();
        } else if (wheelchair > 0 && wheelchair < total) {
            view.changeSelectionMode(TheatreView.SelectionMode.SINGLE);
        } else {
            view.changeSelectionMode(TheatreView.SelectionMode.GROUP);
        }
        if (occupancyKnown) {
            view.startSuggestionFinder(this::onSeatsSuggested);
        } else {
            suggestionPending = true;
        }
    }

    private void onSeatsSuggested(List<Seat> seats) {
        // The suggestion may arrive after the view has left, so attachment is checked first.
        if (!isViewAttached()) {
            return;
        }
        if (seats.isEmpty()) {
            getView().onErrorNoSuggestedSeats();
        } else {
            getView().onSuggestedSeatsObtained(seats);
        }
        getView().setProceedEnabled(!seats.isEmpty());
    }

    /**
     * A selection that does not match the wheelchair and normal tickets is asked about: the
     * buttons are named after the wheelchair and the normal seat type; one keeps the selection,
     * the other goes back to the seat map.
     */
    private void onSelectionChecked(List<Seat> seats, boolean wheelchairMatches, boolean normalMatches) {
        if (!isViewAttached()) {
            return;
        }
        // Both flags true means the selection fits the tickets, so it is booked without a
        // question.
        if (wheelchairMatches && normalMatches) {
            placeReservation(seats);
            return;
        }
        // The wheelchair type comes from the cinema's wheelchair id. The normal type comes from
        // its reference id, or else it is the first non-wheelchair type in the map, whose HashMap
        // order is not fixed.
        final Cinema cinema = cinemaInfoProvider.getCinema().orElse(null);
        final String wheelchairId = cinema != null ? cinema.getWheelchairSeatTypeId() : null;
        final SeatType wheelchairType = wheelchairId != null ? seatTypes.get(wheelchairId) : null;
        SeatType normalType = cinema != null && cinema.getReferenceSeatTypeId() != null ? seatTypes.get(cinema.getReferenceSeatTypeId()) : null;
        if (normalType == null) {
            for (SeatType type : seatTypes.values()) {
                if (!type.getId().equals(wheelchairId)) {
                    normalType = type;
                    break;
                }
            }
        }
        // Without both types there is nothing to name the buttons after, so the view is told and
        // the reservation is placed anyway.
        if (wheelchairType == null || normalType == null) {
            getView().onErrorNoSelectionPossible();
            placeReservation(seats);
            return;
        }
        // A wheelchair mismatch makes the question about wheelchair seats: keep is named after the
        // wheelchair type and change after the normal type. A normal mismatch swaps the two names.
        final boolean wheelchairQuestion = !wheelchairMatches;
        final SeatType keep = wheelchairQuestion ? wheelchairType : normalType;
        final SeatType change = wheelchairQuestion ? normalType : wheelchairType;
        // Keep closes the check and books. Change only closes it, leaving the selection on the map
        // as it was.
        getView().setupSelectionCheck(Arrays.asList(
                new CheckInfo(keep.getName(), () -> {
                    getView().finishSelectionCheck();
                    placeReservation(seats);
                }),
                new CheckInfo(change.getName(), () -> getView().finishSelectionCheck())));
        getView().updateSelectionCheck(wheelchairQuestion, seats.size());
    }

    private void placeReservation(List<Seat> selectedSeats) {
        // Price groups are written onto the Seat objects themselves, and the returned list puts
        // normal seats first, so the order sent can differ from the selection order.
        final List<Seat> seats = assignPriceGroups(selectedSeats);
        // Disabled while the request runs; the success path and the failure path both enable it
        // again.
        getView().setProceedEnabled(false);
        subscriptions.add(apiManager.newReservation(performance, seats)
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe(info -> onReservationInfo(seats, info), this::onReservationFailed));
    }

    private void onReservationInfo(List<Seat> seats, ReservationInfo info) {
        final SelectedBookingMvp.View view = getView();
        view.setProceedEnabled(true);
        List<Seat> reserved = seats;
        // When the server moved the seats, its coordinates are looked up in the loaded theatre,
        // and coordinates with no seat there are dropped. The moved seats get price groups afresh
        // before the reservation is built.
        if (info.getMovedSeats()) {
            view.onSeatsMoved(info.getSeats());
            final Theatre theatre = performanceInfo.getTheatre();
            final List<Seat> moved = new ArrayList<>(info.getSeats().size());
            for (SeatCoordinates coordinates : info.getSeats()) {
                theatre.seatAt(coordinates.getRow(), coordinates.getCol()).ifPresent(moved::add);
            }
            reserved = assignPriceGroups(moved);
        }
        view.onReservationPlaced(PlacedReservation.create(movie, performance, reserved, ticketCounts, seatTypes, info));
    }

    private void onReservationFailed(Throwable e) {
        final SelectedBookingMvp.View view = getView();
        view.setProceedEnabled(true);
        if (e instanceof ApiException) {
            final ErrorResponse response = ((ApiException) e).getResponse();
            if (response != null) {
                // HTTP 403 is handled as a login problem.
                if (response.getHttpStatus() == 403) {
                    view.onErrorAuthRequired();
                    return;
                }
                // Too late to book: the toast comes from ErrorMessages and the screen closes.
                if (response.getCode() == 80008) {
                    view.onTheatreLoadingError(e);
                    return;
                }
                // A message containing this text is reported as the single-seat error; any other
                // failure falls through to the generic error.
                if (response.getMessage() != null && response.getMessage().contains("Einzelplaetze minimierung")) {
                    view.onReservationErrorSingleUnoccupied();
                    return;
                }
            }
        }
        view.onReservationError(e);
    }

    /**
     * The chosen price groups go to the normal seats first, then to wheelchair places; a seat
     * left without one (wheelchair tickets have none) gets the first price group of its type.
     */
    private List<Seat> assignPriceGroups(List<Seat> seats) {
        // The queue holds one entry per ticket, grouped in the order of getPriceGroupIds: counts
        // A=2 and B=1 give A, A, B.
        final Cinema cinema = cinemaInfoProvider.getCinema().orElse(null);
        final String wheelchairId = cinema != null ? cinema.getWheelchairSeatTypeId() : null;
        final Deque<String> wanted = new ArrayDeque<>();
        if (ticketCounts != null) {
            for (String priceGroupId : ticketCounts.getPriceGroupIds()) {
                for (int i = 0; i < ticketCounts.get(priceGroupId, 0); i++) wanted.add(priceGroupId);
            }
        }
        final List<Seat> ordered = new ArrayList<>(seats.size());
        for (Seat seat : seats) if (!isWheelchair(seat, wheelchairId)) ordered.add(seat);
        for (Seat seat : seats) if (isWheelchair(seat, wheelchairId)) ordered.add(seat);
        for (Seat seat : ordered) {
            final SeatType type = seatTypes.get(seat.getSeatTypeId());
            final String next = wanted.peek();
            // A seat takes the queue's head only if its type offers that price group; otherwise
            // the head stays for the next seat, and this seat gets a default. Example: queue A, A
            // with two normal seats that offer A and one wheelchair seat that does not; the normal
            // seats take A and A, and the wheelchair seat gets its default.
            if (next != null && type != null && type.getPriceGroup(next).isPresent()) {
                seat.setPriceGroupId(wanted.poll());
            } else {
                seat.setPriceGroupId(defaultPriceGroupId(type, cinema));
            }
        }
        return ordered;
    }

    private static boolean isWheelchair(Seat seat, @Nullable String wheelchairSeatTypeId) {
        // Without a wheelchair id, no seat counts as a wheelchair seat.
        return wheelchairSeatTypeId != null && wheelchairSeatTypeId.equals(seat.getSeatTypeId());
    }

    @Nullable
    private String defaultPriceGroupId(@Nullable SeatType type, @Nullable Cinema cinema) {
        if (type == null) {
            return null;
        }
        for (PriceGroup priceGroup : type.getPriceGroups().values()) {
            // Takes the first price group in the type's map order. Groups on the cinema's
            // FSK-filtered list are skipped only when filters apply and a cinema is known. The
            // result is null if the type is unknown or every group is filtered.
            if (!applyFskFilters || cinema == null || !cinema.getFskFilteredIds().contains(priceGroup.getId())) {
                return priceGroup.getId();
            }
        }
        return null;
    }
}
