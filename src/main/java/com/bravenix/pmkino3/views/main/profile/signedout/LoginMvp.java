package com.bravenix.pmkino3.views.main.profile.signedout;

import com.bravenix.pmkino3.models.mvp.MvpView;
import com.bravenix.pmkino3.utils.LoginHelper;

public interface LoginMvp {

    interface View extends MvpView {
        void onSignedIn(String username);

        void onErrorSignIn(LoginHelper.LoginFailedReason reason);

        void showFullLoginForm();

        void showEmailOnlyForm();
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        void requestSetup();

        /**
         * upper is the e-mail address or card number, lower the password or PIN (null when the
         * form has no such field).
         */
        void handleLogin(CharSequence upper, CharSequence lower);
    }
}
