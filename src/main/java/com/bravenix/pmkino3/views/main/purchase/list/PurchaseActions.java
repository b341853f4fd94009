/*
 * Holds the actions offered for one purchase together with the adapter position of its row;
 * PurchaseListFragment uses that position to find the row's view holder before it shows the menu.
 */
package com.bravenix.pmkino3.views.main.purchase.list;

import com.bravenix.pmkino3.models.Purchase;

import java.util.Iterator;
import java.util.List;

final class PurchaseActions implements Iterable<PurchaseAction> {

    private final Purchase purchase;
    private final int position;
    private final List<PurchaseAction> actions;

    public PurchaseActions(Purchase purchase, int position, List<PurchaseAction> actions) {
        this.purchase = purchase;
        this.position = position;
        this.actions = actions;
    }

    public int position() {
        return position;
    }

    public int size() {
        return actions.size();
    }

    /**
     * Delegates to the list, so an index out of range throws.
     */
    public PurchaseAction get(int index) {
        return actions.get(index);
    }

    @Override
    public Iterator<PurchaseAction> iterator() {
        return actions.iterator();
    }
}
