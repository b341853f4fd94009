package com.bravenix.pmkino3.models;

/**
 * How a cart is settled. NOT_PAID is a plain reservation, every other type is a purchase.
 */
public enum CartType {
    NOT_PAID,
    PAID_CUSTOMER,
    PAID_EXTERNAL,
    PAID_VOUCHER,
    PAID_VOUCHER_AND_EXTERNAL
}
