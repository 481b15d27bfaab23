/*
 * Shows the game news flow screen with a dark card theme, a game-center title and a back button
 * that closes it. It also sends analytics: a game-center click on creation, a page entry with code
 * 2 on each resume, and on stop the seconds spent since the last resume.
 */
package com.miui.home.gamebooster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.gamebooster.analytics.AnalyticsTracker;
import com.miui.home.gamebooster.presenter.CardTheme;
import com.miui.home.launcher.allapps.GameFlowViewContainer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class GameCenterActivity extends AppCompatActivity {
    /**
     * Wall-clock millis of the last onResume; 0 means no open visit, so onStop without a resume
     * before it reports nothing.
     */
    private long resumeTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackClickGc();
        setContentView(R.layout.layout_game_news_flow);
        ((GameFlowViewContainer) findViewById(R.id.game_flow_view_container))
                .setStyleProvider(new CardTheme.DarkTheme());
        ((TextView) findViewById(R.id.title)).setText(R.string.game_center);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        finish();
        // The click is tracked after finish, using the back view passed in.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        AnalyticsTracker.trackEnterGamePage(2);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Integer division truncates, so a 2999 ms visit is reported as 2 seconds.
        if (resumeTime != 0) {
            // duration in seconds since onResume
            AnalyticsTracker.trackImpGameDuration((System.currentTimeMillis() - resumeTime) / 1000);
            // Reset so a second onStop before the next resume cannot report the same visit twice.
            resumeTime = 0;
        }
    }
}
