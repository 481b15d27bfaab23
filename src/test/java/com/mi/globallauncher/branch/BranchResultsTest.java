package com.mi.globallauncher.branch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mi.globallauncher.BranchHost;
import com.mi.globallauncher.R;
import com.mi.globallauncher.branch.view.ReversibleTagGroup;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BranchSearchHandler;
import standin.StandInServer;

/** The search service's links and suggestions among the drawer's search results, reached as the user reaches them: the drawer's guide, its search bar, typing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class BranchResultsTest {
    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        BranchHost.server = BranchSearchHandler.register(StandInServer.start());
        BranchHost.install(RuntimeEnvironment.getApplication(), "com.example.camera", "Camera");
        launcher = DrawerHost.start();
        // the drawer opened by a tap on the page indicator; its guide's privacy box ticked and Open tapped
        DrawerHost.tap(launcher, launcher.findViewById(com.miui.home.R.id.page_indicator));
        BranchSearchGuide guide = DrawerHost.find(launcher.allAppsContainer, BranchSearchGuide.class).get(0);
        DrawerHost.tap(launcher, guide.getPrivacyCheckBox());
        DrawerHost.tap(launcher, guide.findViewById(R.id.search_guide_btn));
        // the search bar tapped, "cam" typed
        DrawerHost.tap(launcher, launcher.findViewById(com.miui.home.R.id.search_box_fake));
        for (int key : new int[] {KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_M}) {
            press(launcher, key);
        }
    }

    private static void press(Window.Callback window, int key) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** The link row's title (or, for a suggestion, the tag) with this text, once the launcher's window shows it. */
    private TextView shown(String text, boolean tag) throws Exception {
        TextView[] found = new TextView[1];
        BranchHost.idleUntil(() -> DrawerHost.find(launcher.getWindow().getDecorView(), TextView.class).stream()
                .filter(view -> view.isShown() && view.getText().toString().equals(text)
                        && (tag ? view.getParent() instanceof ReversibleTagGroup : ((View) view.getParent()).getId() == R.id.branch_item_container))
                .peek(view -> found[0] = view).findFirst().isPresent());
        return found[0];
    }

    @Test
    public void linksOpenByWhatIsInstalledAndASuggestionSearchesForItsWords() throws Exception {
        // Camera is installed: it opens
        DrawerHost.tap(launcher, shown("Camera", false));
        assertEquals("com.example.camera", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        // an ad of an app that is missing, with no store: its web page
        View ad = (View) shown("Edit a photo", false).getParent();
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_icon).getVisibility());
        DrawerHost.tap(launcher, ad);
        assertEquals("https://camstudio.search.example/edit", shadowOf(launcher).getNextStartedActivity().getDataString());

        // Maps is not installed and this is no ad: its deep view
        View shops = (View) shown("Camera shops near you", false).getParent();
        assertEquals("Stores that are open now", ((TextView) shops.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.INVISIBLE, shops.findViewById(R.id.ad_icon).getVisibility());
        DrawerHost.tap(launcher, shops);
        DialogFragment deepView = (DialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("BranchDeepViewFragment");
        assertEquals("Maps", ((TextView) deepView.getView().findViewById(R.id.branch_deepview_app_name)).getText().toString());
        BranchHost.idleUntil(() -> BranchHost.server.clicks == 3);

        // BACK closes the deep view; a suggested word searches for itself
        press(deepView.getDialog(), KeyEvent.KEYCODE_BACK);
        DrawerHost.tap(launcher, shown("Cam Studio", true));
        assertEquals("Cam Studio", launcher.allAppsContainer.searchBarController.searchBoxInput.getText().toString());
    }
}
