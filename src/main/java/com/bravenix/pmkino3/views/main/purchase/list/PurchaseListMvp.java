/*
 * Contract for the purchase list. The presenter loads the user's purchases and answers a row tap
 * with the actions for that row, which the view then executes. It also reports guest, sign-in,
 * validation, network and purchase errors.
 */
package com.bravenix.pmkino3.views.main.purchase.list;

import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.mvp.MvpView;

import java.util.List;

public interface PurchaseListMvp {

    interface View extends MvpView {
        void onUserIsGuest();

        void onErrorNotSignedIn();

        void onErrorEmailNotValidated();

        void onPurchaseListUpdated(List<Purchase> purchases);

        void onPurchaseCanceled();

        void onErrorPurchase(Throwable e);

        void onErrorPurchaseDelete();

        void onErrorPurchaseCancel();

        /**
         * The actions carry the tapped position, which RvPurchaseAdapter uses to find that row's
         * purchase.
         */
        void onHandlePurchaseActions(PurchaseActions purchaseActions);

        void onExecuteShowPurchase(Purchase purchase);

        void onExecuteViewSeats(Purchase purchase);

        /**
         * There are two ways of deleting: through the purchase's cancel URL, or after a prompt.
         */
        void onHandleDeletePurchaseWithCancelUrl(Purchase purchase);

        void onHandleDeletePurchaseWithPrompt(Purchase purchase);

        void onErrorNetworkRequiredToSynchronize();

        void onErrorNetworkRequiredToProceed();
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        void requestSetup();

        /**
         * position is the adapter position, handed back in the PurchaseActions.
         */
        void handleItemClick(int position, Purchase purchase);

        void deletePurchase(Purchase purchase);
    }
}
