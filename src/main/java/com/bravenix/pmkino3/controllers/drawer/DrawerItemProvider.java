package com.bravenix.pmkino3.controllers.drawer;

import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.drawer.DrawerContents;

import io.reactivex.Single;

import java.util.List;

/**
 * Builds the navigation drawer contents for a cinema.
 */
public interface DrawerItemProvider {

    Single<DrawerContents> createContent(Cinema cinema, List<Movie> availableMovies);
}
