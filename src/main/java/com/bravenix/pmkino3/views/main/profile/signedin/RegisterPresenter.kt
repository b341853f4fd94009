/*
 * Registers a new user. Setup decides whether the customer card area is offered, resolves the
 * privacy and terms links, and puts the view into user-creation mode. performAction validates the
 * form, creates the account and then logs in with the same credentials. The deposit and cart hooks
 * inherited from UserPresenter do nothing here.
 */
package com.bravenix.pmkino3.views.main.profile.signedin

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils

import com.annimon.stream.Optional
import com.bravenix.pmkino3.functions.Action1
import com.bravenix.pmkino3.models.api.Credentials
import com.bravenix.pmkino3.utils.KinoUtil
import com.bravenix.util.PMUtil

import de.drivein.android.R

class RegisterPresenter : UserPresenter() {

    override fun requestSetup(resources: Resources) {
        view.hideGuestNotice()
        // Show customer card only if it's available in app
        cinemaInfoProvider.getCinema().ifPresent { cinema ->
            if (cinema.modules.customerCard || resources.getBoolean(R.bool.allow_customercard_just_points)) {
                view.updateCustomerCardArea(CustomerCardState.COLLAPSED)
            } else {
                view.updateCustomerCardArea(CustomerCardState.NOT_SUPPORTED)
            }

            // Get an URL to the privacy or a local HTML asset
            var privacyUrl = Optional.ofNullable(if (TextUtils.isEmpty(cinema.privacyUrl)) null else cinema.privacyUrl)
            // Fall back to a local HTML asset if no privacy URL is set
            privacyUrl =
                privacyUrl.or { KinoUtil.localHtmlAsset("privacy", cinemaInfoProvider, featureManager, resources) }

            // Get a local HTML asset for the TOS or the TOS URL
            var tosUrl: Optional<String> =
                KinoUtil.localHtmlAsset("agb", cinemaInfoProvider, featureManager, resources)
            // Custom content can override the TOS URL
            tosUrl = tosUrl.or { Optional.ofNullable(cinema.termsConditionsUrl) }

            // This is reached only when a cinema is present; without one the view receives no
            // links.
            view.onPrivacyAndTermsObtained(privacyUrl, tosUrl)

        }

        // The action mode is set whether or not a cinema was found.
        view.onActionModeObtained(ActionMode.CREATE_USER)
    }

    override fun performAction(inputs: Inputs): Boolean {
        // The base class validates first; if it rejects the inputs, nothing is sent.
        if (!super.performAction(inputs)) {
            return false
        }

        // Email, user name and password must all be non-empty and the privacy box must be checked;
        // otherwise the view gets onErrorInputs and false is returned.
        if (!PMUtil.isNullOrEmpty(inputs.email, inputs.userName, inputs.password) && inputs.privacyChecked) {
            val user = Inputs.toUser(inputs, null)

            // Login runs only after newUser succeeds, so a failure in either step ends in
            // onErrorRegister.
            val maybeLogin = apiManager.newUser(user)
                .flatMap { loginHelper.loginAction(Credentials.create(user)) }
                .compose(this.asyncSingle())
                .compose(handleLoadingSingle())
                .toMaybe()
                .compose(ifViewAttached())

            subscription = maybeLogin.subscribe(
                { view.onRegistered() },
                { throwable -> view.onErrorRegister(throwable) }
            )
            // True means the request was started, not that registration succeeded; the outcome
            // arrives through the subscription callbacks.
            return true
        } else {
            view.onErrorInputs()
        }
        return false
    }

    override fun requestCustomerCardDeposit(amount: Float) {

    }

    override fun requestCustomerCardDepositDialog(context: Context, positiveCb: Action1<Float?>) {

    }

    override fun retrieveCart(token: String, redirectUrl: String, asyncRequestId: String) {

    }
}
