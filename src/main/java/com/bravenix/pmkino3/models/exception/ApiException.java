package com.bravenix.pmkino3.models.exception;

import com.bravenix.pmkino3.models.api.ErrorResponse;

import java.io.IOException;

/**
 * An error answer of the API, thrown by ErrorHandlingInterceptor. It is an IOException so that it
 * can leave an OkHttp interceptor.
 */
public class ApiException extends IOException {

    /**
     * Error codes the server sends in ErrorResponse.code.
     */
    public enum ErrorCode {
        ACCESS_DENIED(403),
        SEATS_ONLY_BUY(80009),
        EMAIL_NOT_VERIFIED(80010),
        PIN_OR_ID_MISSING(80011);

        public final int code;

        ErrorCode(int code) {
            this.code = code;
        }
    }

    private final ErrorResponse response;

    public ApiException(ErrorResponse response) {
        super(String.valueOf(response));
        this.response = response;
    }

    public ErrorResponse getResponse() {
        return response;
    }

    public boolean isError(ErrorCode errorCode) {
        return response != null && response.getCode() == errorCode.code;
    }

    public boolean isAccessDenied() {
        return isError(ErrorCode.ACCESS_DENIED);
    }

    public boolean isPinOrIdMissing() {
        return isError(ErrorCode.PIN_OR_ID_MISSING);
    }
}
