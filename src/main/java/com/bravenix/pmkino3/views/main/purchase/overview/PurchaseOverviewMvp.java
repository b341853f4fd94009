/*
 * Contract between the purchase overview screen and its presenter: requestSetup hands over the
 * purchases and the presenter answers with onListUpdated, while passbook and share requests, made
 * per PurchaseOverview item with a Context, come back through onPassbookCreated or
 * onPassbookCreationError and onShareIntentProvided.
 */
package com.bravenix.pmkino3.views.main.purchase.overview;

import android.content.Context;
import android.content.Intent;

import com.bravenix.pmkino3.models.Passbook;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.mvp.MvpView;

import java.util.List;

public interface PurchaseOverviewMvp {

    interface View extends MvpView {
        void onPassbookCreated(Passbook passbook);

        void onPassbookCreationError(Throwable error);

        void onShareIntentProvided(Intent intent);

        void onListUpdated(List<PurchaseOverview> items);
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        void requestSetup(List<Purchase> purchases);

        void createPassbook(PurchaseOverview purchaseOverview, Context context);

        void sendMessageToWatch(PurchaseOverview item);

        void requestShareIntent(PurchaseOverview purchaseOverview, Context context);
    }
}
