/*
 * Answers a create-shortcut request with a result Intent whose extras describe a shortcut to
 * GameCenterActivity, labelled with the game_center string and the icon_game_center icon, then
 * closes at once.
 */
package com.miui.home.gamebooster.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.miui.home.R;

public class GameCardShortcutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intentToReturn = new Intent(Intent.EXTRA_SHORTCUT_INTENT);
        Intent intent = getIntent();
        // For any other action setResult is never called, so the caller gets the default canceled
        // result.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
            Intent target = new Intent(Intent.EXTRA_SHORTCUT_INTENT);
            target.setComponent(new ComponentName(getPackageName(), GameCenterActivity.class.getName()));
            intentToReturn.setComponent(intent.getComponent());
            intentToReturn.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
            intentToReturn.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getResources().getString(R.string.game_center));
            intentToReturn.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_game_center));
            setResult(RESULT_OK, intentToReturn);
        }
        // finish runs on both paths, and no layout is ever set, so this activity shows no screen
        // of its own.
        finish();
    }
}
