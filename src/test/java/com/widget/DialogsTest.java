package com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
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
        View root = dialog.contentView;
        assertEquals(activity.getString(android.R.string.dialog_alert_title), ((TextView) root.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Remove it?", ((TextView) root.findViewById(R.id.txt_content)).getText().toString());

        dialog.disablePositiveButton();
        assertFalse(root.findViewById(R.id.btn_ok).isClickable());
        dialog.enablePositiveButton();
        root.findViewById(R.id.btn_ok).performClick();
        assertEquals("ok", clicks.get(0));
        assertFalse(dialog.isShowing());

        dialog.show();
        root.findViewById(R.id.btn_cancel).performClick();
        assertEquals("cancel", clicks.get(1));
    }

    @Test
    public void listDialogHandsTheRowIndexToTheListener() {
        List<Integer> picked = new ArrayList<>();
        CommonDialog dialog = ListDialogs.create(activity, com.miui.home.R.array.ms_stock_color_schema, (d, which) -> picked.add(which));
        dialog.show();
        ListView list = dialog.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 1200);
        assertTrue(list.getChildCount() >= 2);
        list.getChildAt(1).performClick();
        assertEquals(Integer.valueOf(1), picked.get(0));
    }
}
