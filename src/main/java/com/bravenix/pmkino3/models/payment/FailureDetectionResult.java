package com.bravenix.pmkino3.models.payment;

import androidx.annotation.Nullable;

import com.annimon.stream.Optional;

/**
 * Answer of a payment web view handler to "is this URL a failure?". A failure may carry a message
 * (resolution) to show to the user.
 */
public final class FailureDetectionResult {

    private static final FailureDetectionResult OK = new FailureDetectionResult(true, null);

    private final boolean ok;
    private final String resolution;

    private FailureDetectionResult(boolean ok, String resolution) {
        this.ok = ok;
        this.resolution = resolution;
    }

    public static FailureDetectionResult noFailure() {
        return OK;
    }

    public static FailureDetectionResult failure(@Nullable String resolution) {
        return new FailureDetectionResult(false, resolution);
    }

    public boolean ok() {
        return ok;
    }

    public Optional<String> getResolution() {
        return Optional.ofNullable(resolution);
    }
}
