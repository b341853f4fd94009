package com.bravenix.pmkino3.views.main;

import android.view.MenuItem;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.drawer.DrawerItemProvider;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.interfaces.notify.PushManager;
import com.bravenix.pmkino3.models.Alert;
import com.bravenix.pmkino3.models.AlertType;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.drawer.DrawerContents;
import com.bravenix.pmkino3.models.drawer.DrawerItem;
import com.bravenix.pmkino3.models.event.CinemaInfoUpdated;
import com.bravenix.pmkino3.models.event.MoviesObtained;
import com.bravenix.pmkino3.models.mvp.AppPresenter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Drives MainActivity: the first screen (set up for the stored cinema), the drawer contents (rebuilt whenever the movie list or
 * the cinema changes) and the server info check with its optional alert.
 */
public class MainPresenter extends AppPresenter<MainMvp.View> implements MainMvp.Presenter {

    @Inject Pmkino3App app;
    @Inject CinemaInfoProvider cinemaInfoProvider;
    @Inject DrawerItemProvider drawerItemProvider;
    @Inject EventStream eventStream;
    @Inject ApiManager apiManager;
    @Inject PushManager pushManager;
    @Inject Storage storage;

    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private final CompositeDisposable eventSubscriptions = new CompositeDisposable();

    private List<Movie> movies = Collections.emptyList();
    private DrawerContents drawerContents;
    private boolean alertShown = false;

    @Override
    public void onCreateComponent(AppComponent appComponent) {
        super.onCreateComponent(appComponent);
        appComponent.inject(this);
    }

    @Override
    public void onAttached(MainMvp.View view) {
        super.onAttached(view);
        // The movie list feeds the drawer counters; a refreshed cinema may change the groups.
        eventSubscriptions.add(eventStream.only(MoviesObtained.class)
                .subscribe(event -> {
                    movies = event.getMovies();
                    requestDrawerItems();
                }, Timber::e));
        eventSubscriptions.add(eventStream.only(CinemaInfoUpdated.class)
                .subscribe(event -> requestDrawerItems(), Timber::e));
    }

    @Override
    public void onDetached() {
        super.onDetached();
        eventSubscriptions.clear();
        subscriptions.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventSubscriptions.dispose();
        subscriptions.dispose();
    }

    /**
     * Runs on a fresh MainActivity, which is also where the selector lands after a cinema was
     * chosen: the stored cinema is the authoritative one, so everything is set up for it again.
     */
    @Override
    public void requestInitialScreen() {
        final Optional<Cinema> cinema = storage.getCurrentCinema();
        if (cinema.isPresent()) {
            cinemaInfoProvider.initializeForCinema(cinema.get());
            apiManager.initializeForCinema(cinema.get());
            pushManager.initializeForCinema(cinema.get());
        }
        getView().gotoMovieList();
    }

    @Override
    public void requestDrawerItems() {
        final Optional<Cinema> cinema = cinemaInfoProvider.getCinema();
        if (!cinema.isPresent()) {
            return;
        }
        subscriptions.add(drawerItemProvider.createContent(cinema.get(), movies)
                .compose(asyncSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe(contents -> {
                    drawerContents = contents;
                    getView().onDrawerContentsUpdated(contents);
                }, e -> Timber.e(e, "drawer contents error")));
    }

    @Override
    public void requestServerInfoUpdate() {
        subscriptions.add(cinemaInfoProvider.refreshCinemaFromServer()
                .compose(asyncCompletable())
                .subscribe(this::checkServerAlert, e -> Timber.w(e, "cinema refresh error")));
    }

    @Override
    public void handleDrawerItemClick(MenuItem menuItem) {
        if (drawerContents == null || !isViewAttached()) {
            return;
        }
        // MainActivity numbers the menu: group id = top-level index, item id = child index
        // (0 for a leaf).
        final int group = menuItem.getGroupId();
        if (group < 0 || group >= drawerContents.count()) {
            return;
        }
        final DrawerItem top = drawerContents.elementAt(group);
        final List<DrawerItem> children = drawerContents.childrenOf(top);
        final DrawerItem selected;
        if (children.isEmpty()) {
            selected = top;
        } else if (menuItem.getItemId() >= 0 && menuItem.getItemId() < children.size()) {
            selected = children.get(menuItem.getItemId());
        } else {
            return;
        }
        getView().onDrawerItemSelected(selected);
    }

    /**
     * Shown once per presenter. REDIRECT is always shown; OUTDATED only while the app's client
     * version is below the server's minimum (or, without a minimum, its current) client version.
     */
    private void checkServerAlert() {
        final Optional<Cinema> cinema = cinemaInfoProvider.getCinema();
        if (alertShown || !cinema.isPresent() || !isViewAttached()) {
            return;
        }
        final Alert alert = cinema.get().getAlert();
        if (alert == null || alert.getType() == null) {
            return;
        }
        final boolean show;
        if (alert.getType() == AlertType.REDIRECT) {
            show = true;
        } else {
            final String required = alert.getMinVersion() != null ? alert.getMinVersion() : alert.getClientVersion();
            show = required != null && compareVersions(app.getAppInfo().getPmkinoClientVersion(), required) < 0;
        }
        if (show) {
            alertShown = true;
            getView().showAlertDialog(alert, cinema.get());
        }
    }

    /**
     * Compares dotted version strings numerically, part by part ("3.10" is above "3.9"); a missing
     * or non-numeric part counts as 0.
     */
    static int compareVersions(String left, String right) {
        final String[] l = left == null ? new String[0] : left.trim().split("\\.");
        final String[] r = right.trim().split("\\.");
        for (int i = 0; i < Math.max(l.length, r.length); i++) {
            final int diff = Integer.compare(versionPart(l, i), versionPart(r, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        final String digits = parts[index].replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
