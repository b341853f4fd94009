package com.bravenix.pmkino3.controllers.storage;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.User;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

/**
 * Persistent app state: selected cinema, flags and the purchases stored per user.
 */
public interface Storage {

    /** Name of the SharedPreferences file the values live in. */
    String name();

    boolean wasIntroShowcaseDisplayed();

    void setIntroShowcaseDisplayed(boolean flag);

    Optional<Cinema> getCurrentCinema();

    void setCurrentCinema(Cinema cinema);

    /** Stores the current client version; true when it differs from the one stored before. */
    boolean handleServerApiChange();

    void setSubscribedToPushNotifications(boolean isEnabled);

    Observable<List<Purchase>> storedPurchases(User user);

    Single<Boolean> storePurchase(User user, Purchase purchase);

    Single<Boolean> mergePurchasesWithNetwork(User user);

    Single<Boolean> deletePurchase(User user, Purchase purchase);

    void setContactInfo(String contact);

    String getContactInfo();

    void setPushNotificationConsentGiven(boolean consent);

    boolean isPushNotificationConsentGiven();
}
