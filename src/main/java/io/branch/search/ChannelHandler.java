package io.branch.search;

import okhttp3.Call;

/**
 * Holds the request in flight on one channel: a new one cancels the one before it.
 */
final class ChannelHandler {
    private Call current;

    synchronized void start(Call call) {
        if (current != null) {
            current.cancel();
        }
        current = call;
    }

    /**
     * Forgets a finished request unless a newer one has taken its place.
     */
    synchronized void finish(Call call) {
        if (current == call) {
            current = null;
        }
    }
}
