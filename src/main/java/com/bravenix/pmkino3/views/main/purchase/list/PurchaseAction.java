/*
 * Pairs a menu action code with an optional callback on a Purchase, and resolves the string shown
 * for that action; the DELETE label depends on whether the purchase can be canceled and whether it
 * was bought.
 */
package com.bravenix.pmkino3.views.main.purchase.list;

import android.content.Context;

import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Purchase;

import de.drivein.android.R;

public class PurchaseAction {

    /**
     * One of SHOW_PURCHASE, VIEW_SEATS or DELETE; any other value gives the label "?".
     */
    private final int type;
    private final Action1<Purchase> action;

    PurchaseAction(int type, Action1<Purchase> action) {
        this.type = type;
        this.action = action;
    }

    public void call(Purchase purchase) {
        // A null action makes call do nothing.
        if(action != null)
            action.call(purchase);
    }

    @SuppressWarnings("ConstantConditions")
    public String label(Context context, Purchase forPurchase) {
        int resId = 0;
        switch (type) {
            case SHOW_PURCHASE:
                resId = getResShow();
                break;

            case VIEW_SEATS:
                resId = getResViewSeats();
                break;

            case DELETE:
                resId = getResDelete(forPurchase);
        }
        // For an unknown type, resId stays 0 and the label falls back to "?"; for DELETE, the
        // string comes from getResDelete.
        return resId > 0 ? context.getString(resId) : "?";
    }

    //region Tickets / Purchase List
    private static final int SHOW_PURCHASE = 0;
    private static final int VIEW_SEATS = 1;
    private static final int DELETE = 2;


    public final int getResDelete(Purchase fromPurchase) {
        // Cancelable and bought gives the cancel-ticket string, cancelable but not bought gives
        // the cancel-reservation string, and anything not cancelable gives plain delete.
        return fromPurchase.isCancelable()
            ? (fromPurchase.isBought() // purchase not reserved, is bought
            ? getStringResCancelBuy() // for Cancel Ticket
            : getStringResCancelReservation()) // for Cancel Reservation
            : getStringResDelete(); // not cancelable, only delete
    }

    public int getResShow() {
        return R.string.menu_purchase_show;
    }

    public int getResViewSeats() {
        return R.string.menu_purchase_ticket_seats;
    }

    public int getStringResCancelBuy() {
        return R.string.menu_purchase_cancel;
    }

    public int getStringResCancelReservation() {
        return R.string.menu_purchase_cancel_reservation;
    }

    public int getStringResDelete() {
        return R.string.menu_purchase_delete;
    }
    //endregion
}
