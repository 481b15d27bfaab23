package com.mi.globallauncher.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mi.globallauncher.BranchHost;
import com.mi.globallauncher.R;
import com.mi.globallauncher.branch.view.ReversibleTagGroup;

import io.branch.search.BranchLinkResult;
import io.branch.search.BranchSearchError;
import io.branch.search.f;
import io.branch.search.g;
import io.branch.search.h;
import io.branch.search.m;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BranchResultsTest {
    private final List<String> taps = new ArrayList<>();
    private AppCompatActivity activity;
    private h result;

    @Before
    public void setUp() throws Exception {
        BranchHost.start();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        activity = controller.setup().get();
        f.a(g.a("cam"), new m() {
            @Override
            public void a(BranchSearchError error) {
            }

            @Override
            public void a(h answer) {
                result = answer;
            }
        });
        BranchHost.idleUntil(() -> result != null);
    }

    private View bind(BranchLinkResult link) {
        View view = LayoutInflater.from(activity).inflate(R.layout.all_apps_uni_search_item, null);
        BranchItemViews.bindResultItem(view, true, link, 3, v -> taps.add("tap"));
        return view;
    }

    @Test
    public void aResultShowsItsTextsAndOpensByWhatIsInstalled() throws Exception {
        View shops = bind(result.b.get(1).d.get(0));
        assertEquals("Camera shops near you", ((TextView) shops.findViewById(R.id.text)).getText().toString());
        assertEquals("Stores that are open now", ((TextView) shops.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.INVISIBLE, shops.findViewById(R.id.ad_icon).getVisibility());
        // Maps is not installed and this is no ad: its deep view
        shops.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment deepView = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BranchDeepViewFragment");
        assertNotNull(deepView);
        assertEquals("Maps", ((TextView) deepView.getView().findViewById(R.id.branch_deepview_app_name)).getText().toString());

        // Camera is installed: it opens
        bind(result.b.get(0).d.get(0)).performClick();
        assertEquals("com.example.camera", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // an ad of an app that is missing, with no store: its web page
        View ad = bind(result.b.get(2).d.get(0));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_icon).getVisibility());
        ad.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://camstudio.search.example/edit", web.getDataString());

        assertEquals(3, taps.size());
        BranchHost.idleUntil(() -> BranchHost.server.clicks == 3);
    }

    @Test
    public void aSuggestionGroupShowsItsWordsAndHandsATapOn() {
        View view = LayoutInflater.from(activity).inflate(R.layout.all_apps_uni_auto_suggest, null);
        BranchItemViews.bindSuggestGroup(view, false, Arrays.asList("camera", "", "cam studio"), "Suggestions", taps::add);

        ReversibleTagGroup tags = view.findViewById(R.id.suggest_group);
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(1).performClick();
        assertEquals(Arrays.asList("cam studio"), taps);
    }
}
