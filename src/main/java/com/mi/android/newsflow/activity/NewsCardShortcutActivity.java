/*
 * Answers a launcher's create-shortcut request and closes at once without showing anything. For
 * that action it returns RESULT_OK with an intent holding the shortcut name, the icon and a launch
 * intent for NewsFlowActivity marked with key_news_from 1. Any other action just finishes with no
 * result set.
 */
package com.mi.android.newsflow.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mi.android.newsflow.R;
import com.mi.android.newsflow.lang.LanguageCodes;

public class NewsCardShortcutActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Serves only as the container for the result extras; its action string is not read here.
        Intent shortcut = new Intent("android.intent.extra.shortcut.INTENT");
        Intent req = this.getIntent();
        if ("android.intent.action.CREATE_SHORTCUT".equals(req.getAction())) {
            Intent shortcutIntent = new Intent("android.intent.extra.shortcut.INTENT");
            shortcutIntent.setComponent(new ComponentName(this.getPackageName(), NewsFlowActivity.class.getName()));
            shortcutIntent.putExtra("key_news_from", 1);
            shortcut.setComponent(req.getComponent());
            shortcut.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            shortcut.putExtra("android.intent.extra.shortcut.NAME", this.getResources().getString(R.string.nf_news_title));
            shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_poco_news_yellow));
            shortcut.putExtra("key_news_from", 1);
            this.setResult(Activity.RESULT_OK, shortcut);
            LanguageCodes.clear();
        }

        // Runs for every action, so the activity never stays open.
        this.finish();
    }
}
