/*
 * Bundles the four lists the filter editor starts from into one value, which
 * MovieListFragment.showEditFiltersWithInitialState unpacks into the filter dialog.
 */
package com.bravenix.pmkino3.views.main.movielist;

import com.bravenix.pmkino3.models.Genre;
import com.bravenix.pmkino3.models.PerformanceAttr;

import java.util.List;

/**
 * What the filter editor starts with: every genre and attribute of the loaded movies plus the
 * currently applied ones.
 */
public final class FilterState {

    private final List<Genre> allGenres;
    private final List<PerformanceAttr> allAttrs;
    private final List<Genre> currentGenres;
    private final List<PerformanceAttr> currentAttrs;

    /**
     * The lists are stored as given, not copied, so a caller that later changes one also changes
     * what the matching getter returns.
     */
    public FilterState(List<Genre> allGenres, List<PerformanceAttr> allAttrs,
                       List<Genre> currentGenres, List<PerformanceAttr> currentAttrs) {
        this.allGenres = allGenres;
        this.allAttrs = allAttrs;
        this.currentGenres = currentGenres;
        this.currentAttrs = currentAttrs;
    }

    public List<Genre> getAllGenres() {
        return allGenres;
    }

    public List<PerformanceAttr> getAllAttrs() {
        return allAttrs;
    }

    public List<Genre> getCurrentGenres() {
        return currentGenres;
    }

    public List<PerformanceAttr> getCurrentAttrs() {
        return currentAttrs;
    }
}
