/*
 * Shows purchases in rows whose holder formats each one by its concrete type, Tickets or
 * PurchaseVoucher, and offers a popup of actions for a row. Building the popup needs the
 * PurchaseActions position to still point at an item of this adapter. Each menu item carries the
 * index of its action, which the click listener uses to run that action with the row's purchase.
 */
package com.bravenix.pmkino3.views.main.purchase.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bravenix.pmkino3.models.Performance;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.PurchaseVoucher;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.ui.model.RvBaseAdapter;
import com.bravenix.ui.model.RvBaseHolder;

import de.drivein.android.R;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * The user's purchases, one row each: what was bought, when, and its state.
 */
public class RvPurchaseAdapter extends RvBaseAdapter<Purchase> {

    @Override
    protected RvBaseHolder<Purchase> createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new Holder(inflater, parent);
    }

    /**
     * Offers the actions in a popup anchored at the row; the chosen one runs with the row's
     * purchase.
     */
    public void showPopupMenuWithActions(RecyclerView.ViewHolder holder, PurchaseActions purchaseActions) {
        final Context context = holder.itemView.getContext();
        // The purchase is looked up once, here, and the chosen action later runs with this object
        // even if the list has changed since.
        final Purchase purchase = getItemAt(purchaseActions.position());
        final PopupMenu popupMenu = new PopupMenu(context, holder.itemView);
        // The item id is the index of the action.
        for (int i = 0; i < purchaseActions.size(); i++) {
            // Order and id are both i, so the menu keeps the actions' order; a label may depend on
            // the purchase.
            popupMenu.getMenu().add(Menu.NONE, i, i, purchaseActions.get(i).label(context, purchase));
        }
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            // With three actions, picking the second item gives id 1 and runs get(1).
            purchaseActions.get(menuItem.getItemId()).call(purchase);
            return true;
        });
        popupMenu.show();
    }

    /**
     * Holds one row's three text views, looked up once when the holder is created and reused for
     * every bind.
     */
    static final class Holder extends RvBaseHolder<Purchase> {

        private final TextView tvTitle;
        private final TextView tvDateTime;
        private final TextView tvState;

        Holder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent, R.layout.list_purchase_item);
            tvTitle = itemView.findViewById(R.id.tv_purchase_title);
            tvDateTime = itemView.findViewById(R.id.tv_purchase_datetime);
            tvState = itemView.findViewById(R.id.tv_purchase_state);
        }

        @Override
        protected void onBindItem(Purchase item) {
            // Empty defaults keep a row of another purchase type, or a missing date, from showing
            // a reused holder's old text.
            String title = "";
            String dateTime = "";
            if (item instanceof Tickets) {
                final Performance performance = item.getPerformance();
                title = ((Tickets) item).getMovieTitle();
                // A Tickets row without a performance or a start keeps an empty date.
                if (performance != null && performance.getStart() != null) {
                    dateTime = DateTimeFormatter.ofPattern(getContext().getString(R.string.global_format_date_and_time))
                            .format(performance.getStart());
                }
            } else if (item instanceof PurchaseVoucher) {
                final PurchaseVoucher voucher = (PurchaseVoucher) item;
                // getVoucher() fills the placeholder of the voucher title string.
                title = getContext().getString(R.string.tv_purchase_voucher, voucher.getVoucher());
                // Only the date of the validity is shown, in the date-only format; without a date
                // the line stays empty.
                if (voucher.getValidUntil() != null) {
                    dateTime = getContext().getString(R.string.tv_purchase_voucher_valid_until,
                            DateTimeFormatter.ofPattern(getContext().getString(R.string.global_format_date_only))
                                    .format(voucher.getValidUntil()));
                }
            }
            tvTitle.setText(title);
            tvDateTime.setText(dateTime);
            // Expired wins over bought, so an expired bought purchase shows as expired, and one
            // that is neither shows as reserved. Alpha, like the texts, is set on every bind
            // because holders are reused for other rows.
            tvState.setText(item.isExpired() ? R.string.tv_purchase_state_expired
                    : item.isBought() ? R.string.tv_purchase_state_bought : R.string.tv_purchase_state_reserved);
            // Expired entries stay listed until deleted, but are dimmed.
            itemView.setAlpha(item.isExpired() ? 0.5f : 1f);
        }
    }
}
