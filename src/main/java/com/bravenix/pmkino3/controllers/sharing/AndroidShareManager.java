/*
 * Builds the share intent inside Single.fromCallable, so the cinema lookup and text assembly run
 * on each subscription, on the subscriber's scheduler. The Cinema Optional becomes a nullable URL,
 * and the subject and text go into the intent as extras.
 */
package com.bravenix.pmkino3.controllers.sharing;

import android.content.Intent;
import android.text.TextUtils;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.MovieShare;

import io.reactivex.Single;

/**
 * Shares a movie visit as plain text, followed by the cinema's online booking link when it has one.
 */
final class AndroidShareManager implements ShareManager {

    private final CinemaInfoProvider cinemaInfoProvider;

    AndroidShareManager(Pmkino3App app, CinemaInfoProvider cinemaInfoProvider) {
        this.cinemaInfoProvider = cinemaInfoProvider;
    }

    @Override
    public Single<Intent> getShareMovieIntent(MovieShare movieShare) {
        return Single.fromCallable(() -> {
            // A missing current cinema and a cinema without a booking URL both yield null.
            final String bookingUrl = cinemaInfoProvider.getCinema().map(Cinema::getOnlineBookingUrl).orElse(null);
            // Null or empty URLs leave the text as is; otherwise, text "Dune tonight" with URL U
            // becomes "Dune tonight", a newline, then U.
            final String text = TextUtils.isEmpty(bookingUrl) ? movieShare.getText() : movieShare.getText() + "\n" + bookingUrl;
            return new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, movieShare.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, text);
        });
    }
}
