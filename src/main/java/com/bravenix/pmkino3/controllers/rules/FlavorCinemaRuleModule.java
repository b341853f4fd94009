package com.bravenix.pmkino3.controllers.rules;

import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class FlavorCinemaRuleModule {

    @Provides
    @Singleton
    CinemaRuleProvider provideCinemaRuleProvider(CinemaInfoProvider infoProvider) {
        return new DefaultRuleProvider(infoProvider);
    }
}
