/*
 * Checks the news card's first show. A NewsFeedHandler answers the feed path, and NewsEnv gets a
 * factory that supplies the application context and reports a non-debuggable build. The card bound
 * through CardHost is then searched until the feed's newest headline is on screen. The shows
 * helper walks the view tree depth first.
 */
package com.mi.android.pocolauncher.assistant.cards.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.android.newsflow.env.NewsEnv;
import com.mi.android.newsflow.env.NewsEnvFactory;
import com.mi.android.newsflow.view.NewsCardView;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.CardHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NewsFeedHandler;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsCardTest {
    /**
     * Returns true as soon as any TextView in the subtree is shown and holds exactly this text.
     * contentEquals compares against the CharSequence itself, so styled text matches too, and a
     * hidden TextView never counts.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aShowMarksTheNewsRequestedAndTheCardShowsTheNewestItem() throws Exception {
        // Registered before the card binds, so the fetch made on the first show has a handler.
        StandInServer.start().register(NewsFeedHandler.HOST, NewsFeedHandler.PATH, new NewsFeedHandler());
        // what the launcher's application sets up for the news module
        NewsEnv.getInstance().envFactory = new NewsEnvFactory() {
            @Override
            public boolean isDebuggable() {
                return false;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        };
        // Binding happens after the factory is set, so the card's news code finds both its context
        // and its debuggable flag.
        NewsCard card = CardHost.bind("key_newsflow");
        NewsCardView news = card.findViewById(R.id.news_card);
        // the first show finds the card empty: the feed's newest item is fetched
        CardHost.idleUntil(() -> shows(news, "Monsoon reaches the southern coast two days early"));
    }
}
