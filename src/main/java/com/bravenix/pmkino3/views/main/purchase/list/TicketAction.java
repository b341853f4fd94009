package com.bravenix.pmkino3.views.main.purchase.list;

import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Purchase;

/**
 * An action offered for a ticket purchase; type codes and labels as in PurchaseAction.
 */
public class TicketAction extends PurchaseAction {

    TicketAction(int type, Action1<Purchase> action) {
        super(type, action);
    }
}
