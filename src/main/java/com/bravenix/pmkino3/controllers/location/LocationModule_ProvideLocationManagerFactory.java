/*
 * Dagger provider for the LocationManager produced by LocationModule.provideLocationManager. It
 * draws the application and the EventStream from injected providers on each get and rejects a null
 * result from the module. The EventStream provider may itself be EventModule's factory, so a chain
 * of factories can resolve in one get call.
 */
package com.bravenix.pmkino3.controllers.location;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.interfaces.location.LocationManager;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class LocationModule_ProvideLocationManagerFactory implements Provider<LocationManager> {
   private final LocationModule module;

   private final javax.inject.Provider<Pmkino3App> appProvider;

   private final javax.inject.Provider<EventStream> eventStreamProvider;

   public LocationModule_ProvideLocationManagerFactory(
         LocationModule module, javax.inject.Provider<Pmkino3App> appProvider,
         javax.inject.Provider<EventStream> eventStreamProvider) {
      this.module = module;
      this.appProvider = appProvider;
      this.eventStreamProvider = eventStreamProvider;
   }

   @Override
   public LocationManager get() {
      // Dependencies are read from their providers in argument order, application first, then
      // event stream; whether they are shared instances depends on how those providers are scoped.
      return provideLocationManager(module, appProvider.get(), eventStreamProvider.get());
   }

   public static LocationModule_ProvideLocationManagerFactory create(
         LocationModule module,
         javax.inject.Provider<Pmkino3App> appProvider,
         javax.inject.Provider<EventStream> eventStreamProvider) {
      return new LocationModule_ProvideLocationManagerFactory(module, appProvider, eventStreamProvider);
   }

   /**
    * Static entry used by generated components; it adds only the null check around the module
    * call.
    */
   public static LocationManager provideLocationManager(LocationModule instance, Pmkino3App application, EventStream eventStream) {
      return Preconditions.checkNotNullFromProvides(instance.provideLocationManager(application, eventStream));
   }
}
