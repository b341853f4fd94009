package com.bravenix.pmkino3.models.api;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Body of every error response (HTTP status below 200 or from 400 on).
 */
@JsonObject
public class ErrorResponse {
    @JsonField(name = "httpStatus")
    int httpStatus;
    @JsonField(name = "code")
    int code;
    @JsonField(name = "message")
    String message;

    public int getHttpStatus() {
        return httpStatus;
    }

    public int getCode() {
        return code;
    }

    /**
     * Never null: a missing message reads as an empty string.
     */
    public String getMessage() {
        return message != null ? message : "";
    }

    @Override
    public String toString() {
        return "ErrorResponse{httpStatus=" + httpStatus + ", code=" + code + ", message=" + message + "}";
    }
}
