package com.bravenix.pmkino3.controllers.location;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.interfaces.location.LocationManager;
import com.bravenix.pmkino3.location.SmartLocationManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class LocationModule {

    @Provides
    @Singleton
    LocationManager provideLocationManager(Pmkino3App application, EventStream eventStream) {
        LocationManager locationManager = new SmartLocationManager();
        locationManager.init(application, eventStream);
        return locationManager;
    }
}
