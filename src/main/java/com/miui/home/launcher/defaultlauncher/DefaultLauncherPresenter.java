/*
 * Drives the set-default flow: an optional dialog, a background check, and then a system settings
 * or chooser screen with a guide toast. showSetDefaultGuide either shows the dialog, whose confirm
 * starts runDefaultCheck, or calls runDefaultCheck at once. That chain runs checkDefaultLauncher
 * on a computation thread and switches to the main thread. It then builds the target intent on a
 * computation thread and starts it on the main thread in startSettingsAndGuide. Each chain
 * subscribes a DisposableHolderObserver, which adds itself to the shared disposables.
 */
package com.miui.home.launcher.defaultlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.util.ReflectUtils;
import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.util.LauncherUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.widget.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public final class DefaultLauncherPresenter implements DefaultLauncherContract.Presenter
{
    public DefaultLauncherContract.Host host;
    private Context context;

    /**
     * Every observer from this class adds itself here in onStart, so disposing this composite
     * stops chains that are still running.
     */
    public CompositeDisposable disposables;

    /**
     * Holds the dialog while it is up; onDialogDismiss clears it.
     */
    private CommonDialog dialog;

    public DefaultLauncherPresenter(DefaultLauncherContract.Host host) {
        this.host = host;
        // The Context is taken from the host once, here, and used for every later intent, dialog
        // and toast.
        this.context = host.getContext();

        disposables = new CompositeDisposable();
    }

    /**
     * Cancelling the dialog counts as a failed attempt: the listener, if any, gets false and no
     * check runs.
     */
    private static void onDialogCancel(
            DefaultLauncherContract.Presenter.OnCompleteListener onCompleteListener,
            DialogInterface dialogInterface) {
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(false);
        }
    }

    /**
     * Base observer for the flow's chains. onStart registers the observer in the given composite,
     * and its event methods do nothing, so the chains act through their operators rather than
     * their results. Subclasses override onNext.
     */
    class DisposableHolderObserver<T> extends DisposableObserver<T> {
        private CompositeDisposable disposables;

        private DisposableHolderObserver(CompositeDisposable disposables) {
            this.disposables = disposables;
        }

        // used by the subclasses declared outside this class
        DisposableHolderObserver(CompositeDisposable disposables, byte unused) {
            this(disposables);
        }

        @Override
        public final void onStart() {
            super.onStart();
            disposables.add(this);
        }

        @Override
        public void onNext(T aBoolean) {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }

    final void showSetDefaultGuide(int source,
            String text, boolean showDialog,
            DefaultLauncherPresenter.OnCompleteListener listener) {
        // With showDialog false, the check and the settings screen start at once, with no dialog
        // and no show event.
        if (showDialog) {
            dialog = DefaultDialogs.showSetDefaultDialog(
                    context,
                    source, text,
                    view -> {
                        onDialogConfirm(source, listener, view);
                    }
            );
            // Only cancel reports to the listener here; confirm reports later through
            // runDefaultCheck, and dismiss just clears the field.
            dialog.setOnCancelListener(diaog -> {
                onDialogCancel(listener, diaog);
            });
            dialog.setOnDismissListener(
                    diaog -> onDialogDismiss(diaog)
            );
            dialog.show();
        } else {
            runDefaultCheck(source, listener);
        }
    }

    @SensorsDataInstrumented
    private void onDialogConfirm(int source, DefaultLauncherPresenter.OnCompleteListener listener,
            View view) {
        // The dialog dismisses itself after this returns, in DefaultDialogs.onConfirmClick.
        runDefaultCheck(source, listener);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Runs checkDefaultLauncher on a computation thread, then resolveSetDefaultFlow on the main
     * thread; the subscribing observer ignores the emitted Boolean.
     */
    private void runDefaultCheck(int source, DefaultLauncherPresenter.OnCompleteListener listener) {
        observeDefaultCheck()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(isDefault -> resolveSetDefaultFlow(source, listener, isDefault))
                .subscribe(new DisposableHolderObserver<Boolean>(disposables));
    }

    private ObservableSource<Boolean> resolveSetDefaultFlow(int source,
            DefaultLauncherPresenter.OnCompleteListener listener, Boolean isDefault) {
        // Here true comes from checkDefaultLauncher and means the app was not the default home, so
        // the settings or chooser screen is opened. False means it already was, or that the check
        // failed.
        if (isDefault) {

            // The intent is built on a computation thread, since getDefaultLauncherIntent queries
            // the package manager, and is then started on the main thread.
            return Observable.create(
                    (ObservableOnSubscribe<Intent>) emitter -> emitSystemIntent(source, emitter)
            ).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(targetIntent -> startSettingsAndGuide(listener, targetIntent));
        } else {
            if (listener != null) {
                listener.onComplete(false);
            }
            return Observable.just(false);
        }
    }
    private void emitSystemIntent(int source, ObservableEmitter<Intent> emitter) {
        AnalyticsEvent.newEvent("Set_Default_System")
                .putParam("source", DefaultDialogs.getSourceName(source)).send();

        Intent targetIntent = SetDefaultIntents.getDefaultLauncherIntent(context);
        // The source code goes along as the "source_from" extra on whichever intent was chosen.
        targetIntent.putExtra("source_from", source);
        emitter.onNext(targetIntent);
        emitter.onComplete();
    }

    private ObservableSource<Boolean> startSettingsAndGuide(
            DefaultLauncherPresenter.OnCompleteListener listener, Intent intent) {
        // success becomes true only if startActivity and the toast both return normally. On an
        // exception the listener gets false.
        boolean success = false;
        try {
            context.startActivity(intent);
            Context c = context;
            // Home-settings pages get the type-two layout with enter-home-screen and
            // select-launcher steps, shown at the bottom. Every other intent gets a top toast
            // chosen by the guide_type extra.
            if (HomeSettingsMatcher.isSetDefaultIntent(intent)) {
                View toastView = LayoutInflater.from(c).inflate(R.layout.setting_default_guide_type_two, null);
                TextView oneTextView =
                        toastView.findViewById(R.id.txt_step_one);
                // In this branch, the second step's text view is looked up inside the txt_step_two
                // view.
                TextView twoTextView =
                        toastView.findViewById(R.id.txt_step_two).findViewById(R.id.txt_find_poco_launcher);
                Resources resources = c.getResources();
                // Each step string takes its number, "1." or "2.", as its format argument.
                String one = String.format(resources.getString(R.string.setting_default_enter_home_screen), "1.");
                String two = String.format(resources.getString(R.string.setting_default_select_poco_launcher), "2.");
                oneTextView.setText(one);
                twoTextView.setText(two);
                ToastUtils.showToast(c.getApplicationContext(), toastView, Gravity.FILL_HORIZONTAL|Gravity.BOTTOM);
            } else {
                // SetDefaultIntents sets guide_type to 2 for its first branch's resolver and to 1
                // for the generic resolver. Intents without the extra, such as the brand-specific
                // resolver, default to 1 and get the type-one layout.
                final int guideType = intent.getIntExtra(
                        "guide_type",
                        1);

                View toastView;
                TextView oneTextView, twoTextView;
                Resources resources = c.getResources();
                String one, two;
                if (guideType == 2) {
                    toastView =
                            LayoutInflater.from(c).inflate(R.layout.setting_default_guide_type_two, null);
                    oneTextView =
                            toastView.findViewById(R.id.txt_step_one);
                    twoTextView =
                            toastView.findViewById(R.id.txt_find_poco_launcher);
                    one = String.format(resources.getString(R.string.setting_default_remember_choice), "1.");
                    two = String.format(resources.getString(R.string.setting_default_select_poco_launcher), "2.");
                } else {
                    toastView =
                            LayoutInflater.from(c).inflate(R.layout.setting_default_guide_type_one, null);
                    oneTextView =
                            toastView.findViewById(R.id.txt_find_poco_launcher);
                    twoTextView =
                            toastView.findViewById(R.id.txt_step_two);
                    one = String.format(resources.getString(R.string.setting_default_find_launcher), "1.");
                    two = String.format(resources.getString(R.string.setting_default_select_always), "2.");
                }

                oneTextView.setText(one);
                twoTextView.setText(two);
                ToastUtils.showToast(c.getApplicationContext(), toastView, Gravity.FILL_HORIZONTAL|Gravity.TOP);
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener hears the outcome here, on the main thread, before the Boolean is emitted.
        if (listener != null) {
            listener.onComplete(success);
        }
        return Observable.just(success);
    }

    private void onDialogDismiss(DialogInterface diaog) {
        dialog = null;
    }

    /**
     * Emits true when the app is not the default home, after trying to record this launcher as the
     * last chosen home activity for the target intent. Emits false when the app already is the
     * default, or when resolving the type throws.
     */
    private void checkDefaultLauncher(ObservableEmitter<Boolean> emitter) {
        Intent intent = SetDefaultIntents.getDefaultLauncherIntent(context);
        try {
            String resolvedType = intent.resolveTypeIfNeeded(context.getContentResolver());
            if (!isDefaultHome()) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.MAIN");
                filter.addCategory("android.intent.category.HOME");
                filter.addCategory("android.intent.category.DEFAULT");
                // The home filter and this app's Launcher component are the arguments for the
                // reflective call below.
                ComponentName homeLauncher = new ComponentName(context, Launcher.class);

                // 通过系统隐藏接口把本应用记为上次选择的桌面
                try {
                    final Class<?> app = Class.forName("android.app.AppGlobals");
                    Object pm = ReflectUtils.invokeStatic(app, "getPackageManager", null, null);
                    ReflectUtils.invoke(
                            pm,
                            "setLastChosenActivity",
                            // intent, resolvedType, 65536, filter, 1081344, componentName
                            new Class<?>[]{android.content.Intent.class, java.lang.String.class, int.class,
                                    IntentFilter.class, int.class, android.content.ComponentName.class},
                            new Object[]{intent, resolvedType,
                                    0x00010000, filter, 0x00108000, homeLauncher});
                } catch (Exception e) {
                    // A failed reflective call is only logged; true is still emitted, so the
                    // settings or chooser screen still opens.
                    e.printStackTrace();
                }

                emitter.onNext(true);
                emitter.onComplete();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            emitter.onNext(false);
            emitter.onComplete();

            return;
        }

        // This line is also reached after the true branch, but the create emitter drops events
        // after onComplete. Subscribers therefore see this false only when the app already is the
        // default home.
        emitter.onNext(false);
        emitter.onComplete();
    }

    /**
     * The Observable is cold: the check reruns for each subscriber, on whatever thread subscribeOn
     * picks.
     */
    private Observable<Boolean> observeDefaultCheck() {
        return Observable.create(
                (ObservableOnSubscribe<Boolean>) emitter -> checkDefaultLauncher(emitter)
        );
    }

    /**
     * Emits isDefaultHome() once; the daily and after-clean observers prompt when they receive
     * false.
     */
    public final Observable<Boolean> observeIsDefault() {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> emitIsDefault(emitter));
    }

    /**
     * Returns with nothing shown when LauncherUtils2.shouldSkipDefaultPrompt() is true; otherwise
     * it runs the guide without a completion listener.
     */
    public final void promptSetDefault(int source, String text, boolean showDialog) {
        if (LauncherUtils2.shouldSkipDefaultPrompt()) {
            return;
        }

        showSetDefaultGuide(
                source, text, showDialog, null
        );
    }

    private void emitIsDefault(ObservableEmitter<Boolean> emitter) {
        emitter.onNext(isDefaultHome());
        emitter.onComplete();
    }

    public final boolean isDefaultHome() {
        // False when the two names differ, and also if getDefaultLauncherPackage returns null,
        // since equals(null) is false.
        return context.getPackageName().equals(LauncherUtils2.getDefaultLauncherPackage(context));
    }
}
