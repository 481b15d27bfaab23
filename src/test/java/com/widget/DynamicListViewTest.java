/*
 * Drives DynamicListView with synthetic touches to check drag-to-reorder. After startDrag on row
 * 0, moving the finger down past two row boundaries swaps the dragged item past each neighbour in
 * turn. The RearrangeListener hears start, one swap per step, then end. The listener swaps the
 * backing list itself, so the list ends in the new order.
 */
package com.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicListViewTest {

    /**
     * After each event the list gets an exact 400x800 measure and layout, so rows exist and sit
     * where the next event's position is checked against them.
     */
    private static void touch(DynamicListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal; x = 10 falls inside the 400-wide list.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
    }

    @Test
    public void draggingARowSwapsItPastItsNeighboursAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
        DynamicListView list = new DynamicListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        List<String> heard = new ArrayList<>();
        list.setRearrangeListener(new DynamicListView.RearrangeListener() {
            @Override
            public void onRearrangeStart() {
                heard.add("start");
            }

            @Override
            public void onRearrange(int from, int to) {
                heard.add(from + ">" + to);
                // The view only reports positions; here the listener keeps the adapter's list in
                // step.
                Collections.swap(items, from, to);
            }

            @Override
            public void onRearrangeEnd() {
                heard.add("end");
            }
        });
        // The cancel changes nothing, but the layout that follows it creates row 0, so its height
        // can be read.
        touch(list, MotionEvent.ACTION_CANCEL, 0);
        int row = list.getChildAt(0).getHeight();

        // Presses at the middle of row 0, the row startDrag then picks up.
        touch(list, MotionEvent.ACTION_DOWN, row / 2f);
        list.startDrag(0);
        // 1.7 rows puts the finger in row 1, giving 0>1 (A B C D becomes B A C D); 2.7 rows puts
        // it in row 2, giving 1>2 (B C A D).
        touch(list, MotionEvent.ACTION_MOVE, row * 1.7f);
        touch(list, MotionEvent.ACTION_MOVE, row * 2.7f);
        touch(list, MotionEvent.ACTION_UP, row * 2.7f);

        assertEquals(Arrays.asList("start", "0>1", "1>2", "end"), heard);
        assertEquals(Arrays.asList("B", "C", "A", "D"), items);
    }
}
