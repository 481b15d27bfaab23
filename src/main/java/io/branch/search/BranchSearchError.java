package io.branch.search;

/**
 * A failed request or action: code is its kind, message its message.
 */
public final class BranchSearchError {

    public enum ERR_CODE {
        /** A newer request on the same channel replaced it. */
        REQUEST_CANCELED,
        /** No answer, or one that could not be read. */
        REQUEST_FAILED,
        /** No way to open the result's app was found. */
        ROUTING_ERR_UNABLE_TO_OPEN_APP
    }

    public final ERR_CODE code;
    public final String message;

    public BranchSearchError(ERR_CODE code) {
        this(code, code.name());
    }

    public BranchSearchError(ERR_CODE code, String message) {
        this.code = code;
        this.message = message;
    }
}
