/*
 * Shows one row per assigned-seat booking item, each with a counter and plus/minus buttons, and
 * reports the running total of selected tickets. Holders change the shared item objects on click
 * and then push +1 or -1 into a subject owned by the adapter. While the adapter is attached to a
 * RecyclerView, each push redraws every row. ticketAmountChanges maps each push to the sum of
 * selectedCount over all items. When an item has more than one price group, the group is chosen
 * through a popup menu.
 */
package com.bravenix.pmkino3.views.main.booking.assigned;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.bravenix.pmkino3.models.PriceGroup;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.ui.model.RvBaseAdapter;
import com.bravenix.ui.model.RvBaseHolder;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

final class RvBookingItemAdapter extends RvBaseAdapter<AssignedBooking.Item> {
    private final Locale locale;

    /**
     * Shared with every holder. As a BehaviorSubject it replays its latest value to a new
     * subscriber, so a later subscriber sees the last interaction at once.
     */
    private final Subject<Integer> itemInteractions = BehaviorSubject.create();
    /**
     * Starts as an empty disposable, so dispose does nothing if detach happens without an earlier
     * subscription.
     */
    private Disposable subscription = Disposables.empty();

    public RvBookingItemAdapter(Locale locale) {
        this.locale = locale;
    }

    public Observable<Integer> ticketAmountChanges() {
        // The pushed value is ignored and the total is recomputed from all items each time. For
        // example, items with 2 and 3 selected give 5, whether the push was +1 or -1.
        return itemInteractions.map(i -> Stream.of(getItems()).collect(Collectors.summingInt(AssignedBooking.Item::selectedCount)));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        // Rebinding all rows refreshes every counter and button state from the items. Because of
        // the replay, attaching after earlier interactions also triggers one immediate refresh.
        // Errors are only logged.
        this.subscription = itemInteractions.subscribe(integer -> notifyDataSetChanged(), Timber::w);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView rv) {
        super.onDetachedFromRecyclerView(rv);
        this.subscription.dispose();
    }

    @Override
    protected RvBaseHolder<AssignedBooking.Item> createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Every holder gets the same subject instance, which is how clicks reach the adapter's
        // subscription.
        return new Holder(inflater, parent, itemInteractions, locale);
    }

    static final class Holder extends RvBaseHolder<AssignedBooking.Item> {
        @BindView(R.id.tv_picker_name) TextView tvSeatTypeName;
        @BindView(R.id.tv_picker_counter) TextView tvCounter;
        @BindView(R.id.tv_assigned_pricegroups) TextView tvPriceGroups;
        @BindView(R.id.button_picker_more) ImageButton buttonMore;
        @BindView(R.id.button_picker_less) ImageButton buttonLess;

        private final Subject<Integer> interactions;
        private final Drawable minus;
        private final Drawable plus;
        private final Locale locale;

        /**
         * The icons are loaded and tinted once per holder and then reused on each bind.
         */
        protected Holder(LayoutInflater inflater, ViewGroup parent, Subject<Integer> interactions, Locale locale) {
            super(inflater, parent, R.layout.list_assigned_ticket_item);
            this.interactions = interactions;

            // load icons
            Context c = getContext();
            Drawable minus = PMUtil.support21getDrawable(c, R.drawable.ic_button_minus);
            Drawable plus = PMUtil.support21getDrawable(c, R.drawable.ic_button_plus);

            // tint them
            this.minus = KinoUtil.support21setDrawableTintList(c, minus, R.color.button_plusminus_selector);
            this.plus = KinoUtil.support21setDrawableTintList(c, plus, R.color.button_plusminus_selector);

            this.locale = locale;
        }

        @Override
        protected void onBindItem(AssignedBooking.Item item) {
            buttonLess.setImageDrawable(minus);
            buttonMore.setImageDrawable(plus);

            Context c = getContext();
            // When few seats are left, the label also shows the available count.
            if (item.availableCountLow()) {
                tvSeatTypeName.setText(c.getString(R.string.tv_seat_selection_free_format, item.seatType.getName(), item.availableCount()));
            } else {
                tvSeatTypeName.setText(c.getString(R.string.tv_seat_selection_format, item.seatType.getName()));
            }

            Collection<PriceGroup> priceGroups = item.seatType.getPriceGroups().values();

            // Builds one line per price group, joined by newlines. With several groups, each line
            // shows that group's selected count, name and price; with a single group, only its
            // name and price.
            tvPriceGroups.setText(Stream.of(priceGroups)
                    .map(item.hasMultiplePriceGroups() ? applyFormatForMultiplePriceGroups(item) : applyFormatForSinglePriceGroup())
                    .collect(Collectors.joining("\n")));

            updateButtons();
        }

        private Function<PriceGroup, String> applyFormatForMultiplePriceGroups(AssignedBooking.Item item) {
            return priceGroup -> getContext().getString(R.string.tv_seat_selection_assigned_format_multiplepricegroups, item.selectedCount(priceGroup), priceGroup.getName(), KinoUtil.toCurrencyString(priceGroup.getPrice(), locale));
        }

        private Function<PriceGroup, String> applyFormatForSinglePriceGroup() {
            return priceGroup -> getContext().getString(R.string.tv_seat_selection_assigned_format_onepricegroup, priceGroup.getName(), KinoUtil.toCurrencyString(priceGroup.getPrice(), locale));
        }

        /**
         * The holder does not call this after its own clicks. The refresh comes from the adapter
         * rebinding all rows after an interaction is pushed.
         */
        private void updateButtons() {
            AssignedBooking.Item item = getItem();
            tvCounter.setText(String.valueOf(item.selectedCount()));
            buttonMore.setEnabled(item.canBookMore());
            buttonLess.setEnabled(item.canBookLess());
        }

        /**
         * A null price group increments the item without naming a group. If the item refuses, a
         * toast is shown and nothing is pushed, so neither the rows nor the total update.
         */
        private void doIncrement(AssignedBooking.Item item, @Nullable PriceGroup priceGroup) {
            boolean incremented = priceGroup != null ? item.increment(priceGroup) : item.increment();
            if (!incremented) {
                LibraryUtil.shortToast(getContext(), R.string.toast_seatselection_maximumreached);
                return;
            }
            interactions.onNext(1);
        }

        @OnClick(R.id.button_picker_more)
        void onMoreClicked(View view) {
            AssignedBooking.Item item = getItem();
            // Checked before building the popup, so the menu never opens when no more can be
            // booked.
            if (!item.canBookMore()) {
                LibraryUtil.shortToast(view.getContext(), R.string.toast_seatselection_maximumreached);
                return;
            }

            if (item.hasMultiplePriceGroups()) {
                PopupMenu popupMenu = new PopupMenu(getContext(), view);
                Menu menu = popupMenu.getMenu();

                List<PriceGroup> priceGroups = item.priceGroups();
                // Each menu item id is the group's index in this list, which lets the click
                // listener below map it back with get.
                for (int i = 0, size = priceGroups.size(); i < size; i++) {
                    menu.add(0, i, 0, priceGroups.get(i).getName());
                }

                popupMenu.setOnMenuItemClickListener(menuItem -> {
                    PriceGroup priceGroup = priceGroups.get(menuItem.getItemId());
                    doIncrement(item, priceGroup);
                    return true;
                });

                popupMenu.show();
            } else {
                doIncrement(item, null);
            }
        }

        @OnClick(R.id.button_picker_less)
        void onLessClicked(View view) {
            // A false result means nothing was removed, so no interaction is pushed.
            if (!getItem().decrement()) return;
            interactions.onNext(-1);
        }
    }
}
