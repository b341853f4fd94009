/*
 * Attaches a customer card, given as an id and a PIN, to the signed-in user's account.
 * performAttach checks the input, runs attachCard and turns any failure into a
 * CustomerCardAttachReason whose resId names a message string. attachCard reads the user, copies
 * in the card fields, sends the update, reads the user again and stores it through AuthManager. It
 * delivers the result through schedulers.applySingle.
 */
package com.bravenix.pmkino3.utils;

import androidx.annotation.NonNull;

import com.bravenix.pmkino3.controllers.auth.AuthManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.api.CacheControl;
import com.bravenix.pmkino3.models.exception.ApiException;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import timber.log.Timber;

public final class CustomerCardAttachHelper {

	/**
	 * Each reason carries the string resource the caller shows to the user.
	 */
	public enum CustomerCardAttachReason {
		INCOMPLETE_INPUT(R.string.toast_errorincompleteinput),
		INVALID_CREDENTIALS(R.string.toast_customercard_attach_failed_pinmismatch),
		NETWORK_ISSUE(R.string.toast_customercard_attach_failed);

		public final int resId;

		CustomerCardAttachReason(final int resId) {
			this.resId = resId;
		}
	}

	private final ApiManager apiManager;
	private final RxSchedulers schedulers;
	private final AuthManager authManager;

	public CustomerCardAttachHelper(final @NonNull ApiManager apiManager, final @NonNull RxSchedulers schedulers,
	                                final @NonNull AuthManager authManager) {
		this.apiManager = apiManager;
		this.schedulers = schedulers;
		this.authManager = authManager;
	}

	public Disposable performAttach(final CharSequence cardId, final CharSequence cardPin,
	                                final Action0 onSuccess,
	                                final Action1<CustomerCardAttachReason> onError) {

		// get card id and pin as string
		final String cardIdOrEmpty = cardId != null ? cardId.toString() : "";
		// Null inputs become "", so the one emptiness check below covers both null and empty.
		final String pinOrEmpty = cardPin != null ? cardPin.toString() : "";

		// check input complete?
		if (PMUtil.isNullOrEmpty(cardIdOrEmpty, pinOrEmpty)) {
			// For example, id "123" with PIN "" gives INCOMPLETE_INPUT and makes no network call.
			// An empty Disposable is returned so the caller can always keep and dispose the
			// result.
			onError.call(CustomerCardAttachReason.INCOMPLETE_INPUT);
			return Disposables.empty();
		}

		// attach to local user
		return attachCard(cardIdOrEmpty, pinOrEmpty)
				.subscribe((b) -> onSuccess.call(), (t) -> {
					// categorize error
					CustomerCardAttachReason reason;
					// Only an ApiException with HTTP status 400 counts as a wrong id or PIN. Any
					// other status, such as 401, or any other exception becomes NETWORK_ISSUE and
					// is logged.
					if (t instanceof ApiException &&
							    ((ApiException) t).getResponse().getHttpStatus() == 400) {
						reason = CustomerCardAttachReason.INVALID_CREDENTIALS;
					}
					else {
						// all other external errors
						reason = CustomerCardAttachReason.NETWORK_ISSUE;
						Timber.e(t);
					}
					onError.call(reason);
				});
	}

	/**
	 * Builds a cold Single, so no request is made until someone subscribes. Called directly, it
	 * skips the input checks that performAttach does.
	 */
	public Single<Boolean> attachCard(final String cardId, final String cardPin) {
		// 1. get local user
		return apiManager.getUser(CacheControl.FORCE_NETWORK)
				// 2. map fields
				       .map((user) -> User.newBuilder(user).cardId(cardId).cardPin(cardPin).build())
				// 3. update user at server
				       .flatMap(apiManager::updateUser)
				// 4. fetch updated user from server
				       .flatMap(b -> apiManager.getUser())
				// 5. update local account and cache
				       .flatMap(authManager::updateAccount)
				// 6. switch scheduler back
				       .compose(schedulers.applySingle());
	}
}
