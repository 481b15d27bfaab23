package com.mi.android.newsflow.exceptions;

/**
 * A load that failed while the device had no network; unchecked, as it is handed on from Rx
 * callbacks.
 */
public class NetworkError extends RuntimeException {

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public static NetworkError create(Throwable cause) {
        return cause instanceof NetworkError ? (NetworkError) cause : new NetworkError(cause);
    }
}
