package com.bravenix.pmkino3.controllers.notify;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.interfaces.notify.PushManager;
import com.bravenix.pmkino3.notify.fcm.FcmPushManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class NotifyModule {

    @Provides
    @Singleton
    NotificationConfig provideNotificationConfig(Pmkino3App app) {
        return new AppNotificationConfig(app);
    }

    /** Firebase messaging needs Google Play services; without them push is unavailable. */
    @Provides
    @Singleton
    PushManager providePushManager(Pmkino3App app, NotificationConfig config, CinemaInfoProvider cinemaInfo) {
        boolean playServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app)
                == ConnectionResult.SUCCESS;
        PushManager pushManager = playServices ? new FcmPushManager() : new NoOpPushManager();
        pushManager.init(app, config, cinemaInfo);
        return pushManager;
    }
}
