package com.bravenix.pmkino3.ui.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.Tickets;

import de.drivein.android.R;

/**
 * Asks before a purchase is removed from the list; onDelete runs only on confirmation. Tickets
 * are named by their movie, other purchases by their reservation name.
 */
final class DeletePurchase {

    private final MaterialDialog dialog;

    DeletePurchase(Context context, Purchase purchase, Action0 onDelete) {
        final String name = purchase instanceof Tickets
                ? ((Tickets) purchase).getMovieTitle()
                : purchase.getReservationName();
        dialog = DialogsBase.newBuilder(context)
                .title(R.string.dialog_deletepurchase_title)
                .content(context.getString(R.string.dialog_deletepurchase, name))
                .positiveText(R.string.menu_purchase_delete)
                .negativeText(R.string.button_cancel)
                .onPositive((d, which) -> onDelete.call())
                .autoDismiss(true)
                .build();
    }

    MaterialDialog create() {
        return dialog;
    }
}
