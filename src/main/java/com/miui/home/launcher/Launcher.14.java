/*
 * Nested helpers of the launcher activity: a deferred item launch, fingerprint verification
 * callbacks that drive a dialog and the hidden-apps state, a widget configuration step, view
 * consumers that zoom, reset or hide views, content observers, and binder callbacks for gesture
 * and app transition animations. Most callback types reach the activity through a WeakReference
 * and do nothing once it has been collected. ZoomInConsumer shares the activity's locationInWindow
 * buffer and its lazily cached screenDiagonal. FsGestureCallback uses the activity's handler to
 * move alpha and scale work off the calling thread.
 */
package com.miui.home.launcher;
import android.arch.lifecycle.LifecycleOwner;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.android.systemui.fsgesture.IFsGestureCallback;
import com.android.systemui.fsgesture.TransitionAnimationSpec;
import com.miui.home.R;
import com.miui.home.launcher.allapps.hideapps.FingerprintVerifyCallback;
import com.miui.home.launcher.defaultlauncher.DefaultLauncherContract;
import com.miui.home.launcher.dialog.FingerprintDialogView;
import com.miui.home.launcher.compat.BiometricAuthenticator;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.util.ConflictsRegistry;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.widget.WidgetThumbnailContainerView;
import com.miui.internal.transition.IMiuiAppTransitionAnimationHelper;
import com.miui.internal.transition.MiuiAppTransitionAnimationSpec;
import io.reactivex.functions.Consumer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class Launcher extends AppCompatActivity
        implements LifecycleOwner, View.OnClickListener,
        View.OnLongClickListener, DragController.DragListener, ItemIcon.Callbacks,
        ActivityFinisher.Exempt, LauncherModel.Callbacks, ThemeUtils.DarkModeListener,
        DefaultLauncherContract.Host {
    /**
     * Shown, relabelled and dismissed by FingerprintVerifyListener according to the verification
     * outcome.
     */
    private FingerprintDialogView fingerprintDialog;
    WorkspaceThumbnailView workspaceThumbnailView;
    /**
     * Authentication is cancelled through this controller on lockout, on error and on success.
     */
    private BiometricAuthenticator fingerprintController;
    public boolean isLoading = false;
    boolean isAnimating = false;
    public LauncherAppWidgetHost appWidgetHost;
    public ArrayList<Gadget> gadgets = new ArrayList<>();
    public WidgetThumbnailContainerView widgetThumbnailContainer;
    DropTargetBar dropTargetBar;
    public HideAppsViewPlaceHolder hideAppsPlaceHolder;
    /**
     * Set by BindWorkspaceRunnable to the pending widget info just before configureWidget runs.
     */
    ItemInfo currentLoadingItem = null;
    /**
     * Zero means not yet computed; ZoomInConsumer fills it on first use and then divides by it.
     */
    int screenDiagonal;
    ConflictsRegistry conflictsListeners = new ConflictsRegistry();
    public boolean stateFlag = false;

    Handler handler = new Handler();
    /**
     * Set to true by PendingLaunch right before it starts an activity.
     */
    boolean isBackHomeCancelled = false;
    ShortcutInfo2 draggedItem;
    /**
     * Reused by every ZoomInConsumer call, so each call overwrites the previous view's position.
     */
    int[] locationInWindow = new int[2];

    /**
     * Every state except NONE comes with a spring-loaded variant.
     */
    public enum State {
        NONE, WORKSPACE, WORKSPACE_SPRING_LOADED, APPS, APPS_SPRING_LOADED, WIDGETS, WIDGETS_SPRING_LOADED
    }

    public interface IconIndexProvider {
        int getIconIndex(ShortcutIcon icon);
    }

    /**
     * Stores an intent, argument and view so the launch can run later; when access$8800 returns
     * false, run returns before reset and the fields are kept.
     */
    final class PendingLaunch implements Runnable {
        Intent intent;
        Object arg;
        View view;

        public PendingLaunch() {
            reset();
        }

        public final void reset() {
            this.intent = null;
            this.arg = null;
            this.view = null;
        }

        @Override
        public final void run() {
            if (this.intent != null) {
                if (!Launcher.access$8800(Launcher.this, this.intent)) {
                    return;
                }
                Launcher.this.isBackHomeCancelled = true;
                Launcher.this.startItemActivity(this.intent, this.arg, this.view);
            }
            this.reset();
        }
    }

    /**
     * Holding the launcher weakly keeps a pending verification from keeping the activity alive;
     * the byte constructor only delegates.
     */
    static final class FingerprintVerifyListener implements FingerprintVerifyCallback {
        private WeakReference<Launcher> launcherRef;

        private FingerprintVerifyListener(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        FingerprintVerifyListener(Launcher launcher, byte b) {
            this(launcher);
        }

        @Override
        public final void onAuthenticationFailed() {
            Launcher launcher = (Launcher) this.launcherRef.get();
            if (launcher == null) {
                return;
            }
            // On a failed match, authentication keeps running; the dialog shows a retry message
            // and the device vibrates.
            launcher.fingerprintDialog.setMessage(R.string.fingerprint_verify_try_agin);
            launcher.fingerprintDialog.dialog.show();
            HideAppsUtils.vibrate(launcher);
        }

        @Override
        public final void onLockedOut() {
            Launcher launcher = (Launcher) this.launcherRef.get();
            if (launcher == null) {
                return;
            }
            // On lockout the message changes but the dialog stays open, while authentication stops
            // and the fingerprint state is cleared.
            launcher.fingerprintDialog.setMessage(R.string.fingerprint_verify_no_more);
            launcher.fingerprintController.cancelAuthentication();
            HideAppsUtils.setFingerprintState(false);
        }

        @Override
        public final void onAuthenticationError() {
            Launcher launcher = (Launcher) this.launcherRef.get();
            if (launcher == null) {
                return;
            }
            // The dismiss listener is removed first, so this dismissal does not run it.
            launcher.fingerprintDialog.setDismissListener(null);
            launcher.fingerprintDialog.dialog.dismiss();
            launcher.fingerprintController.cancelAuthentication();
            HideAppsUtils.setFingerprintState(false);
        }

        @Override
        public final void onAuthenticated() {
            Launcher launcher = (Launcher) this.launcherRef.get();
            if (launcher == null) {
                return;
            }
            HideAppsUtils.setFingerprintState(true);
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(launcher, launcher.getResources().getString(R.string.fingerprint_verify_succeed), 0).show();
            launcher.fingerprintDialog.setDismissListener(null);
            launcher.fingerprintDialog.dialog.dismiss();
            launcher.fingerprintController.cancelAuthentication();
            // The hidden-apps container opens straight away only when no password is set.
            if (!HideAppsUtils.hasPassword()) {
                launcher.hideAppsPlaceHolder.showContainer(0, null);
            }
        }
    }

    /**
     * Carries a widget id and its pending info so configuration can run later, and skips the work
     * if the launcher has been collected.
     */
    static final class BindWorkspaceRunnable implements Runnable {
        PendingAppWidgetInfo info;
        WeakReference<Launcher> launcherRef;
        int appWidgetId;

        BindWorkspaceRunnable(Launcher launcher, int appWidgetId, PendingAppWidgetInfo info) {
            this.info = info;
            this.launcherRef = new WeakReference<>(launcher);
            this.appWidgetId = appWidgetId;
        }

        @Override
        public final void run() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.currentLoadingItem = info;
                launcher.configureWidget(info.providerInfo, appWidgetId);
            }
        }
    }

    /**
     * -1 in cellX and cellY marks a cell that has not been assigned.
     */
    static final class CellSpan {
        public int cellX = -1;
        public int cellY = -1;
        public String title;

        private CellSpan() {

        }

        CellSpan(byte b) {
            this();
        }
    }

    // Moves and scales a view away from its place in proportion to its distance from the
    // screen center, then animates it back with a delay that grows with that distance.
    final class ZoomInConsumer extends ViewConsumer {
        View lastView = null;

        private ZoomInConsumer() {
            super((byte) 0);
        }

        ZoomInConsumer(byte b) {
            this();
        }

        @Override
        public final void accept(View obj) {
            View view = (View) obj;
            if (view != null) {
                // Computed once from the screen size and reused by every later call.
                if (screenDiagonal == 0) {
                    screenDiagonal = access$9000(LauncherUtils2.getScreenWidth(), LauncherUtils2.getScreenHeight());
                }
                int halfWidth = LauncherUtils2.getScreenWidth() / 2;
                int halfHeight = LauncherUtils2.getScreenHeight() / 2;
                view.getLocationInWindow(locationInWindow);
                // The view's center in window coordinates, compared below with the screen center.
                int centerX = locationInWindow[0] + (view.getWidth() / 2);
                int centerY = locationInWindow[1] + (view.getHeight() / 2);
                int offsetX = centerX - halfWidth;
                int offsetY = centerY - halfHeight;
                int distance = access$9000(offsetX, offsetY);
                // Integer math: with distance 440 and screenDiagonal 2200, delay = 440*500/2200 =
                // 100 ms and scale = 0.6 + 0.2 = 0.8, so farther views start smaller and later.
                int delay = distance * 500 / screenDiagonal;
                float scale = 0.6f + (((float) distance) / ((float) screenDiagonal));
                float translationX;
                // The zero-delay branch avoids dividing by zero; a view that close to the center
                // gets no offset.
                if (delay == 0) {
                    translationX = 0.0f;
                } else {
                    // The view is pushed toward the screen center; with offsetX 300 and delay 100
                    // this is -300/15 = -20 px.
                    translationX = ((float) (-offsetX)) / (0.15f * ((float) delay));
                }
                float translationY;
                float originalTranslationX = 0.0f;
                if (delay == 0) {
                    translationY = 0.0f;
                } else {
                    translationY = ((float) (-offsetY)) / (0.15f * ((float) delay));
                }
                // Shortcut views animate back to a translationX of 0, while other views keep their
                // existing translationX as the end value.
                if (!(view instanceof ShortcutIconIndexProvider.ShortcutView)) {
                    originalTranslationX = view.getTranslationX();
                }
                view.setTranslationX(translationX + originalTranslationX);
                view.setTranslationY(translationY);
                view.setScaleX(scale);
                view.setScaleY(scale);
                // Starts 50 ms sooner than the computed delay, never below 0; with delay 100 the
                // start delay is 50 ms.
                int startDelay = Math.max(0, delay - 50);
                ViewPropertyAnimator duration = view.animate().setInterpolator(OvershootInterpolator.INSTANCE).setStartDelay((long) startDelay).setDuration(250);
                // Alpha also goes to 1, so a view that was hidden beforehand fades in while it
                // settles.
                duration.translationX(originalTranslationX).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).start();
                // Every animation lasts 250 ms, so the view with the largest start delay finishes
                // last; lastView tracks it.
                if (lastView == null || lastView.animate().getStartDelay() < ((long) startDelay)) {
                    lastView = view;
                }
            }
        }
    }

    /**
     * Stops any running animation and restores alpha and scale at once; translation is cleared
     * only for shortcut views.
     */
    final class ViewResetConsumer extends ViewConsumer {
        private ViewResetConsumer() {
            super((byte) 0);
        }

        ViewResetConsumer(byte b) {
            this();
        }

        @Override
        public final void accept(View obj) {
            View view = (View) obj;
            if (view != null) {
                view.animate().cancel();
                view.setAlpha(1.0f);
                if (view instanceof ShortcutIconIndexProvider.ShortcutView) {
                    view.setTranslationY(0.0f);
                    view.setTranslationX(0.0f);
                }
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                view.invalidate();
            }
        }
    }

    /**
     * Common base for the View consumers; the byte constructor only delegates.
     */
    abstract class ViewConsumer implements Consumer<View> {
        private ViewConsumer() {
        }

        ViewConsumer(byte b) {
            this();
        }
    }

    /**
     * Hides a view by setting its alpha to 0 without changing its visibility; null input is
     * ignored.
     */
    class AlphaResetConsumer implements Consumer {
        private AlphaResetConsumer() {
        }

        AlphaResetConsumer(byte b) {
            this();
        }

        public void hideView(View view) {
            if (view != null) {
                view.setAlpha(0.0f);
            }
        }

        @Override
        public void accept(Object obj) {
            hideView((View) obj);
        }
    }

    /**
     * Same as AlphaResetConsumer, except that views flagged with transient state keep their
     * current alpha.
     */
    final class SafeViewConsumer extends AlphaResetConsumer {
        private SafeViewConsumer() {
            super((byte) 0);
        }

        SafeViewConsumer(byte b) {
            this();
        }

        @Override
        public final void hideView(View view) {
            // hasTransientState() must be false before the view is hidden.
            if (view != null && !view.hasTransientState()) {
                super.hideView(view);
            }
        }

        @Override
        public final void accept(Object obj) {
            hideView((View) obj);
        }
    }

    /**
     * new Handler() ties change delivery to the looper of the thread that builds this observer;
     * each change is forwarded to access$4400.
     */
    final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(boolean selfChange) {
            access$4400(Launcher.this);
        }
    }

    /**
     * Computes f(t) = u^2((T+1)u + T) + 1 with u = t - 1, so f(0) = 0 and f(1) = 1, rising above 1
     * in between.
     */
    static final class OvershootInterpolator implements Interpolator {
        static final OvershootInterpolator INSTANCE = new OvershootInterpolator();
        private float tension = 1.70158f;

        public OvershootInterpolator() {
        }

        @Override
        public final float getInterpolation(float input) {
            float tension = this.tension;
            input -= 1.0f;
            // Worked example at t = 0.8: u = -0.2, 0.04 * (2.70158 * -0.2 + 1.70158) + 1 = 1.0465,
            // past the target before it settles.
            return (input * input * (((1.0f + tension) * input) + tension)) + 1.0f;
        }
    }

    /**
     * Runs on the handler passed in and forwards each change to access$2800.
     */
    final class HandlerContentObserver extends ContentObserver {
        HandlerContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Launcher.access$2800(Launcher.this);
        }
    }

    /**
     * Binder callback for the gesture animation; each method does nothing, or returns null, once
     * the launcher is gone.
     */
    static final class FsGestureCallback extends IFsGestureCallback.Stub {
        private final WeakReference<Launcher> launcherRef;

        FsGestureCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final void changeAlphaScale(float alpha, float scale, int x1, int y1, int x2, int y2, boolean show) {
            Launcher launcher = (Launcher) this.launcherRef.get();
            if (launcher != null) {
                // Alpha and scale changes are posted to the launcher's handler rather than applied
                // on the calling thread.
                launcher.handler.post(new AlphaScaleRunnable(launcher, alpha, scale, x2, y2, show));
            }
        }

        @Override
        public final TransitionAnimationSpec getSpec(String packageName, int userId) {
            Launcher launcher = (Launcher) this.launcherRef.get();
            // Returns null when the launcher has been collected.
            return launcher != null ? Launcher.access$5500(launcher, packageName, userId) : null;
        }

        @Override
        public final void notifyMiuiAnimationEnd() {
            Launcher launcher = (Launcher) this.launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionEnd();
            }
        }

        @Override
        public final void notifyMiuiAnimationStart() {
            Launcher launcher = (Launcher) this.launcherRef.get();
            if (launcher != null) {
                Launcher.access$7000(launcher);
            }
        }
    }

    /**
     * App transition callback that supplies the icon bitmap and bounds for a package and relays
     * animation start and end to the launcher.
     */
    static final class TransitionCallback extends IMiuiAppTransitionAnimationHelper.Stub {
        private WeakReference<Launcher> launcherRef;

        public TransitionCallback(Launcher launcher) {
            this.launcherRef = new WeakReference<>(launcher);
        }

        @Override
        public final MiuiAppTransitionAnimationSpec getSpec(String packageName, int userId) {
            // The rect goes to getShowingItemBitmap and then into the spec; when the launcher is
            // gone, the spec carries a null bitmap and this empty rect, so a spec object is always
            // returned.
            Rect rect = new Rect();
            Launcher launcher = launcherRef.get();
            Bitmap bitmap = launcher != null ? launcher.getShowingItemBitmap(packageName, userId, rect) : null;
            return new MiuiAppTransitionAnimationSpec(bitmap, rect);
        }

        @Override
        public final void notifyMiuiAnimationEnd() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionEnd();
            }
        }

        @Override
        public final void notifyMiuiAnimationStart() {
            Launcher launcher = launcherRef.get();
            if (launcher != null) {
                launcher.onTransitionStart();
            }
        }
    }

}
