/*
 * Loads the movie list through ApiManager, keeps only movies that have a picture, and hands them
 * to the view's slideshow. A slideshow tap goes straight back to the view as a movie to show.
 * requestSetup needs onCreateComponent to have injected the managers first. Loads still pending
 * when the view detaches are dropped.
 */
package com.bravenix.pmkino3.views.main.dashboard;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.network.NetworkManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.api.CacheControl;
import com.bravenix.pmkino3.models.mvp.AppPresenter;

import io.reactivex.disposables.CompositeDisposable;

import java.net.UnknownHostException;

import javax.inject.Inject;

/**
 * Feeds the dashboard slideshow with the programme's movies that have a picture.
 */
public class DashboardPresenter extends AppPresenter<DashboardMvp.View> implements DashboardMvp.Presenter {

    @Inject ApiManager apiManager;
    @Inject NetworkManager networkManager;

    /**
     * Holds the running load so onDetached can drop it. clear, unlike dispose, leaves the
     * container able to take the next requestSetup.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreateComponent(AppComponent appComponent) {
        super.onCreateComponent(appComponent);
        appComponent.inject(this);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        subscriptions.clear();
    }

    @Override
    public void requestSetup() {
        // Without a connection the cached programme is shown, if there is one.
        final CacheControl cacheControl = networkManager.isConnected() ? CacheControl.DEFAULT : CacheControl.FORCE_CACHE;
        // For example, three loaded movies where one has no picture URL give a slideshow of the
        // other two, in their original order; errors go to onError.
        subscriptions.add(apiManager.getMovies(cacheControl)
                .map(movies -> Stream.of(movies)
                        .filter(movie -> movie.getPictureUrl().isPresent())
                        .collect(Collectors.toList()))
                .compose(asyncSingle())
                .compose(handleLoadingSingle())
                .toMaybe()
                .compose(ifViewAttached())
                .subscribe(movies -> getView().onSlideshowUpdated(movies), this::onError));
    }

    @Override
    public void handleSlideshowItemClick(Movie movie) {
        getView().showMovie(movie);
    }

    /**
     * An UnknownHostException gets the no-network message, and every other throwable gets the
     * generic error callback with the throwable.
     */
    private void onError(Throwable throwable) {
        if (throwable instanceof UnknownHostException) {
            getView().onErrorNoNetwork();
        } else {
            getView().onErrorUnknown(throwable);
        }
    }
}
