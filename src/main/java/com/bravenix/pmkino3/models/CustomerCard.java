package com.bravenix.pmkino3.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State of the user's customer card. When the card pays for tickets, free admissions cover the
 * most expensive seats first; each further seat, up to the discount limit, gets discountPercent
 * plus discountFixed off (never more than its price). The card balance pays the rest.
 */
public final class CustomerCard {

    private float balance;
    private float discountFixed;
    private float discountPercent;
    private long freeAdmissions;
    private long points;

    private CustomerCard() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public float getBalance() {
        return balance;
    }

    public long getPoints() {
        return points;
    }

    public float getDiscountFixed() {
        return discountFixed;
    }

    public float getDiscountPercent() {
        return discountPercent;
    }

    public long getFreeAdmissions() {
        return freeAdmissions;
    }

    /**
     * @param ticketPrice   price of all tickets
     * @param seatPrices    price of each seat
     * @param discountLimit number of seats the percent/fixed discount applies to; 0 or less means
     *                      every seat
     * @return the discount, at most ticketPrice
     */
    public float calcDiscount(float ticketPrice, List<Float> seatPrices, int discountLimit) {
        List<Float> prices = new ArrayList<>(seatPrices);
        Collections.sort(prices, Collections.reverseOrder());

        long free = freeAdmissions;
        int discounted = 0;
        float discount = 0f;
        for (Float boxed : prices) {
            float price = boxed != null ? boxed : 0f;
            if (free > 0) {
                discount += price;
                free--;
            } else if (discountLimit <= 0 || discounted < discountLimit) {
                discount += Math.min(price, price * discountPercent / 100f + discountFixed);
                discounted++;
            }
        }
        return Math.max(0f, Math.min(discount, ticketPrice));
    }

    /**
     * What the card is charged for the tickets: ticketPrice minus the discount.
     */
    public float calcPrice(float ticketPrice, List<Float> seatPrices, int discountLimit) {
        return Math.max(0f, ticketPrice - calcDiscount(ticketPrice, seatPrices, discountLimit));
    }

    /**
     * True when the balance covers the discounted price.
     */
    public boolean isPurchasePossible(float ticketPrice, List<Float> seatPrices, int discountLimit) {
        return balance >= calcPrice(ticketPrice, seatPrices, discountLimit);
    }

    @Override
    public String toString() {
        return "CustomerCard{balance=" + balance + ", points=" + points + ", discountPercent=" + discountPercent
                + ", discountFixed=" + discountFixed + ", freeAdmissions=" + freeAdmissions + '}';
    }

    public static final class Builder {
        private final CustomerCard card = new CustomerCard();

        private Builder() {
        }

        public Builder balance(float balance) {
            card.balance = balance;
            return this;
        }

        public Builder discountFixed(float discountFixed) {
            card.discountFixed = discountFixed;
            return this;
        }

        public Builder discountPercent(float discountPercent) {
            card.discountPercent = discountPercent;
            return this;
        }

        public Builder freeAdmissions(long freeAdmissions) {
            card.freeAdmissions = freeAdmissions;
            return this;
        }

        public Builder points(long points) {
            card.points = points;
            return this;
        }

        public CustomerCard build() {
            return card;
        }
    }
}
