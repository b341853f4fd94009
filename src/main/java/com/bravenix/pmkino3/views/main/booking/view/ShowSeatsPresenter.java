/*
 * Serves the same seat map contract for tickets already held. The first requestSetup after each
 * attach fetches the theatre of the tickets' own performance and ignores the movie, performance
 * and counts passed in. notifyTheatreReady then marks the tickets' seats on it. Seat taps and
 * ticket counts are ignored, and both proceed and finish simply leave.
 */
package com.bravenix.pmkino3.views.main.booking.view;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.Seat;
import com.bravenix.pmkino3.models.TicketCounts;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.models.mvp.AppPresenter;
import com.bravenix.pmkino3.views.main.booking.selected.SelectedBookingMvp;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * Shows the seats of bought or reserved tickets on the seat map, read-only: no ticket counts are
 * set, so the map takes no taps, and proceeding just leaves.
 */
public class ShowSeatsPresenter extends AppPresenter<SelectedBookingMvp.View>
        implements SelectedBookingMvp.Presenter {

    /**
     * Supplies both the performance whose theatre is loaded and the seats shown as selected.
     */
    private final Tickets tickets;
    private ApiManager apiManager;

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Limits loading to once per attached view; onAttached clears it so that a recreated view
     * loads again.
     */
    private boolean theatreRequested = false;

    public ShowSeatsPresenter(Tickets tickets) {
        this.tickets = tickets;
    }

    @Override
    protected void onCreateComponent(AppComponent component) {
        super.onCreateComponent(component);
        apiManager = component.apiManager();
    }

    @Override
    public void onAttached(SelectedBookingMvp.View view) {
        super.onAttached(view);
        theatreRequested = false;
    }

    @Override
    public void onDetached() {
        super.onDetached();
        // Cancels a pending theatre load when the view goes away.
        subscriptions.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.dispose();
    }

    @Override
    public void requestSetup(Movie movie, Performance performance, boolean applyFskFilters, TicketCounts ticketCounts) {
        if (theatreRequested) {
            return;
        }
        theatreRequested = true;
        final Performance ticketsPerformance = tickets.getPerformance();
        // The mode buttons are hidden and proceed is disabled before the load, since nothing is
        // chosen here.
        getView().hideRadioGroup();
        getView().setProceedEnabled(false);
        // Only the theatre is fetched, by the tickets' theatre and performance ids; no occupancy
        // or prices are loaded.
        subscriptions.add(apiManager.getTheatre(ticketsPerformance.getTheatreId(), ticketsPerformance.getId(), null)
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe(theatre -> getView().onTheatreLoaded(theatre), e -> getView().onTheatreLoadingError(e)));
    }

    @Override
    public void notifyTheatreReady() {
        // Runs once the view has drawn the theatre, so the ticket seats can be found and marked on
        // it.
        getView().selectSeats(tickets.getSeats());
    }

    @Override
    public void handleSeatClick(List<Seat> selectedSeats, Seat seat, boolean addFlag) {
        // The map is read-only.
    }

    @Override
    public void requestProceed(List<Seat> seats) {
        getView().onFinishGranted();
    }

    @Override
    public void requestFinish() {
        getView().onFinishGranted();
    }

    @Override
    public void deliverTicketCounts(TicketCounts ticketCounts) {
        // Ticket counts are never requested here.
    }
}
