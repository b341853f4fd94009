/*
 * Profile screen contract: setup may force a logout, fragment Events reach the presenter, and the
 * view hears of sign-in, sign-out and registration.
 */
package com.bravenix.pmkino3.views.main.profile;

import com.bravenix.pmkino3.models.mvp.MvpView;

public interface ProfileMvp {

    interface View extends MvpView {
        void onSignedOut(boolean showLogoutToast);

        void onSignedIn();

        void onShowRegister();
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        void requestSetup(boolean forceLogout);

        void handleNotification(Event event);
    }
}
