package com.bravenix.pmkino3.interfaces.notify;

import androidx.annotation.Nullable;

import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.notify.NotificationConfig;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.notify.Notification;

import io.reactivex.Observable;

/**
 * Push notifications: registration for the current cinema and display of received messages.
 */
public interface PushManager {

    void init(Pmkino3App app, NotificationConfig config, CinemaInfoProvider cinemaInfoProvider);

    void initializeForCinema(Cinema cinema);

    void register();

    void unregister();

    boolean isRegistered();

    /**
     * False when this build or device cannot receive push messages at all.
     */
    boolean isAvailable();

    @Nullable
    Cinema getCinema();

    Observable<Boolean> registrationStatus();

    /**
     * Notifications fired while the app is in use, for an in-app hint.
     */
    Observable<Notification> foregroundNotifications();

    /**
     * Shows the notification; true when it was accepted for display.
     */
    boolean fire(Notification notification);

    void destroy();
}
