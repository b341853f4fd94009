/*
 * Cart item kinds: ticket payment, or a deposit onto a customer card.
 */
package com.bravenix.pmkino3.models;

public enum CartItemType {
    PAY_FOR_TICKETS,
    DEPOSIT_INTO_CUSTOMERCARD
}
