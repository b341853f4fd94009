package com.bravenix.pmkino3.views.payment;

import androidx.annotation.Nullable;

import org.threeten.bp.ZonedDateTime;

import java.io.Serializable;

/**
 * Until when a payment may be completed (the reservation's lock); null when there is no limit.
 */
public final class PaymentDeadline implements Serializable {

    private static final long serialVersionUID = 1L;

    @Nullable private final ZonedDateTime deadline;

    public PaymentDeadline(@Nullable ZonedDateTime deadline) {
        this.deadline = deadline;
    }

    @Nullable
    public ZonedDateTime getDeadline() {
        return deadline;
    }

    @Override
    public String toString() {
        return "PaymentDeadline{" + deadline + '}';
    }
}
