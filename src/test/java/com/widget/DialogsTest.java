/*
 * Exercises CommonDialog, built through its Builder and through ListDialogs, inside a Robolectric
 * activity. Title and content views take the given text. The positive button can be disabled and
 * enabled again. Each button runs its listener and a click dismisses the dialog. A tapped list
 * row's index reaches the listener. DrawerHost.tap delivers the touches.
 */
package com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.R;
import com.miui.home.launcher.DrawerHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a freshly set-up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void builderMakesADialogWhoseButtonsCallTheirListeners() {
        List<String> clicks = new ArrayList<>();
        CommonDialog dialog = new CommonDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setContent("Remove it?")
                .setPositiveButton(android.R.string.ok, v -> clicks.add("ok"))
                .setNegativeButton(android.R.string.cancel, v -> clicks.add("cancel"))
                .setDimAmount2(0.6f)
                .create();
        dialog.show();
        // contentView is the dialog's inflated root; the ids below are looked up in it.
        View root = dialog.contentView;
        assertEquals(activity.getString(android.R.string.dialog_alert_title), ((TextView) root.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Remove it?", ((TextView) root.findViewById(R.id.txt_content)).getText().toString());

        // Disabling turns btn_ok unclickable; it is enabled again before the tap so the click
        // listener can fire.
        dialog.disablePositiveButton();
        assertFalse(root.findViewById(R.id.btn_ok).isClickable());
        dialog.enablePositiveButton();
        DrawerHost.tap(dialog, root.findViewById(R.id.btn_ok));
        assertEquals("ok", clicks.get(0));
        // The positive click also dismissed the dialog.
        assertFalse(dialog.isShowing());

        // Showing again uses the same contentView, so root still holds the live buttons.
        dialog.show();
        DrawerHost.tap(dialog, root.findViewById(R.id.btn_cancel));
        assertEquals("cancel", clicks.get(1));
    }

    @Test
    public void listDialogHandsTheRowIndexToTheListener() {
        List<Integer> picked = new ArrayList<>();
        // Rows come from a string-array resource; the listener gets the dialog and the tapped row
        // index.
        CommonDialog dialog = ListDialogs.create(activity, com.miui.home.R.array.ms_stock_color_schema, (d, which) -> picked.add(which));
        dialog.show();
        ListView list = dialog.findViewById(R.id.list);
        // The list adds row views only during layout on the main looper, so it idles in 16 ms
        // steps, at most 100 times (1.6 s of looper time), until at least two rows exist.
        for (int i = 0; i < 100 && list.getChildCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        DrawerHost.tap(dialog, list.getChildAt(1));
        // Row 1 is the second row, and its index is exactly what the listener received.
        assertEquals(Integer.valueOf(1), picked.get(0));
    }
}
