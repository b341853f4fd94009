/*
 * RetrieveCart is only a namespace: its private constructor blocks instances, and the nested
 * Request and Response are the JSON models. Response holds a list of Items, each pairing a
 * CartItemType with a CartItemResponse, and findCartItem walks that list to pick the response for
 * one type. CartItemResponse extends CartItem, so it keeps the fields of the item that was sent
 * and overrides isSuccess and balance with the values the server returns.
 */
package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.bravenix.pmkino3.models.CartItemType;
import com.bravenix.pmkino3.models.CartType;
import com.bravenix.pmkino3.models.Seat;

import java.util.List;

/**
 * Reading back a cart after checkout or payment: the request names the asynchronous request, the
 * response lists the outcome of each cart item.
 */
public final class RetrieveCart {

    private RetrieveCart() {}

    @JsonObject
    public static final class Request {
        @JsonField(name = "asyncRequestId")
        String asyncRequestId;

        public Request() {}

        public Request(String asyncRequestId) {
            this.asyncRequestId = asyncRequestId;
        }
    }

    @JsonObject
    public static class Response extends ApiResponse {
        @JsonField(name = "items")
        List<Item> items;

        /**
         * The response to the first item of the given type, or null if the cart holds none.
         */
        public Item.CartItemResponse findCartItem(CartItemType type) {
            // A missing items key leaves the list null, and the method then returns null, the same
            // as for a cart without the type.
            if (items != null) {
                for (Item item : items) {
                    // The first match wins: with two items of the same type, only the first one's
                    // response is returned, and that response may itself be null.
                    if (item.type == type) return item.response;
                }
            }
            return null;
        }

        @JsonObject
        public static class Item {
            @JsonField(name = "type")
            CartItemType type;
            @JsonField(name = "response")
            CartItemResponse response;

            @JsonObject
            public static class CartItemResponse extends CartItem {
                @JsonField(name = "success")
                boolean success;
                /**
                 * Boxed Float, so a missing balance stays null, as CartItem's default does.
                 */
                @JsonField(name = "balance")
                Float balance;
                @JsonField(name = "ticketId")
                String ticketId;
                @JsonField(name = "cancelUrl")
                String cancelUrl;
                @JsonField(name = "seats")
                List<Seat> seats;
                @JsonField(name = "method")
                CartType method;

                @Override
                public boolean isSuccess() {
                    return success;
                }

                @Override
                public Float getBalance() {
                    return balance;
                }

                public String getTicketId() {
                    return ticketId;
                }

                public String getCancelUrl() {
                    return cancelUrl;
                }

                public List<Seat> getSeats() {
                    return seats;
                }

                public CartType getMethod() {
                    return method;
                }
            }
        }
    }
}
