package com.bravenix.pmkino3.controllers.router;

import android.content.Context;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.models.Routing;
import com.bravenix.pmkino3.views.main.MainActivity;
import com.bravenix.pmkino3.views.onboarding.OnboardingActivity;
import com.bravenix.pmkino3.views.selector.SelectorActivity;

/**
 * Onboarding until the intro was shown once, then the cinema selector while a multi-cinema build
 * has no cinema yet, otherwise the main screen with the start extras.
 */
public class DefaultRedirectRouter implements StartRedirectRouter {

    protected final Storage storage;
    protected final FeatureManager featureManager;
    protected final CinemaInfoProvider cinemaInfoProvider;

    public DefaultRedirectRouter(Storage storage, FeatureManager featureManager, CinemaInfoProvider cinemaInfoProvider) {
        this.storage = storage;
        this.featureManager = featureManager;
        this.cinemaInfoProvider = cinemaInfoProvider;
    }

    @Override
    public Optional<Routing> createImmediate(Context context, Bundle globalData) {
        if (!storage.wasIntroShowcaseDisplayed()) {
            return Optional.of(Routing.create(OnboardingActivity.class));
        }
        if (featureManager.isMultiCinemaApp() && !cinemaInfoProvider.getCinema().isPresent()) {
            return Optional.of(Routing.create(SelectorActivity.class));
        }
        // The start extras (e.g. a notification's movie id) are meant for the main screen.
        return Optional.of(Routing.create(MainActivity.class, globalData));
    }
}
