/*
 * Dagger module that binds DeepLinkHandler to one DefaultDeepLinkHandler per component. It is
 * built from the application and from an ApiManager taken directly rather than lazily.
 */
package com.bravenix.pmkino3.controllers.deeplinks;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class FlavorDeepLinkModule {

    @Provides
    @Singleton
    DeepLinkHandler provideDeepLinkHandler(Pmkino3App app, ApiManager apiManager) {
        return new DefaultDeepLinkHandler(app, apiManager);
    }
}
