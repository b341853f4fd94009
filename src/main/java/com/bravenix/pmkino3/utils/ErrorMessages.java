/*
 * Maps a Throwable to a user-facing string resource and can show it as a short toast. find checks
 * the type first. An unknown host gives the no-internet text, an ApiException is matched by error
 * code and then by message text, and a CantBeBookedException gives its own text. Null and every
 * other case give an empty result.
 */
package com.bravenix.pmkino3.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.annimon.stream.OptionalInt;
import com.bravenix.pmkino3.models.api.ErrorResponse;
import com.bravenix.pmkino3.models.exception.ApiException;
import com.bravenix.pmkino3.views.main.booking.selected.CantBeBookedException;

import de.drivein.android.R;

import java.net.UnknownHostException;

public final class ErrorMessages {

	public static boolean showToastIfFound(final @NonNull Context context, final @NonNull Throwable t) {
		final OptionalInt resId = find(t);
		// The return value tells the caller whether a toast was shown, so it can fall back to its
		// own handling.
		if (resId.isPresent()) {
			LibraryUtil.shortToast(context, resId.getAsInt());
			return true;
		}
		else {
			return false;
		}
	}

	public static OptionalInt find(final Throwable t) {
		if (t == null) {
			return OptionalInt.empty();
		}

		if (t instanceof UnknownHostException) {
			return OptionalInt.of(R.string.toast_errornointernet);
		}
		else if (t instanceof ApiException) {
			final ErrorResponse response = ((ApiException) t).getResponse();
			final String message = response.getMessage();
			final int errorCode = response.getCode();
			final int httpStatus = response.getHttpStatus();

			// The code check runs before the message check, so a matching code wins even if the
			// message would also match.
			switch (errorCode) {
				case 80008:
					return OptionalInt.of(R.string.toast_errorreservationstartstoosoon);
			}

			// The substring is matched literally. An ApiException that matches neither the code
			// nor the text falls through to the empty result.
			if (message.contains("Einzelplaetze minimierung")) {
				return OptionalInt.of(R.string.toast_errorsingleunoccupied);
			}

		}

		else if (t instanceof CantBeBookedException) {
			return OptionalInt.of(R.string.toast_errorcantbebooked);
		}
		return OptionalInt.empty();
	}
}
