package com.miui.home.launcher;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Adds, removes and orders rows of the screens table off the main thread; the listener hears of
 * the new or removed screen id back on the main thread.
 */
public final class AppLabelUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AppLabelUtils() {
    }

    /** Told of a screen row added or removed. */
    public interface ScreenIdListener {
        void onScreenAdded(long screenId);

        void onScreenRemoved(long screenId);
    }

    public static void addScreen(Context context, int screenOrder, int screenType, ScreenIdListener listener) {
        Context app = context.getApplicationContext();
        LauncherModel.runOnWorkerThread(() -> {
            ContentValues values = new ContentValues();
            values.put("screenOrder", screenOrder);
            values.put("screenType", screenType);
            Uri uri = app.getContentResolver().insert(LauncherSettings.Screens.CONTENT_URI, values);
            if (uri != null) {
                long id = ContentUris.parseId(uri);
                MAIN.post(() -> listener.onScreenAdded(id));
            }
        });
    }

    public static void removeScreen(Context context, long screenId, ScreenIdListener listener) {
        Context app = context.getApplicationContext();
        LauncherModel.runOnWorkerThread(() -> {
            app.getContentResolver().delete(ContentUris.withAppendedId(LauncherSettings.Screens.CONTENT_URI, screenId), null, null);
            MAIN.post(() -> listener.onScreenRemoved(screenId));
        });
    }

    /** Each screen's order becomes its place in the list. */
    public static void saveScreenOrder(Context context, ArrayList<Long> screenIds) {
        Context app = context.getApplicationContext();
        LauncherModel.runOnWorkerThread(() -> {
            for (int i = 0; i < screenIds.size(); i++) {
                ContentValues values = new ContentValues();
                values.put("screenOrder", i);
                app.getContentResolver().update(ContentUris.withAppendedId(LauncherSettings.Screens.CONTENT_URI, screenIds.get(i)),
                        values, null, null);
            }
        });
    }
}
