package com.mi.android.newsflow.exceptions;

/**
 * The news server answered, but with an error code or without usable data; unchecked, as it is
 * thrown inside Rx callbacks.
 */
public class ServerError extends RuntimeException {

    public ServerError(String message) {
        super(message);
    }
}
