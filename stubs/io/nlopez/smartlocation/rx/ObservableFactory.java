// Stand-in for Smart Location Library (io.nlopez.smartlocation:library and :rx), which no
// registry here serves: only the members this app calls.
package io.nlopez.smartlocation.rx;

import android.location.Location;

import io.nlopez.smartlocation.LocationControl;
import io.reactivex.Observable;

/** Rx wrappers over SmartLocation controls. */
public final class ObservableFactory {
    private ObservableFactory() {
    }

    /** Starts location updates on subscribe and stops them on dispose. */
    public static Observable<Location> from(final LocationControl control) {
        return Observable.create(emitter -> {
            control.start(location -> {
                if (!emitter.isDisposed()) emitter.onNext(location);
            });
            emitter.setCancellable(control::stop);
        });
    }
}
