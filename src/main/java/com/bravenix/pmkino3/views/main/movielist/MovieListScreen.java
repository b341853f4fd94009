package com.bravenix.pmkino3.views.main.movielist;

import android.content.res.Resources;

import com.bravenix.pmkino3.controllers.rules.CinemaRuleProvider;

/**
 * What a {@link MovieListLayout.Impl} may use of the screen hosting it.
 */
public interface MovieListScreen {

    MovieListMvp.Presenter getPresenter();

    MovieListLayout.Adapter getRecyclerViewAdapter();

    Resources getResources();

    CinemaRuleProvider getCinemaRuleProvider();
}
