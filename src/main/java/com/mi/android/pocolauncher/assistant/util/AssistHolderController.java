/*
 * Holds the one shared controller for the assistant screen. It tracks whether the assistant is
 * shown, a weak reference to its holder view, a wallpaper helper and a lock-guarded shortcuts
 * callback. Its local broadcast receiver handles minus-screen updates: it switches the view
 * between hidden and shown and, on show, syncs cloud card settings at most once a day and stamps
 * resumeTime. The BaseLifePersenter callbacks then pause, resume or destroy the view's cards, but
 * only while assistantShown is set. trackAppStay measures the visible span from resumeTime.
 */
package com.mi.android.pocolauncher.assistant.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.config.RemoteConfig;
import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.pocolauncher.assistant.cards.game.model.GameModel;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutManager2;
import com.mi.android.pocolauncher.assistant.interfaces.BaseLifePersenter;
import com.mi.android.pocolauncher.assistant.model.CardStatusMode;
import com.mi.android.pocolauncher.assistant.ui.PocoAssistHolderView;
import com.mi.android.pocolauncher.assistant.wallpaper.WallPaperProvider;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AssistHolderController extends BaseLifePersenter {
    /**
     * Created lazily on the first getInstance call.
     */
    private static AssistHolderController instance;
    public Context context;
    private GameModel gameModel;
    /**
     * Guards callback; getCallback takes the read lock.
     */
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public WallPaperProvider wallpaperHelper;
    /**
     * The receiver writes this and the lifecycle callbacks read it; volatile makes each write
     * visible to reads on any thread.
     */
    public volatile boolean assistantShown = false;
    public ShortcutsProvider callback = null;
    /**
     * Weak, so the static controller does not keep a discarded view alive; every use checks both
     * the reference and get() for null.
     */
    public WeakReference<PocoAssistHolderView> view;
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            new StringBuilder(" ").append(intent.toString());
            if (TextUtils.equals("miui.intent.action.MINUS_SCREEN_UPDATE_pocolauncher", intent.getAction())) {
                // The leave extra takes priority. The hide path runs only if the assistant is
                // currently shown, so a repeated leave broadcast does nothing.
                if (intent.getBooleanExtra("leavePersonalAssistant", false)) {
                    if (!AssistHolderController.this.assistantShown) {
                        return;
                    }
                    // Closes the stay span before the flag drops, then removes focus and exits
                    // every card.
                    AssistHolderController.this.trackAppStay();
                    if (AssistHolderController.this.view != null && AssistHolderController.this.view.get() != null) {
                        PocoAssistHolderView pocoAssistHolderView = AssistHolderController.this.view.get();
                        pocoAssistHolderView.setFocusableInTouchMode(false);
                        pocoAssistHolderView.clearFocus();
                    }
                    AssistHolderController.this.assistantShown = false;
                    if (AssistHolderController.this.view != null && AssistHolderController.this.view.get() != null) {
                        AssistHolderController.this.view.get().cardAdapter.exitAll();
                    }
                } else if (intent.getExtras() != null) {
                    Context context2 = AssistHolderController.this.context;
                    boolean shouldSync = true;
                    long lastSyncTime = PrefsUtil.getLong("ms_sync_time", 0L);
                    long currentTimeMillis = System.currentTimeMillis();
                    // Sync the cloud card config at most once a day
                    if (currentTimeMillis > TimeUnit.DAYS.toMillis(1L) + lastSyncTime) {
                        PrefsUtil.putLong("ms_sync_time", currentTimeMillis);
                    } else {
                        shouldSync = false;
                    }
                    if (shouldSync) {
                        String string = RemoteConfig.mInstance.getString("ms_card_status");
                        new StringBuilder("syncCardStatus: data = ").append(string);
                        if (!TextUtils.isEmpty(string)) {
                            // Malformed card JSON is logged and skipped, and the shortcuts sync
                            // still runs after it.
                            try {
                                CardStatusMode cardStatusMode = JsonUtils.fromJson(string, CardStatusMode.class);
                                if (!(cardStatusMode == null || cardStatusMode.cards == null)) {
                                    for (CardStatusMode.CardStatus cardStatus : cardStatusMode.cards) {
                                        CardStatusUtils.updateCardStatus(context2, cardStatus);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.error("FirebaseSync", "bad json data = " + string, e);
                            }
                        }
                        String string2 = RemoteConfig.mInstance.getString("ms_shortcuts");
                        new StringBuilder("syncShortcutsCard: data = ").append(string2);
                        ShortcutManager2.InstanceHolder.getInstance().persistAndReload(context2, string2);
                    }
                    if (!(AssistHolderController.this.view == null || AssistHolderController.this.view.get() == null)) {
                        // onShow runs before the flag is set. Then the view takes focus and
                        // resumeTime opens the stay span.
                        AssistHolderController.this.view.get().onShow();
                    }
                    AssistHolderController.this.assistantShown = true;
                    if (!(AssistHolderController.this.view == null || AssistHolderController.this.view.get() == null)) {
                        PocoAssistHolderView pocoAssistHolderView2 = AssistHolderController.this.view.get();
                        pocoAssistHolderView2.setFocusableInTouchMode(true);
                        pocoAssistHolderView2.requestFocus();
                    }
                    AssistHolderController.this.resumeTime = System.currentTimeMillis();
                }
            }
            new StringBuilder("onReceive: ").append(Thread.currentThread()).append(AssistHolderController.this.assistantShown);
        }
    };

    public AssistHolderController() {
    }

    public static AssistHolderController getInstance() {
        if (instance == null) {
            synchronized (AssistHolderController.class) {
                if (instance == null) {
                    instance = new AssistHolderController();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the singleton ahead of the assistant view (the launcher calls it after an upgrade).
     */
    public static void initialize() {
        getInstance();
    }

    public final boolean isAssistantShown() {
        return this.assistantShown;
    }

    public static void resetSyncTime() {
        PrefsUtil.putLong("ms_sync_time", 0L);
    }

    /**
     * Passes the flag to the view's content alpha; does nothing once the view is gone.
     */
    public final void setHolderActive(boolean active) {
        if (this.view != null && this.view.get() != null) {
            this.view.get().setContentAlpha(active);
        }
    }

    /**
     * The unlock sits in finally, so the read lock is released even though the value is returned
     * from inside the try.
     */
    public final ShortcutsProvider getCallback() {
        try {
            this.lock.readLock().lock();
            return this.callback;
        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Toggles news through static methods on PocoAssistHolderView, but only while a holder view is
     * still referenced.
     */
    public final void applyStatusBarStyle(boolean enable) {
        if (this.view != null && this.view.get() != null) {
            if (enable) {
                this.view.get();
                PocoAssistHolderView.enableNews();
                return;
            }
            this.view.get();
            PocoAssistHolderView.disableNews();
        }
    }

    /**
     * -1 means no open stay span. The show path and onResume set it, and trackAppStay resets it.
     */
    long resumeTime = -1;

    /**
     * Example: a resumeTime 90 000 ms before now gives 90 seconds. Spans of zero seconds or over a
     * day fall outside the accepted range, and a clock that moved backwards skips the calculation.
     * In every case resumeTime returns to -1, so each span is measured once.
     */
    public final void trackAppStay() {
        long seconds;
        if (this.resumeTime != -1) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis > this.resumeTime) {
                seconds = TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - this.resumeTime);
                new StringBuilder("trackAppClose: stay time = ").append(seconds);
                if (seconds > 0 && seconds <= TimeUnit.DAYS.toSeconds(1)) {
                    new StringBuilder("appStay: ").append(seconds).append("");
                }
            }
            this.resumeTime = -1;
        }
    }

    public final void refreshView() {
        if (!(this.view == null || this.view.get() == null)) {
            this.view.get().refresh();
        }
    }

    /**
     * Returns false when no wallpaper helper has been set.
     */
    public final boolean isLightWallpaper() {
        if (this.wallpaperHelper == null) {
            return false;
        }
        return this.wallpaperHelper.isLightWallPaper();
    }

    @Override
    public void onDestroy(android.arch.lifecycle.LifecycleOwner owner) {
        super.onDestroy(owner);
        if (this.view != null && this.view.get() != null) {
            PocoAssistHolderView pocoAssistHolderView = this.view.get();
            pocoAssistHolderView.cancelLoad();
            pocoAssistHolderView.cardAdapter.destroyAll();
            if (pocoAssistHolderView.delayedSubscription != null && !pocoAssistHolderView.delayedSubscription.isDisposed()) {
                pocoAssistHolderView.delayedSubscription.dispose();
            }
        }
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
        if (this.gameModel != null) {
            GameModel gameModel = this.gameModel;
            // Disposes the game model's disposables once, then drops its listeners.
            if (!gameModel.disposables.isDisposed()) {
                gameModel.disposables.dispose();
            }
            gameModel.listeners.clear();
        }
    }

    @Override
    public void onPause(android.arch.lifecycle.LifecycleOwner owner) {
        super.onPause(owner);
        // Pause and resume act only while the assistant is shown. Pause closes the stay span and
        // onResume opens a new one, so time spent in the background is left out.
        if (this.assistantShown) {
            trackAppStay();
            if (this.view != null && this.view.get() != null) {
                this.view.get().cardAdapter.pauseAll();
            }
        }
    }

    @Override
    public void onResume(android.arch.lifecycle.LifecycleOwner owner) {
        super.onResume(owner);
        if (this.assistantShown) {
            this.resumeTime = System.currentTimeMillis();
            if (this.view != null && this.view.get() != null) {
                this.view.get().cardAdapter.resumeAll();
            }
        }
    }
}
