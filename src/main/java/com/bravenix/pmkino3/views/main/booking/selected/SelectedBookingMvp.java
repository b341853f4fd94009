/*
 * Declares the contract between the seat map screen and the presenter that drives it. The View
 * methods are the commands and results the presenter sends: theatre and occupancy, selection mode,
 * suggestions, the selection check, the proceed state, and the reservation outcome and errors. The
 * Presenter methods are what the view calls on taps and at lifecycle points.
 * SelectedBookingPresenter and ShowSeatsPresenter both implement Presenter, so one view serves new
 * bookings and read-only ticket display.
 */
package com.bravenix.pmkino3.views.main.booking.selected;

import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.SeatCoordinates;
import com.bravenix.pmkino3.models.Theatre;
import com.bravenix.pmkino3.models.TicketCounts;
import com.bravenix.pmkino3.models.mvp.MvpView;
import com.bravenix.pmkino3.ui.TheatreView;

import java.util.List;

public interface SelectedBookingMvp {

    interface View extends MvpView {
        void onErrorAuthRequired();

        void onTheatreLoaded(Theatre theatre);

        void onTheatreLoadingError(Throwable throwable);

        void requestTicketCounts(RequestTicketSelection requestTicketSelection);

        void onTicketCountsObtained(TicketCounts ticketCounts);

        void onOccupancyUpdated(List<Seat> reservedSeats);

        void onPerformanceWithWrongType();

        void onAvailabilityBookedOut();

        void onAvailabilityPurchasePossible();

        void onAvailabilityReservationPossible();

        void changeSelectionMode(TheatreView.SelectionMode selectionMode);

        void selectSeats(List<Seat> seats);

        /**
         * The view runs the search and reports the found seats through the listener; the booking
         * presenter passes its own suggestion handler here.
         */
        void startSuggestionFinder(TheatreView.OnSuggestionListener onSuggestionListener);

        void onSuggestedSeatsObtained(List<Seat> suggestions);

        void onErrorNoSuggestedSeats();

        void onSeatAddedWithMoreRequired(int amount);

        void onSeatAddedNoMoreRequired(int amount);

        void onFinishGranted();

        void onErrorProceedAdminCantReserve();

        void onErrorProceedNoSeatsSelected();

        void onErrorProceedNotEnoughSeatsSelected(int amount);

        /**
         * The listener reports whether the selection matches the wheelchair and the normal ticket
         * counts. From these two flags the presenter decides whether to book at once or to call
         * setupSelectionCheck.
         */
        void startSelectionCheck(TheatreView.SelectionCheckListener listener);

        void setupSelectionCheck(List<CheckInfo> checkInfos);

        void updateSelectionCheck(boolean wheelchair, int amount);

        void finishSelectionCheck();

        void onErrorNoSelectionPossible();

        void setProceedEnabled(boolean enabled);

        void hideRadioGroup();

        void onSeatsMoved(List<SeatCoordinates> coordinates);

        void onReservationPlaced(PlacedReservation placedReservation);

        void onReservationError(Throwable throwable);

        void onReservationErrorNotAccessible();

        void onReservationErrorSingleUnoccupied();
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        /**
         * selectedSeats is the selection after the tap, seat is the tapped one and addFlag tells
         * whether it was added; the booking presenter reads only selectedSeats.
         */
        void handleSeatClick(List<Seat> selectedSeats, Seat seat, boolean addFlag);

        /**
         * Called on each start of the screen; ticketCounts may be null when none have been chosen
         * yet.
         */
        void requestSetup(Movie movie, Performance performance, boolean applyFskFilters, TicketCounts ticketCounts);

        void requestProceed(List<Seat> seats);

        /**
         * Called once the view shows the loaded theatre, so that seats can be selected or
         * suggested on it.
         */
        void notifyTheatreReady();

        void requestFinish();

        void deliverTicketCounts(TicketCounts ticketCounts);
    }
}
