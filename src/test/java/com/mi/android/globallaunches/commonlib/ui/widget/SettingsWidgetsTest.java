/*
 * Drives settings widgets inside a Robolectric activity. A preference's tips dot follows
 * setTipsVisible each time getView builds the row, and a check-box preference keeps the checked
 * state it is given. A SlidingButton taken from PlaceActivity's layout toggles on taps sent
 * through DrawerHost and reports each change to its listener.
 */
package com.mi.android.globallaunches.commonlib.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.mi.android.globallaunches.commonlib.R;
import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.pocolauncher.assistant.cards.ola.activity.PlaceActivity;
import com.miui.home.launcher.DrawerHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsWidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void tipsDotFollowsSetTipsVisible() {
        PreferenceWithTips pref = new PreferenceWithTips(activity);
        FrameLayout parent = new FrameLayout(activity);
        // Before setTipsVisible is called, the dot is expected to be GONE rather than INVISIBLE.
        assertEquals(View.GONE, pref.getView(null, parent).findViewById(R.id.tips).getVisibility());
        pref.setTipsVisible(true);
        // getView is called again because the visibility is read from a newly built row.
        assertEquals(View.VISIBLE, pref.getView(null, parent).findViewById(R.id.tips).getVisibility());

        MiuiCheckBoxPreference check = new MiuiCheckBoxPreference(activity);
        check.setChecked(true);
        assertTrue(check.isChecked());
    }

    @Test
    public void slidingButtonIsACheckableSwitch() {
        // the switch as the cab card's places screen shows it (its preferences are the application's)
        SystemUtil.setNormalBaseContext(activity.getApplication());
        Activity places = Robolectric.buildActivity(PlaceActivity.class).setup().get();
        SlidingButton button = places.findViewById(R.id.checkbox_select);
        List<Boolean> changes = new ArrayList<>();
        // Records every checked value passed to the listener, so the number and order of changes
        // can be checked.
        button.setOnCheckedChangeListener((view, checked) -> changes.add(checked));
        assertFalse(button.isChecked());
        assertEquals(0, button.getSliderOffset());

        // The tap goes through the window as touch input, so the slider offset moves as well as
        // the checked flag.
        DrawerHost.tap(places, button);
        assertTrue(button.isChecked());
        assertTrue(button.getSliderOffset() > 0);
        DrawerHost.tap(places, button);
        assertEquals(0, button.getSliderOffset());
        // Two taps must give exactly two callbacks, true and then false, matching the slider going
        // out and back to 0.
        assertEquals(2, changes.size());
        assertEquals(true, changes.get(0));
        assertEquals(false, changes.get(1));
    }
}
