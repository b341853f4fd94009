/*
 * Shows a single-choice list of movie titles and passes the chosen Movie to onComplete when the
 * select button is pressed. Titles are collected in the same order as movies, so the selected
 * index maps straight back into the list. The select button starts disabled and is enabled only
 * after a choice with index 0 or higher.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Movie;

import de.drivein.android.R;

import java.util.List;

final class SelectMovie {

	private final MaterialDialog dialog;

	SelectMovie(final Context context, final List<Movie> movies, final Action1<Movie> onComplete) {

		final List<CharSequence> titles = Stream.of(movies)
				                                .map(Movie::getTitle)
				                                .collect(Collectors.toList());

		dialog = DialogsBase.newBuilder(context)
				               .title(R.string.dialog_selectmovie_title)
				               .items(titles)
				               .alwaysCallSingleChoiceCallback()
				               .itemsCallbackSingleChoice(-1, (p, v, i, t) -> {
					               // -1 means no choice; it is also the initial selection passed
					               // to the builder.
					               final boolean choiceValid = i >= 0;
					               p.getActionButton(DialogAction.POSITIVE).setEnabled(choiceValid);
					               return choiceValid;
				               })
				               .negativeText(R.string.button_cancel)
				               .positiveText(R.string.button_select_movie)
				               .onPositive((p, action) -> {
					               // The index is in range because the button is only enabled once
					               // the callback has seen i >= 0.
					               final Movie movie = movies.get(p.getSelectedIndex());
					               onComplete.call(movie);
					               p.dismiss();
				               })
				               .canceledOnTouchOutside(true)
				               .build();
		// Set after build because no choice callback has run yet, so nothing else would disable
		// the button.
		dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
	}

	Dialog create() {
		return dialog;
	}
}
