package com.bravenix.pmkino3.models;

/**
 * VALUE vouchers carry an amount of money, TICKET vouchers a number of complimentary tickets,
 * ARTICLE vouchers a concession article. Only VALUE vouchers can pay for tickets in the app.
 */
public enum VoucherType {
    VALUE,
    TICKET,
    ARTICLE
}
