/*
 * Manages local push notifications on Android. It tracks registration state in a BehaviorSubject
 * and keeps it in step with the stored subscription flag. It creates notification channels per
 * category. It posts notifications, optionally with images, and it also forwards each one to
 * in-app listeners. init must run first, because it supplies the app, config and graph objects
 * every other method uses. fire builds the notification synchronously and may post it later, after
 * images load.
 */
package com.bravenix.pmkino3.interfaces.notify;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.annimon.stream.Stream;
import com.bravenix.pmkino3.MvpGraph;
import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.image.ImageLoader;
import com.bravenix.pmkino3.controllers.notify.NotificationConfig;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.notify.Notification;
import com.bravenix.util.PMUtil;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Platform specific implementation of {@link PushManager}.
 */
public abstract class AndroidPushManager implements PushManager {

    /**
     * Vibration pattern: start after 0 ms, then vibrate for 500 ms.
     */
    private static final long[] VIBRATION_PATTERN = new long[]{0, 500};

    /**
     * Seeded with false, so isRegistered can unbox getValue() safely even before init or any
     * register call.
     */
    private final BehaviorSubject<Boolean> registrationState = BehaviorSubject.createDefault(false);
    /**
     * PublishSubject: a listener only receives notifications fired after it subscribes; nothing is
     * replayed.
     */
    private final PublishSubject<Notification> foregroundNotifications = PublishSubject.create();

    private Pmkino3App app;
    private CinemaInfoProvider cinemaInfoProvider;
    private ImageLoader imageLoader;
    private Storage storage;
    private RxSchedulers schedulers;
    private NotificationConfig config;

    @Override
    public void init(Pmkino3App app, NotificationConfig config, CinemaInfoProvider cinemaInfoProvider) {
        this.app = app;
        this.config = config;
        this.cinemaInfoProvider = cinemaInfoProvider;
        final MvpGraph graph = Pmkino3App.pmkino3DaggerComponent(app);
        imageLoader = graph.imageLoader();
        storage = graph.storage();
        schedulers = graph.schedulers();

        // Resets state to false on every init without writing the stored flag; initializeForCinema
        // is what restores registration from stored consent.
        registrationState.onNext(false);
        // Must follow the assignments above, because channel names come from config and the system
        // service comes from app.
        setupNotificationChannelsIfNecessary();
    }

    @Override
    public void destroy() {
        if (isRegistered()) {
            unregister();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void setupNotificationChannelsIfNecessary() {
        if (PMUtil.isAPILevelAbove(Build.VERSION_CODES.O)) {
            final NotificationManager nManager = app.getSystemService(NotificationManager.class);
            // Only categories whose channelId has no existing channel get one created, so repeated
            // init calls leave existing channels untouched.
            Stream.of(Notification.Category.values())
                    .filter(c -> nManager.getNotificationChannel(c.channelId) == null)
                    .map(c -> new NotificationChannel(c.channelId, config.getCategoryName(c), c.importance))
                    .forEach(nManager::createNotificationChannel);
        }
    }

    @Override
    public void register() {
        // Registering here only updates the in-memory state and persists the subscribed flag.
        registrationState.onNext(true);
        storage.setSubscribedToPushNotifications(true);
    }

    @Override
    public void unregister() {
        registrationState.onNext(false);
        storage.setSubscribedToPushNotifications(false);
    }

    @Override
    public boolean isRegistered() {
        return registrationState.getValue();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Observable<Boolean> registrationStatus() {
        return registrationState;
    }

    @Override
    public Observable<Notification> foregroundNotifications() {
        return foregroundNotifications;
    }

    @Override
    public final void initializeForCinema(Cinema cinema) {
        if (isRegistered()) {
            unregister();
        }
        if (storage.isPushNotificationConsentGiven()) {
            register();
        }
    }

    @Override
    public boolean fire(Notification notification) {
        // Only a started activity listens (BaseActivity), so this shows only while the app is in front.
        foregroundNotifications.onNext(notification);
        final NotificationManagerCompat manager = NotificationManagerCompat.from(app);
        // The same builder is reused by internalFire, which may run later on an image callback and
        // can replace the BigTextStyle set here.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(app, notification.category.channelId)
                // Importance MIN..MAX (1..5) maps onto priority MIN..MAX (-2..2).
                .setPriority(notification.category.importance - NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setContentTitle(notification.title)
                .setContentText(notification.message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message))
                .setColor(config.getColor())
                .setSmallIcon(config.getDefaultIcon())
                .setVibrate(VIBRATION_PATTERN)
                .setAutoCancel(false)
                .setLights(config.getColor(), 1000, 3000)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Intent launchIntent = config.getLaunchIntent();
        if (notification.movieId.isPresent()) {
            // The movie id travels to the launched activity under the key "pntf_mvid".
            launchIntent.putExtra("pntf_mvid", notification.movieId.get());
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching earlier PendingIntent gets its
        // extras replaced by this intent's extras.
        builder.setContentIntent(PendingIntent.getActivity(app, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        if (notification.iconUrl.isPresent() || notification.ambientUrl.isPresent()) {
            // Both bitmaps load inside this Single, so intoBitmap runs on whatever thread
            // applySingle subscribes on.
            Single.<List<Bitmap>>create(emitter -> {
                try {
                    final Bitmap iconBitmap;
                    if (notification.iconUrl.isPresent()) {
                        iconBitmap = imageLoader.load(notification.iconUrl.get()).intoBitmap();
                    } else {
                        iconBitmap = null;
                    }
                    final Bitmap ambientBitmap;
                    if (notification.ambientUrl.isPresent()) {
                        ambientBitmap = imageLoader.load(notification.ambientUrl.get()).intoBitmap();
                    } else {
                        ambientBitmap = null;
                    }

                    // A list is used because a Single cannot emit null while a missing image must
                    // still be passed on. Index 0 is the icon and index 1 is the ambient image,
                    // and either may be null.
                    final List<Bitmap> bitmaps = new ArrayList<>();
                    bitmaps.add(iconBitmap);
                    bitmaps.add(ambientBitmap);
                    emitter.onSuccess(bitmaps);
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }).compose(schedulers.applySingle())
                    .subscribe(
                        bitmaps -> internalFire(manager, notification, builder, bitmaps.get(0), bitmaps.get(1)),
                        error -> internalFire(manager, notification, builder, null, null)
                    );
        } else {
            internalFire(manager, notification, builder, null, null);
        }

        // Returns true even when posting is still waiting on image loading.
        return true;
    }

    @Override
    public Cinema getCinema() {
        // Returns null when the provider has no cinema.
        return cinemaInfoProvider.getCinema().orElse(null);
    }

    private void internalFire(NotificationManagerCompat manager, Notification notification,
                              NotificationCompat.Builder builder, Bitmap iconBitmap, Bitmap ambientBitmap) {
        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap);
        }
        // The picture style is used only for short messages. A 20-character message shows the
        // ambient image with the message as summary text; a 40-character message keeps the
        // BigTextStyle from fire.
        if (ambientBitmap != null && notification.message.length() < 35) {
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(ambientBitmap)
                    .setBigContentTitle(notification.title)
                    .setSummaryText(notification.message));
        }
        // The background is set even when iconBitmap is null.
        builder.extend(new NotificationCompat.WearableExtender()
                .setBackground(iconBitmap)
                .setHintContentIntentLaunchesActivity(true)
                .setHintAmbientBigPicture(true));

        final android.app.Notification platformNotification = builder.build();
        // Every notification uses id 1, so each new one replaces the one shown before it.
        manager.notify(1, platformNotification); //TODO stable id?
    }

}
