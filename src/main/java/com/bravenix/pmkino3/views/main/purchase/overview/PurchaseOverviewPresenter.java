/*
 * Turns the purchase list into overview items and runs the card actions: passbook creation,
 * sending tickets to a watch, and building a share intent. Dagger fills the injected managers in
 * onCreateComponent, and createItems needs featureManager and cinemaInfoProvider, so injection has
 * to happen before requestSetup. Purchases that are not Tickets are skipped. Each request is added
 * to subscriptions, which onDestroy clears, and its result reaches the view only while the view is
 * attached.
 */
package com.bravenix.pmkino3.views.main.purchase.overview;

import android.content.Context;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.sharing.ShareManager;
import com.bravenix.pmkino3.interfaces.wearable.WearableConnection;
import com.bravenix.pmkino3.models.CalendarEntry;
import com.bravenix.pmkino3.models.MovieShare;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.TicketInfo;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.models.api.CreatePassbook;
import com.bravenix.pmkino3.models.mvp.AppPresenter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class PurchaseOverviewPresenter extends AppPresenter<PurchaseOverviewMvp.View> implements PurchaseOverviewMvp.Presenter {

    @Inject ApiManager apiManager;
    @Inject ShareManager shareManager;
    @Inject WearableConnection wearableConnection;
    @Inject FeatureManager featureManager;
    @Inject CinemaInfoProvider cinemaInfoProvider;

    private List<PurchaseOverview> items;
    /**
     * Copied into every item that createItems builds; the fragment shows the watch button based on
     * it.
     */
    private boolean wearConnected;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreateComponent(AppComponent component) {
        super.onCreateComponent(component);
        component.inject(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing disposes pending passbook, watch and share requests, so their callbacks do not
        // run after destruction.
        subscriptions.clear();
    }

    @Override
    public void requestSetup(List<Purchase> purchases) {
        updateItems(purchases);
    }

    private void updateItems(List<Purchase> purchases) {
        // The list is rebuilt from scratch on every call and kept in items before it is handed to
        // the view.
        items = createItems(purchases);
        getView().onListUpdated(items);
    }

    private List<PurchaseOverview> createItems(List<Purchase> purchases) {
        List<PurchaseOverview> items = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase instanceof Tickets) {
                Tickets ticketPurchase = (Tickets) purchase;
                // A null payload when the feature is off makes the fragment hide the barcode
                // image.
                String qrCode = featureManager.showsBarCodeOnTicket() ? ticketPurchase.getBarCodePayload() : null;
                // The entry runs from the performance start to the start plus the movie length in
                // minutes; for example, a 20:00 start with a length of 120 ends at 22:00.
                CalendarEntry calendarEntry = featureManager.canExportCalendar()
                        ? new CalendarEntry(ticketPurchase.getPerformance().getStart(), ticketPurchase.getPerformance().getStart().plusMinutes(ticketPurchase.getMovieLength()), ticketPurchase.getMovieTitle())
                        : null;
                boolean exportPassbook = featureManager.canExportPassbook();
                boolean concessionFastLane = false;
                boolean concessionSeatDelivery = false;
                // Calls get() on the cinema Optional, so a cinema must be known here, because
                // get() on an empty Optional throws.
                if (cinemaInfoProvider.getCinema().get().getModules().concessions) {
                    concessionFastLane = ticketPurchase.hasSeatWithFastLane();
                    concessionSeatDelivery = ticketPurchase.hasSeatWithSeatDelivery();
                }
                PurchaseOverview item = new PurchaseOverview(purchase, new TicketInfo(ticketPurchase), qrCode, calendarEntry, exportPassbook, wearConnected, concessionFastLane, concessionSeatDelivery);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void createPassbook(PurchaseOverview purchaseOverview, Context context) {
        // The cast to Tickets holds because createItems builds items only from Tickets purchases.
        // The request goes through the loading handling, and both its outcomes go to the view.
        subscriptions.add(apiManager.createPassbook(new CreatePassbook.Request((Tickets) purchaseOverview.getPurchase(), purchaseOverview.getTicketInfo().theatreName(context), purchaseOverview.getTicketInfo().seatsDescription(context), featureManager.recommendedPassbookResolution()))
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe(passbook -> getView().onPassbookCreated(passbook), error -> getView().onPassbookCreationError(error)));
    }

    @Override
    public void sendMessageToWatch(PurchaseOverview item) {
        // Returns without any call or feedback when the feature is disabled.
        if (!featureManager.canSendToWearable()) return;
        // No loading indicator is used here, and the delivery result is only logged, never shown
        // to the user.
        subscriptions.add(wearableConnection.deliverTicketsNotification((Tickets) item.getPurchase())
                .compose(asyncSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe(success -> Timber.e("Success? %s", success), Timber::e));
    }

    @Override
    public void requestShareIntent(PurchaseOverview purchaseOverview, Context context) {
        // The share data is built from the ticket info; the resulting intent is passed to the
        // view, and errors are only logged.
        MovieShare movieShare = purchaseOverview.getTicketInfo().toMovieShare(context);
        subscriptions.add(shareManager.getShareMovieIntent(movieShare)
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe(intent -> getView().onShareIntentProvided(intent), Timber::e));
    }
}
