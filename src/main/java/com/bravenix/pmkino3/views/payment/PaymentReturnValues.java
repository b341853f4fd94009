/*
 * Static helpers the payment page fragment uses to finish its host activity with a result; both
 * leave the activity alone when the fragment is no longer attached.
 */
package com.bravenix.pmkino3.views.payment;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.utils.LibraryUtil;

/**
 * Ends the payment screen with its result: RESULT_OK with "payment_token", "payment_request_id"
 * and "payment_redirecturl", or RESULT_CANCELED after showing the failure text, if any.
 */
public final class PaymentReturnValues {

    private PaymentReturnValues() {
    }

    public static void returnSuccess(Fragment fragment, String token, String url, String requestId) {
        final Activity activity = fragment.getActivity();
        // A detached fragment has no activity, so the result is dropped and nothing finishes.
        if (activity == null) {
            return;
        }
        final Intent data = new Intent()
                .putExtra("payment_token", token)
                .putExtra("payment_request_id", requestId)
                .putExtra("payment_redirecturl", url);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public static void returnFailure(Fragment fragment, Optional<String> failure) {
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // The message is shown on the activity before finishing; an empty Optional sets the result
        // silently.
        failure.ifPresent(message -> LibraryUtil.longToast(activity, message));
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
