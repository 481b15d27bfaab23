package com.xiaomi.miglobaladsdk;

/**
 * Causes of a failed HTTP request; NETWORK_OTHER_ERROR carries the exception message.
 */
public enum ErrorCode {
    NETWORK_URL_ERROR,
    NETWORK_RESPONSE_ERROR,
    NETWORK_TIMEOUT_ERROR,
    NETWORK_ENCODING_ERROR,
    NETWORK_PROTOCOL_ERROR,
    NETWORK_REDIRECT_ERROR,
    NETWORK_OTHER_ERROR;

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }
}
