/*
 * Plain unit tests of CustomerCard's price arithmetic over a 30.00 total made of seats at 8, 12
 * and 10. They pin down these rules: the dearest seats are discounted first, a seat limit of 0
 * means every seat, free admissions are honoured, no seat loses more than its price, and the
 * balance is checked against the discounted price.
 */
package com.bravenix.pmkino3.models;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the card takes off and charges when it pays for tickets (the same rule the server books). */
public class CustomerCardTest {

    private static final List<Float> SEATS = Arrays.asList(8f, 12f, 10f);

    @Test
    public void discountCoversOnlyAsManySeatsAsTheLimitAllowsMostExpensiveFirst() {
        CustomerCard card = CustomerCard.newBuilder().discountPercent(10).discountFixed(0.5f).build();

        // 12 and 10 get 10 % + 0.50 each, the 8 is over the limit of two seats
        assertEquals(3.2f, card.calcDiscount(30f, SEATS, 2), 0.001f);
        assertEquals(26.8f, card.calcPrice(30f, SEATS, 2), 0.001f);
        // a limit of 0 means every seat
        assertEquals(4.5f, card.calcDiscount(30f, SEATS, 0), 0.001f);
    }

    @Test
    public void freeAdmissionsGoToTheMostExpensiveSeatsAndNoSeatGetsMoreThanItsPrice() {
        CustomerCard free = CustomerCard.newBuilder().freeAdmissions(1).discountPercent(50).build();
        // One free admission takes the 12 seat whole. The 50 % then applies to the 10 and the 8,
        // giving 5 and 4.
        assertEquals(12f + 5f + 4f, free.calcDiscount(30f, SEATS, 0), 0.001f);

        CustomerCard fixed = CustomerCard.newBuilder().discountFixed(9f).build();
        // A fixed 9.00 off is capped at the 8 seat's price, so that seat contributes 8, not 9.
        assertEquals(8f + 9f + 9f, fixed.calcDiscount(30f, SEATS, 0), 0.001f);
        // Five free admissions exceed the three seats, and the price still stops at zero.
        assertEquals(0f, CustomerCard.newBuilder().freeAdmissions(5).build().calcPrice(30f, SEATS, 0), 0f);
    }

    @Test
    public void purchaseIsPossibleWhileTheBalanceCoversTheDiscountedPrice() {
        CustomerCard enough = CustomerCard.newBuilder().balance(26.8f).discountPercent(10).discountFixed(0.5f).build();
        CustomerCard tooLow = CustomerCard.newBuilder().balance(26.7f).discountPercent(10).discountFixed(0.5f).build();

        // 26.8 is exactly 30 minus the 3.2 discount, so a balance equal to it suffices and one 0.1
        // lower does not.
        assertTrue(enough.isPurchasePossible(30f, SEATS, 2));
        assertFalse(tooLow.isPurchasePossible(30f, SEATS, 2));
    }
}
