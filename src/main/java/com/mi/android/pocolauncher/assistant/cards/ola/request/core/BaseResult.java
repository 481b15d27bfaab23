package com.mi.android.pocolauncher.assistant.cards.ola.request.core;

import com.mi.android.pocolauncher.assistant.R;

/**
 * Result of loading a page or a request.
 */
public final class BaseResult {

    /**
     * How a load ended, with the text that tells it.
     */
    public enum State {
        OK(R.string.ms_load_ok),
        SERVICE_ERROR(R.string.ms_service_unavailiable),
        NETWORK_ERROR(R.string.ms_network_unavaliable),
        NETWORK_ACCESS_ERROR(R.string.ms_network_tip),
        DATA_ERROR(R.string.ms_data_error_show);

        private final int description;

        State(int description) {
            this.description = description;
        }

        public int getDescription() {
            return description;
        }
    }
}
