/*
 * Dagger module that binds AuthManager to one DefaultAuthManager per component. The ApiManager is
 * passed as a Lazy, so it is built only on its first get().
 */
package com.bravenix.pmkino3.controllers.auth;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;

import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AuthModule {

    @Provides
    @Singleton
    AuthManager provideAuthManager(Pmkino3App app, Lazy<ApiManager> apiManager) {
        return new DefaultAuthManager(app, apiManager);
    }
}
