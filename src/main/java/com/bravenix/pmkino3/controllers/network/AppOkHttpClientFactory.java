package com.bravenix.pmkino3.controllers.network;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.models.AppInfo;
import com.bravenix.pmkino3.models.api.HeaderInterceptor;

import javax.net.ssl.SSLSocketFactory;

/**
 * The app's client factory: requests carry the pmkino client version and the full app version.
 */
public final class AppOkHttpClientFactory extends DefaultOkHttpClientFactory {

    public AppOkHttpClientFactory(Pmkino3App app,
                                  EventStream eventStream,
                                  AuthManager authManager,
                                  SSLSocketFactory sslSocketFactory) {
        super(app, eventStream, authManager, sslSocketFactory);
    }

    @Override
    protected HeaderInterceptor getHeaderInterceptor() {
        // Runs inside the super constructor; only the already assigned app field is used.
        return new AppHeaderInterceptor(app.getAppInfo());
    }

    private static final class AppHeaderInterceptor extends HeaderInterceptor {
        private final AppInfo appInfo;

        AppHeaderInterceptor(AppInfo appInfo) {
            this.appInfo = appInfo;
        }

        @Override
        protected String getVersion() {
            return appInfo.getPmkinoClientVersion();
        }

        @Override
        protected String getVersionWithCode() {
            return appInfo.getAppVersionFull();
        }
    }
}
