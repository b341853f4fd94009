package com.bravenix.pmkino3.views.cancelres;

import android.content.Context;
import android.content.Intent;

import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.views.base.FragmentActivity;

/**
 * Hosts CancelResFragment with the cinema's cancel page of the tickets (extra "tickets"). Ends
 * with result 200 and the tickets when cancelled, 100 otherwise.
 */
public class CancelResActivity extends FragmentActivity<CancelResFragment> {

    /**
     * The purchase must be Tickets with a cancel URL.
     */
    public static Intent newIntent(Context context, Purchase tickets) {
        return new Intent(context, CancelResActivity.class).putExtra("tickets", tickets);
    }

    @Override
    protected Class<CancelResFragment> fragmentClass() {
        return CancelResFragment.class;
    }
}
