/*
 * Holds one sprite's button. The constructor sets its starting look through the listener. On each
 * tap, handleClick reads the sprite's function data and acts by its type: it opens an app, opens
 * the app drawer, or fires a system toggle and then applies the toggle's look.
 */
package com.miui.home.launcher.upsidescene;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.miui.home.launcher.upsidescene.data.SpriteData;
import com.miui.home.launcher.upsidescene.data.SpriteDataFactory;
import com.miui.launcher.utils.ToggleManagerUtils;

/** Carries out a tap on a sprite's button: the function of its data, then its pressed look. */
public final class SceneButtonController {
    /** Shows the button in a state; returns how long its animation takes. */
    public interface ButtonListener {
        int applyBackground(String stateNormal, String stateHighlight);
    }

    private final Context context;
    private final SpriteData data;
    private final ButtonListener listener;
    private final SceneScreen sceneScreen;
    private final View view;

    public SceneButtonController(Context context, SpriteData data, ButtonListener listener, SceneScreen sceneScreen, View view) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.sceneScreen = sceneScreen;
        this.view = view;
        // The starting look is set as soon as the controller exists, before any tap.
        listener.applyBackground("normal", "normal_pressed");
    }

    public void handleClick() {
        SpriteDataFactory.FunctionData function = data.getFunctionData();
        // A sprite without function data ignores the tap.
        if (function == null) {
            return;
        }
        try {
            switch (function.type) {
                case SpriteDataFactory.FUNCTION_APP: {
                    SpriteDataFactory.AppFunctionData app = (SpriteDataFactory.AppFunctionData) function;
                    // An app function with no component starts nothing.
                    if (app.component != null) {
                        context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                                .setComponent(app.component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                }
                case SpriteDataFactory.FUNCTION_DRAWER:
                    // The launcher reaches the scene later through setLauncher, so it may still be
                    // null here.
                    if (sceneScreen.launcher != null) {
                        sceneScreen.launcher.showAppsView(true, true);
                    }
                    break;
                case SpriteDataFactory.FUNCTION_TOGGLE: {
                    String toggle = ((SpriteDataFactory.ToggleSpriteData) function).toggleInfo.toggleString;
                    int id = ToggleManagerUtils.getToggleIdFromString(toggle);
                    context.startActivity(new Intent("com.miui.action.TOGGLE_SHURTCUT").putExtra("ToggleId", id)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    // The toggle's status is read right after the start request and shown as "on"
                    // or "off", with no highlight state.
                    listener.applyBackground(ToggleManagerUtils.getStatus(id) ? "on" : "off", null);
                    break;
                }
                default:
                    break;
            }
        } catch (ActivityNotFoundException e) {
            view.performHapticFeedback(0);
        }
    }
}
