/*
 * Start-up activity that either shows a first-run guide or goes straight to the home screen. It
 * picks a guide by whether the app is the default launcher. When the guide supplies a view, it
 * sets up a full-screen window with white bars and shows that view. The guide's finish callback is
 * wired to launch home. Launching home always finishes this activity. The back key is swallowed,
 * and the storage permission result is forwarded to the guide.
 */
package com.miui.home.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.util.LocaleContextUtils;
import com.mi.android.globallaunches.commonlib.util.LocaleUtils;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.guide.DefaultLauncherGuide;
import com.miui.home.launcher.guide.StartUpGuide;
import com.miui.home.launcher.guide.StartUpGuideFactory;
import com.miui.home.launcher.guide.ThirdPartyLauncherGuide;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.settings.background.DrawerBackgroundUtils;

public class SplashActivity extends AppCompatActivity {

  public StartUpGuide guide;

  @Override protected void attachBaseContext(Context newBase) {
    // The wrapped context becomes the base for every resource lookup in this activity.
    super.attachBaseContext(LocaleContextUtils.wrapContext(newBase));
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Re-applied on every configuration change, which can recreate the activity when the UI mode
    // differs.
    applySystemUiMode();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applySystemUiMode();
    // The Korea region gets its own mode, but the switch below sends every mode except
    // DEFAULT_LAUNCHER, including KOREA_THIRD_PARTY_LAUNCHER, to ThirdPartyLauncherGuide.
    StartUpGuideFactory.StartUpMode mode = LauncherUtils2.isDefaultLauncher()
        ? StartUpGuideFactory.StartUpMode.DEFAULT_LAUNCHER
        : "KR".equals(LocaleUtils.getRegion(this))
            ? StartUpGuideFactory.StartUpMode.KOREA_THIRD_PARTY_LAUNCHER
            : StartUpGuideFactory.StartUpMode.THIRD_PARTY_LAUNCHER;
    switch (mode) {
      case DEFAULT_LAUNCHER:
        guide = new DefaultLauncherGuide(this);
        break;
      default:
        guide = new ThirdPartyLauncherGuide(this);
        break;
    }
    // When no guide is due, the activity goes home and finishes without building any view.
    if (StartUpGuide.shouldShowGuide()) {
      guide.init();
      if (guide.getView() != null) {
        // This must come before setContentView below, because the framework rejects feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
          if (LauncherUtils2.supportsLightNavigationBar()) {
            // Light bar flags make the system draw dark icons, which suits the white bar colors
            // set below. When only a light status bar is supported, the navigation bar keeps its
            // default icon color.
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
          } else if (LauncherUtils2.supportsLightStatusBar()) {
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
          }
          if (LauncherUtils2.hasDisplayCutout){
            WindowManager.LayoutParams lp = window.getAttributes();
            // Short-edges mode lets the full-screen guide extend into the cutout area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
          }
          window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.setStatusBarColor(Color.WHITE);
          window.setNavigationBarColor(Color.WHITE);
        }
        if (this.getWindow() != null) {
          this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.MATCH_PARENT);
        }
        setContentView(guide.getView());
      } else {
        // A guide without a view goes home right away. launchHome finishes the activity, but the
        // steps below still run.
        launchHome();
      }
      // Finishing the guide launches home through goHome.
      guide.listener = this::goHome;
      // When showGuide reports nothing was shown, the guide is marked as shown. If a view is on
      // screen, the finish callback is invoked directly. Without a view, home was already launched
      // above, so it is not launched a second time.
      if (!guide.showGuide()) {
        StartUpGuide.markGuideShown();
        if (guide.getView() != null) {
          guide.listener.finishGuiding();
        }
      }
    } else {
      launchHome();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back key-down events are consumed, so they cannot close the guide. Every other key returns
    // false without calling super.
    return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
  }

  @SuppressLint("NewApi") @Override
  public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
    if (3 == permsRequestCode) {
      // An interrupted request delivers empty arrays and takes the denied branch, because the
      // length check runs first.
      if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        guide.onStoragePermissionResult(true);
      } else {
        guide.onStoragePermissionResult(false);
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
            Manifest.permission.READ_EXTERNAL_STORAGE);
        // Records whether the system would show a rationale. After a denial, false usually means
        // the user chose not to be asked again.
        DefaultPrefManager.sInstance.putBoolean("request_permission", rationale);
      }
    }
  }

  /**
   * Syncs the system UI mode. When following the system and a color change is needed, it switches
   * the drawer background to night mode. If the mode changed, it recreates the activity so
   * resources are reloaded.
   */
  private void applySystemUiMode() {
    if (LauncherUtils2.isSystemUiModeSupported()) {
      SystemUtil.setSystemUiMode(this);
      if (SystemUtil.isFollowSystemUiMode() && SystemUtil.needToChangeColorWhenFollowSystem()) {
        DrawerBackgroundUtils.setSystemNightMode();
      }
      if (SystemUtil.isSystemUiModeChanged()) {
        recreate();
      }
    }
  }

  private void launchHome() {
    Intent startMain = new Intent(Intent.ACTION_MAIN);
    startMain.addCategory(Intent.CATEGORY_HOME);
    // setFlags replaces any existing flags, so it must come before the addFlags calls that follow.
    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startMain.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    startMain.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
    startMain.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    // Prefer this package's home activity; fall back to the Launcher component.
    try {
      // Restricting the package makes the home intent resolve only within this app. If
      // startActivity throws, the catch retries with the explicit Launcher component.
      startMain.setPackage(getPackageName());
      startActivity(startMain);
    } catch (Exception e) {
      startMain.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
      startActivity(startMain);
    } finally {
      // Runs even if the fallback start throws, so this activity is always finished; that
      // exception still propagates.
      this.finish();
    }
  }

  /**
   * Target of the guide's finish callback, which is set in onCreate.
   */
  private void goHome() {
    launchHome();
  }
}
