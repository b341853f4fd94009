/*
 * Contract for the profile form used both to register and to edit an account. The presenter
 * chooses the form variant and the ActionMode, checks and submits the inputs, and runs customer
 * card deposits. The view receives form layouts, the card area state, results, payment redirects
 * and errors.
 */
package com.bravenix.pmkino3.views.main.profile.signedin;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Cart;
import com.bravenix.pmkino3.models.mvp.MvpView;

public interface UserMvp {

    interface View extends MvpView {
        void onCustomerCardDepositSuccess(Float value);

        void onCustomerCardDepositFailed();

        void onInputsChanged(Inputs inputs);

        void onShowDepositDialog(Dialog depositDialog);

        void onNoAccountFound();

        void onActionModeObtained(ActionMode action);

        void showFullForm();

        void showEmailOnlyForm();

        void showGuestNotice();

        void hideGuestNotice();

        void hidePrivacyCheckBox();

        void updateCustomerCardArea(CustomerCardState state);

        void onErrorInputs();

        void onErrorPinMissing();

        void onPrivacyAndTermsObtained(Optional<String> privacyUrl, Optional<String> termsUrl);

        void onRegistered();

        void onRedirectToPayment(Cart paymentCart);

        void onErrorRegister(Throwable error);

        void onUpdateSuccess();

        void onErrorUpdate(Throwable error);

        void onError(Throwable error);
    }

    interface Presenter extends com.bravenix.pmkino3.models.mvp.Presenter<View> {
        void requestSetup(Resources resources);

        /**
         * True when the request was started.
         */
        boolean performAction(Inputs inputs);

        /**
         * The base implementation shows the card area as EXPANDED_NO_ACCOUNT.
         */
        void expandCustomerCardArea();

        void requestCustomerCardDepositDialog(Context context, Action1<Float> positiveCb);

        void retrieveCart(String token, String redirectUrl, String asyncRequestId);

        void requestCustomerCardDeposit(float amount);
    }
}
