/*
 * Hosts a folder's recommended-app strip: a header with a title and refresh button above a
 * RecommendAppsThumbnailView. setExpanded opens or closes it, showing the notice title and asking
 * the manager for an update, then sliding the screen in or out. While it slides, the manager's
 * task queue defers work, and the show animation runs the queued tasks when it ends. It also acts
 * as a drag source, putting a dragged ad back into the manager when the drag is cancelled;
 * recommendManager is assigned from outside and several methods do nothing until it is set.
 */
package com.miui.home.launcher.commercial.recommend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.market.sdk.MarketManager;
import com.mi.android.globallaunches.commonlib.concurrent.AsyncThreadHelper;
import com.miui.home.R;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragGroup;
import com.miui.home.launcher.DragSource;
import com.miui.home.launcher.DropTarget;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.commercial.AdShortcutItem;
import com.miui.home.launcher.commercial.cloudconfig.AdManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SmallIconsRecommendScreen extends LinearLayout implements View.OnClickListener, DragSource {
    public RecommendAppsThumbnailView recommendApps;
    public RecommendManager recommendManager;
    private FrameLayout headerLayout;
    private TextView titleView;
    private ImageView refreshView;
    private Launcher launcher;

    public SmallIconsRecommendScreen(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The hosting context must be the Launcher itself; any other context fails this cast.
        launcher = (Launcher) context;
    }

    private void showNotice() {
        if (recommendManager != null) {
            recommendApps.setVisibility(View.VISIBLE);
            recommendApps.invalidate();
            recommendApps.setPreView(null);
            titleView.setText(R.string.recommend_apps_notice);
        }
    }

    /**
     * Runs on a background thread; if the market does not yet allow network access, its user
     * agreement screen is started with request code 1001. Errors are only printed.
     */
    private static void checkUserAgreement() {
        try {
            if (!MarketManager.getManager(MainApplication.getInstance()).allowConnectToNetwork()) {
                Launcher launcher = MainApplication.getLauncher();
                MarketManager.getManager(launcher).startUserAgreementActivity(launcher, 1001);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDropCompleted(DropTarget dropTarget, DragGroup dragGroup) {
    }

    public long getContainerId() {
        return 0;
    }

    public RecommendAppsThumbnailView getContent() {
        return recommendApps;
    }

    public DragSource getDragSource() {
        return this;
    }

    public TextView getRecommendTitle() {
        return titleView;
    }

    public View getView() {
        return this;
    }

    @Override
    public final void onDragCanceled(DragGroup dragGroup) {
        // Placeholder items are not real ads, so only a real item is returned to the manager and
        // the strip refreshed.
        if (recommendManager != null && !RecommendManager.isPlaceholder((AdShortcutItem) dragGroup.getCurrentDragInfo())) {
            recommendManager.addAdItem((AdShortcutItem) dragGroup.getCurrentDragInfo());
            recommendManager.notifyIconAdapter();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.getId() == R.id.refresh) {
            refreshView.setRotation(0.0f);
            refreshView.animate().cancel();
            // Restarts the spin from 0 on each click so repeated taps do not stack rotations.
            refreshView.animate().rotation(-360.0f).setDuration(600).setInterpolator(new LinearInterpolator()).start();
            if (recommendManager != null) {
                // With the policy on, ads are reloaded; otherwise more than four items just page
                // forward, and four or fewer go through refresh, which requests only when due.
                if (AdManager.AdManagerHolder.getInstance().getPolicy().isEnabled()) {
                    recommendManager.loadAds();
                } else if (recommendManager.items.size() > 4) {
                    recommendApps.snapToNextScreen();
                } else {
                    recommendManager.refresh();
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void animateRecommendScreen(final boolean show) {
        animate().setListener(null).cancel();
        // Set before anything else so results arriving during the slide are queued instead of
        // rebuilding the strip mid-animation.
        recommendManager.taskQueue.deferring = true;

        launcher.folderCling.setRecommendScreenShown(show);
        if (show) {
            AsyncThreadHelper.postAtFrontOfQueue(SmallIconsRecommendScreen::checkUserAgreement);
            setVisibility(VISIBLE);
            // Starts half its height lower and fully transparent, then rises and fades in over 200
            // ms.
            setTranslationY(getHeight() / 2);
            setAlpha(0);
            animate().translationY(0).alpha(1).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    RecommendManager.RecommendTaskQueue taskQueue = recommendManager.taskQueue;
                    taskQueue.deferring = false;
                    // Run every task that was queued while the screen was animating in
                    while (!taskQueue.queue.isEmpty()) {
                        // Taken from the front, so tasks run in the order they were queued.
                        taskQueue.queue.remove(0).run();
                    }
                }
            }).start();
            return;
        }
        animate().translationY(getHeight() / 2).alpha(0).setDuration(200).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                setVisibility(INVISIBLE);
                // Ends deferral, which shows the no-data toast if the last load found nothing.
                recommendManager.taskQueue.finishDeferring();
            }
        }).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerLayout = (FrameLayout) findViewById(R.id.folder_recommend_header);
        // The header background starts invisible; its alpha is zeroed again whenever
        // setHeaderBgRes swaps it.
        headerLayout.getBackground().setAlpha(0);
        titleView = (TextView) findViewById(R.id.recommend_title);
        // Before Lollipop, RTL text gravity is set by hand to the right.
        if (LauncherUtils2.isRtl() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            titleView.setGravity(Gravity.RIGHT);
        }
        refreshView = (ImageView) findViewById(R.id.refresh);
        refreshView.setOnClickListener(this);
        recommendApps = (RecommendAppsThumbnailView) findViewById(R.id.recommend_apps);
        recommendApps.setLauncher(launcher);
    }

    public void setContentAdapter(RecommendIconAdapter adapter) {
        if (recommendManager != null) {
            // A null adapter is still passed on to the strip, which also clears its seen list.
            if (adapter != null) {
                adapter.setLauncher(launcher);
            }
            recommendApps.setAdapter(adapter);
        }
    }

    public void setContentAlpha(float alpha) {
        headerLayout.setAlpha(alpha);
        recommendApps.setAlpha(alpha);
    }

    public void setDragController(DragController dragController) {
    }

    public final void setExpanded(boolean expanded) {
        if (recommendManager != null) {
            if (expanded) {
                // The update check runs before the slide starts, so its results may be queued by
                // the deferral that animateRecommendScreen sets up.
                showNotice();
                recommendManager.checkForUpdate();
            } else {
                // Collapsing resets every item before the slide out.
                recommendManager.resetItems();
            }
            animateRecommendScreen(expanded);
        }
    }

    public void setHeaderBgRes(int resId) {
        headerLayout.setBackgroundResource(resId);
        // Zeroed again so the new background is hidden like the first one.
        headerLayout.getBackground().setAlpha(0);
    }
}
