/*
 * Screen that shows the purchase overview fragment; newIntent is its entry point for a single
 * purchase.
 */
package com.bravenix.pmkino3.views.main.purchase.overview;

import android.content.Context;
import android.content.Intent;

import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.views.base.FragmentActivity;

import java.util.ArrayList;

/**
 * Hosts PurchaseOverviewFragment for the purchases in the extra "purchases" (ArrayList).
 */
public class PurchaseOverviewActivity extends FragmentActivity<PurchaseOverviewFragment> {

    public static Intent newIntent(Context context, Purchase purchase) {
        // The extra is a list, so one purchase is wrapped in a list of capacity 1; an ArrayList
        // goes through the Serializable putExtra overload, so each Purchase has to be
        // serializable.
        final ArrayList<Purchase> purchases = new ArrayList<>(1);
        purchases.add(purchase);
        return new Intent(context, PurchaseOverviewActivity.class).putExtra("purchases", purchases);
    }

    @Override
    protected Class<PurchaseOverviewFragment> fragmentClass() {
        return PurchaseOverviewFragment.class;
    }
}
