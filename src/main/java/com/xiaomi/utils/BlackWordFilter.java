/*
 * Decides whether a native ad is blocked because its title or advertiser text contains a
 * blacklisted word. The word set starts with built-in entries, and a remote list is merged in on
 * construction and again whenever the config updater notifies the observer. Parsing and merging
 * run on the BackgroundExecutor thread under this filter's lock. isAdBlocked copies the set under
 * that lock and tests each word, recording the match in matchedWord.
 */
package com.xiaomi.utils;

import android.text.TextUtils;

import com.miui.zeus.logger.Logger;
import com.xiaomi.miglobaladsdk.blacklist.ConfigCallback;
import com.xiaomi.miglobaladsdk.blacklist.ConfigData;
import com.xiaomi.miglobaladsdk.blacklist.ConfigLoader;
import com.xiaomi.miglobaladsdk.blacklist.Placeholder;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Filter for blacklisted words in ad titles and descriptions. A word that starts
 * or ends with a letter a-z only matches where it is not surrounded by such letters.
 **/
public final class BlackWordFilter {

    /**
     * Holds the word that blocked the last blocked ad. A false result leaves the earlier value in
     * place.
     */
    public String matchedWord;
    /**
     * Guarded by this instance's lock, since the background merge writes to it. The code here only
     * adds entries, so reloads accumulate words.
     */
    HashSet<String> blackWords = new HashSet<>();

    public BlackWordFilter() {
        // default strongly words
        blackWords.add("iphone");
        blackWords.add("samsung");
        blackWords.add("三星");
        blackWords.add("micromax");
        blackWords.add("motorola");
        blackWords.add("huawei");
        blackWords.add("zte");
        blackWords.add("nokia");
        blackWords.add("lumia");
        blackWords.add("sony ericsson");
        blackWords.add("华为");
        blackWords.add("oneplus");
        blackWords.add("一加");
        blackWords.add("blackberry");
        blackWords.add("lenovo");
        blackWords.add("meizu");
        blackWords.add("oppo");
        blackWords.add("hisense");
        blackWords.add("vivo");
        blackWords.add("zuk");
        blackWords.add("tcl");
        blackWords.add("nec");
        blackWords.add("panasonic");
        blackWords.add("htc");
        blackWords.add("nexus");

        ConfigLoader configLoader = ConfigLoader.getInstance();
        BlacklistObserver observer = new BlacklistObserver();
        // The observer is added under configLoader.lock before the first load is requested, and
        // each notification calls loadBlacklist again.
        synchronized (configLoader.lock) {
            Logger.i("MiAdBlacklistConfig", "add observer");
            configLoader.configUpdater.addObserver(observer);
        }
        loadBlacklist();
    }

    final void loadBlacklist() {
        ConfigLoader.getInstance().loadConfig(new ConfigCallback() {
            @Override
            public final void onConfigLoaded(ConfigData data) {
                Logger.i("MiAdBlacklistConfig", "AdSdkBlocker onLoadSuccess");
                if (data == null || TextUtils.isEmpty(data.content)) {
                    return;
                }
                Logger.i("MiAdBlacklistConfig", "AdSdkBlocker onLoadSuccess 1");
                final String content = data.content;
                BackgroundExecutor.post(new Runnable() {
                    @Override
                    public final void run() {
                        new Placeholder();
                        List<String> keywordList = JsonParser2.parseStringList(content);
                        Logger.i("MiAdBlacklistConfig", "AdSdkBlocker onParseSuccess");
                        // Invalid JSON, an empty array or empty content give null or an empty
                        // list, and then nothing is merged.
                        if (keywordList == null || keywordList.isEmpty()) {
                            return;
                        }
                        synchronized (BlackWordFilter.this) {
                            for (String keyword : keywordList) {
                                if (!TextUtils.isEmpty(keyword)) {
                                    blackWords.add(keyword.trim());
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Checking for Titles and Descriptions
     */
    public final boolean isAdBlocked(INativeAd ad) {
        if (ad == null) {
            return true;
        }
        long startTime = System.currentTimeMillis();
        HashSet<String> keywords;
        synchronized (this) {
            // Iterating over a copy keeps a background merge from changing the set mid-loop.
            // HashSet order is unspecified, so when several words match, the one recorded is not
            // fixed.
            keywords = new HashSet<>(blackWords);
        }

        for (String word : keywords) {

            // For each word the title is checked before the advertiser, and the first hit ends the
            // scan.
            if (ad.getTitle() != null && containsWord(ad.getTitle(), word)) {
                Logger.i("MiAdBlacklistConfig", "Ads: " + ad.getTitle() + " is blocked by title word: " + word);
                matchedWord = word;
                return true;
            }

            if (ad.getAdvertiser() != null && containsWord(ad.getAdvertiser(), word)) {
                Logger.i("MiAdBlacklistConfig", "Ads: [" + ad.getAdvertiser() + "] is blocked by desc word: " + word);
                matchedWord = word;
                return true;
            }
        }
        long finishTime = System.currentTimeMillis();
        Logger.d("MiAdBlacklistConfig", "isAdsBlocked->totalTime=" + (finishTime - startTime) + "&threadId=" + Thread.currentThread().getId());
        return false;
    }

    private static boolean isAsciiLowercase(char c) {
        return (c >= 'a' && c <= 'z');
    }

    private static boolean containsWord(String target, String word) {
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(word)) {
            Logger2.error("MiAdBlacklistConfig", "containsBlackWord: target or black word is null");
            return false;
        }
        // Both sides are lowercased with the default locale, so matching ignores case.
        target = target.toLowerCase();
        word = word.toLowerCase();
        int targetLen = target.length();
        int wordLen = word.length();
        // Words whose first and last characters are both outside a-z, such as 三星, match as plain
        // substrings with no boundary check.
        if (!(isAsciiLowercase(word.charAt(0)) || isAsciiLowercase(word.charAt(wordLen - 1)))) {
            return target.contains(word);
        }
        // Each occurrence is tested in turn, and the next search starts after its end, so
        // overlapping occurrences are not tried. For example, zte in aztec is found at index 1
        // with a before it; no further occurrence follows, so the result is false.
        for (int index = target.indexOf(word); index != -1 && index < targetLen; index = target.indexOf(word, index + wordLen)) {
            int headIndex = index - 1;
            int tailIndex = index + wordLen;
            // The three branches cover the word at the start, at the end and in the middle. Each
            // requires every existing neighbour to be outside a-z, and a word that fills the whole
            // target passes the first branch.
            if (headIndex == -1 && (tailIndex < targetLen && !isAsciiLowercase(target.charAt(tailIndex)) || tailIndex >= targetLen)) {
                return true;
            } else if (tailIndex >= targetLen && (headIndex >= 0 && !isAsciiLowercase(target.charAt(headIndex)) || headIndex < 0)) {
                return true;
            } else if (headIndex >= 0 && tailIndex < targetLen && (!isAsciiLowercase(target.charAt(headIndex)) && !isAsciiLowercase(target.charAt(tailIndex)))) {
                return true;
            }
        }
        return false;
    }

    final class BlacklistObserver implements Observer {

        /**
         * Ignores the observable and its argument and reloads the whole list from ConfigLoader.
         */
        @Override
        public final void update(Observable o, Object arg) {
            Logger.i("MiAdBlacklistConfig", "AdSdkBlocker update");
            loadBlacklist();
        }
    }
}
