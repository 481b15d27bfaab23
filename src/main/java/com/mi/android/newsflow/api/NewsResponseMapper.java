/*
 * Turns the raw envelope into news items. It checks that the header and data exist and that the
 * code is 2xx, then decrypts the data seeded by the header time and parses the JSON list. A failed
 * check throws ServerError, which ends the stream and reaches the subscriber's error handler.
 */
package com.mi.android.newsflow.api;

import com.mi.android.newsflow.bean.NewsFlowItem;
import com.mi.android.newsflow.exceptions.ServerError;
import com.mi.android.newsflow.parser.NewsFlowItemParser;

import io.reactivex.functions.Function;

import java.util.List;

public final class NewsResponseMapper implements Function<ApiResponse, List<NewsFlowItem>> {
    private NewsFlowItemParser parser = new NewsFlowItemParser();

    @Override // io.reactivex.functions.Function
    public final List<NewsFlowItem> apply(ApiResponse response) {
        if (!(response != null && response.header != null && response.body != null)) {
            throw new ServerError("Bad Request");
        } else if (!(response.header.resultCode >= 200 && response.header.resultCode < 300)) {
            throw new ServerError("response error code:" + response.header.resultCode);
        } else {
            String encrypted = response.body;
            // The header time, turned into a string, becomes the IV seed for aesDecrypt.
            String decrypted = CryptoUtils.aesDecrypt("AES_KEY_16_BYTES", encrypted, String.valueOf(response.header.time));
            return this.parser.parseList(decrypted);
        }
    }
}
