package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Where to pay a cart externally: the payment page, the payment token and the id under which the
 * cart is retrieved afterwards (RetrieveCart.Request).
 */
@JsonObject
public class PaymentLink extends ApiResponse {
    @JsonField(name = "url")
    String url;
    @JsonField(name = "token")
    String token;
    @JsonField(name = "requestId")
    String requestId;

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    public String getRequestId() {
        return requestId;
    }
}
