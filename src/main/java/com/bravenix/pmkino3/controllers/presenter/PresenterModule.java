package com.bravenix.pmkino3.controllers.presenter;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.views.main.confirm.ConfirmMvp;
import com.bravenix.pmkino3.views.main.confirm.ConfirmPresenter;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class PresenterModule {

    @Provides
    @Singleton
    PresenterPool providePresenterPool(Pmkino3App app) {
        return new PresenterPool(app);
    }

    @Provides
    ConfirmMvp.Presenter provideConfirmPresenter(ApiManager apiManager, CinemaInfoProvider cinemaInfoProvider,
            AuthManager authManager, Storage storage, FeatureManager featureManager) {
        return new ConfirmPresenter(apiManager, cinemaInfoProvider, authManager, storage, featureManager);
    }
}
