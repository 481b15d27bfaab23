/*
 * Shows a blank screen in the background colour, then opens GameActivity after 150 ms for the
 * GameInfo carried in the intent. onResume arms the timer only on the first resume and sets
 * started, so the next resume (returning from the game) finishes the activity. onDestroy logs the
 * time since the timer was armed and disposes the timer. Callers should go through start so the
 * "gameInfo" extra that onCreate reads is present.
 */
package com.mi.android.pocolauncher.assistant.cards.game.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.githang.statusbar.StatusBarCompat;
import com.mi.android.globallaunches.commonlib.util.ActivityUtil;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.activity.BaseActivity;
import com.mi.android.pocolauncher.assistant.cards.game.util.GameTracker;
import com.mi.game.gamedata.GameInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MiddleActivity extends BaseActivity {
    private Disposable disposable;
    private long startTime;
    private boolean started;
    private GameInfo gameInfo;

    /**
     * Stores the GameInfo as a serializable extra under "gameInfo", the same key onCreate reads it
     * back from.
     */
    public static void start(Context context, GameInfo gameInfo) {
        Intent intent = new Intent(context, MiddleActivity.class);
        intent.putExtra("gameInfo", gameInfo);
        context.startActivity(intent);
    }

    private void openGame(Long l) {
        GameActivity.start(this, this.gameInfo);
    }

    private static void logError(Throwable th) {
        th.printStackTrace();
    }

    @Override
    public boolean needRequestPermission() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View view = new View(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.ms_background));
        view.setBackgroundResource(R.color.ms_background);
        setContentView(view);
        ActivityUtil.setup(this);
        this.gameInfo = (GameInfo) getIntent().getSerializableExtra("gameInfo");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Milliseconds since the first onResume, which spans the launch delay plus the time spent
        // away in the game.
        long currentTimeMillis = System.currentTimeMillis() - this.startTime;
        this.gameInfo.getGameId();
        GameTracker.trackGamePlay();
        Log.i("MiddleActivity", "game play time:" + currentTimeMillis);
        if (!this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A second resume means the user came back from the game, so the activity closes instead
        // of launching again.
        if (this.started) {
            finish();
            return;
        }
        // The timer runs on the io scheduler but delivers on the main thread so GameActivity is
        // started from the UI thread; the Disposable is kept so onDestroy can cancel a pending
        // launch.
        this.disposable = Observable.timer(150L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) l -> openGame(l), (Consumer<Throwable>) th -> logError(th));
        this.startTime = System.currentTimeMillis();
        this.started = true;
        Log.i("MiddleActivity", "begin show middle activity");
    }
}
