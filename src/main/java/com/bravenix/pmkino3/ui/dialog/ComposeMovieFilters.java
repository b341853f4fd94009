/*
 * Builds a dialog in which the user picks movie genres and performance attributes as chips. Each
 * full list is sorted by display name into a chip cloud, with chips preselected for items found in
 * the matching checked list. A section whose full list is empty is hidden. Chip taps update the
 * selected sets through ConnectedChipListener, which also keeps a count label current. Apply hands
 * unmodifiable views of both sets to onApply, Clear calls onClear, and Cancel only closes; every
 * button closes the dialog, and dismissal unbinds the views.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.collection.ArraySet;
import androidx.core.util.Pair;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.ComparatorCompat;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.functions.Action2;
import com.bravenix.pmkino3.functions.Func1;
import com.bravenix.pmkino3.models.Genre;
import com.bravenix.pmkino3.models.GenreName;
import com.bravenix.pmkino3.models.PerformanceAttr;

import de.drivein.android.R;

import eu.fiskur.chipcloud.ChipCloud;
import eu.fiskur.chipcloud.ChipListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class ComposeMovieFilters {

    @BindView(R.id.layout_genres) LinearLayout layoutGenres;
    @BindView(R.id.tv_filter_genres) TextView tvGenres;
    @BindView(R.id.tv_filter_attrs) TextView tvAttrs;
    @BindView(R.id.layout_attrs) LinearLayout layoutAttrs;
    @BindView(R.id.tag_view_genres) ChipCloud tagViewGenres;
    @BindView(R.id.tag_view_attrs) ChipCloud tagViewAttrs;

    /**
     * These sets start with the checked items that also appear in the full lists and then change
     * in place as chips are tapped; ArraySet drops duplicates, and 12 is only the starting
     * capacity.
     */
    private final Set<Genre> selectedGenres = new ArraySet<>(12);
    private final Set<PerformanceAttr> selectedAttrs = new ArraySet<>(12);
    private final Unbinder unbinder;
    private final MaterialDialog dialog;

    /**
     * Checked items are matched with contains, so they must be equal to elements of the full lists
     * to be preselected.
     */
    ComposeMovieFilters(@NonNull Context context,
                        @NonNull List<Genre> allGenres,
                        @NonNull List<PerformanceAttr> allAttrs,
                        @NonNull List<Genre> checkedGenres,
                        @NonNull List<PerformanceAttr> checkedAttrs,
                        @NonNull Action2<Set<Genre>, Set<PerformanceAttr>> onApply,
                        @NonNull Action0 onClear) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_movie_filters, null, false);
        unbinder = ButterKnife.bind(this, v);

        if (!allGenres.isEmpty()) {
            // list is not-empty, so initialize the select-adapter

            List<Pair<Genre, String>> pairs = new ArrayList<>(allGenres.size());
            // Each genre is paired with its localized name, so sorting and chip labels use the
            // same text.
            for (Genre g : allGenres) {
                pairs.add(Pair.create(g, GenreName.of(context, g)));
            }
            // Sorting fixes chip index i to pairs.get(i): with names Drama and Action, chip 0 is
            // Action and chip 1 is Drama, so tapping chip 1 selects the Drama genre.
            Collections.sort(pairs, ComparatorCompat.comparing(pair -> pair.second));

            int len = pairs.size();
            for (int i = 0; i < len; ++i) {
                Pair<Genre, String> pair = pairs.get(i);
                tagViewGenres.addChip(pair.second);

                // A checked genre that is missing from allGenres is never added to selectedGenres.
                if (checkedGenres.contains(pair.first)) {
                    selectedGenres.add(pair.first);
                    tagViewGenres.setSelectedChip(i);
                }
            }

            // The getter maps a chip index back through the sorted pairs; the label's total comes
            // from allGenres, which has as many entries as pairs.
            tagViewGenres.setChipListener(new ConnectedChipListener<>(allGenres, selectedGenres,
                    index -> pairs.get(index).first, tvGenres, R.string.tv_filter_genres_selected));
        } else {
            // An empty list hides the whole genre section, and no listener is set on its chip
            // cloud.
            layoutGenres.setVisibility(View.GONE);
        }

        if (!allAttrs.isEmpty()) {
            // Sorting a copy leaves the caller's list in its original order.
            List<PerformanceAttr> attrs = new ArrayList<>(allAttrs);
            Collections.sort(attrs, ComparatorCompat.comparing(PerformanceAttr::getName));

            int len = attrs.size();
            for (int i = 0; i < len; ++i) {
                PerformanceAttr attr = attrs.get(i);
                tagViewAttrs.addChip(attr.getName());

                if (checkedAttrs.contains(attr)) {
                    selectedAttrs.add(attr);
                    tagViewAttrs.setSelectedChip(i);
                }
            }
            // attrs::get resolves chip indexes in the sorted copy, while the label's total comes
            // from allAttrs, which has the same size.
            tagViewAttrs.setChipListener(new ConnectedChipListener<>(allAttrs, selectedAttrs, attrs::get,
                    tvAttrs, R.string.tv_filter_attrs_selected));
        } else {
            layoutAttrs.setVisibility(View.GONE);
        }

        // With autoDismiss on, each of the three buttons closes the dialog after its callback, and
        // the dismiss listener then unbinds the views.
        dialog = DialogsBase.newBuilder(context)
                .title(R.string.dialog_movie_filters_title)
                .customView(v, true)
                .canceledOnTouchOutside(false)
                .autoDismiss(true)
                .dismissListener(dialogInterface -> unbinder.unbind())
                .positiveText(R.string.button_filters_apply)
                .neutralText(R.string.button_cancel)
                .negativeText(R.string.button_filters_clear)
                .onPositive((d, which) -> onApply.call(
                        Collections.unmodifiableSet(selectedGenres),
                        Collections.unmodifiableSet(selectedAttrs)))
                .onNegative((d, which) -> onClear.call())
                .build();
    }

    /**
     * Returns the dialog built in the constructor; every call yields the same instance.
     */
    Dialog create() {
        return dialog;
    }

    /**
     * Keeps a shared selection set in step with chip taps and rewrites a label after each change.
     */
    private static final class ConnectedChipListener<T> implements ChipListener {

        private final List<T> allItems;
        private final Set<T> selectedItems;
        private final Func1<Integer, T> getter;
        private final TextView textView;
        private final int textRes;

        ConnectedChipListener(@NonNull List<T> allItems,
                              @NonNull Set<T> selectedItems,
                              @NonNull Func1<Integer, T> getter,
                              @NonNull TextView textView,
                              @StringRes int textRes) {
            this.allItems = allItems;
            this.selectedItems = selectedItems;
            this.getter = getter;
            this.textView = textView;
            this.textRes = textRes;

            // Setting the label here shows the preselected count before any tap, for example 2 of
            // 10.
            updateLabel();
        }

        @Override
        public void chipSelected(int i) {
            // Adding an item that is already selected leaves the set unchanged, and the label is
            // still rewritten.
            T t = getter.call(i);
            selectedItems.add(t);
            updateLabel();
        }

        @Override
        public void chipDeselected(int i) {
            T t = getter.call(i);
            selectedItems.remove(t);
            updateLabel();
        }

        private void updateLabel() {
            // Formats the resource with the selected count and the total count, for example 3 and
            // 12.
            textView.setText(textView.getContext().getString(textRes, selectedItems.size(), allItems.size()));
        }
    }
}
