/*
 * Covers custom app categories from three sides. The chooser activity returns a named category
 * with the apps picked in it. CategorySettingsPresenter adds, orders and deletes a category on the
 * shared model, while a minimal view records the enabled names and a subscriber records the event
 * types. The category update job and the package query take their answers from a server registered
 * with AppCategoryHandler. Each test starts the launcher first, and the model is read from
 * AppCategoryManager.sInstance after that.
 */
package com.miui.home.launcher.allapps.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.miui.home.R;
import com.miui.home.launcher.DrawerHost;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MainApplication;
import com.miui.home.launcher.allapps.model.AllAppsListItem;
import com.miui.home.launcher.data.apps.AppCategoryInfoUpdateService;
import com.miui.home.launcher.data.apps.AppCategoryManager;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.util.ComponentKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppCategoryHandler;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CategoriesTest {

    @Test
    public void chooserReturnsTheNamedCategoryWithThePickedApps() {
        Launcher launcher = DrawerHost.start();
        // An empty list of apps already in the category, and category 12 with an empty name that
        // the header sets later.
        Intent intent = CategoryAppsChooseActivity.createIntent(launcher, new ArrayList<>(), new Category(12, ""));
        CategoryAppsChooseActivity chooser = Robolectric.buildActivity(CategoryAppsChooseActivity.class, intent).setup().get();
        DrawerHost.settle();
        CategoryAppChooseView choose = chooser.findViewById(R.id.category_app_choose_view);
        CategoryAppChooseHeaderView header = chooser.findViewById(R.id.category_app_header_view);
        // no app is in the new category: the split row, then the apps
        RecyclerView list = chooser.findViewById(R.id.apps_list_view);
        // Position 0 is the split row, so position 1 is the first app, which the tap picks.
        DrawerHost.tap(chooser, list.findViewHolderForAdapterPosition(1).itemView);
        header.setText("Work");
        DrawerHost.tap(chooser, header.okButton);

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("Work", ((Category) result.getSerializableExtra("key_category")).cateName);
        ArrayList<ComponentKey> picked = result.getParcelableArrayListExtra("key_selected_apps");
        // The one key returned is the key of the adapter item at that same position 1.
        assertEquals(Collections.singletonList(choose.adapter.items.get(1).key), picked);
    }

    @Test
    public void settingsPresenterAddsDeletesAndOrdersCategoriesAndPostsEvents() {
        DrawerHost.start();
        AppCategoryModel model = AppCategoryManager.sInstance.getCategoryModel();
        // A CopyOnWriteArrayList takes adds from any thread while the test reads it.
        List<Integer> events = new CopyOnWriteArrayList<>();
        model.subscribeEvents(event -> events.add(event.type));
        List<String> shown = new ArrayList<>();
        CategorySettingsPresenter presenter = new CategorySettingsPresenter(model);
        // Only two callbacks act: showCategories keeps the enabled names in shown, and
        // onCategoryAdded reloads the categories so shown is refreshed after an add.
        presenter.attachView(new CategorySettingsView() {
            public void restartApp() { }
            public void onCategoryDeleted(Category category) { }
            public void showCategories(List<AllAppsListItem> enables, List<AllAppsListItem> disables) {
                shown.clear();
                for (AllAppsListItem item : enables) {
                    shown.add(item.category.cateName);
                }
            }
            public void openAppsChooser(Category category) { }
            public void onCategoryAdded(Category category) { presenter.loadCategories(); }
            public void onCategoryAddFailed() { }
        });
        // The model's next free id, so the new category clashes with none it holds.
        Category work = new Category(model.getNextCategoryId(), "Work");
        // The key is built from a "package/class" string.
        ComponentKey whatsApp = new ComponentKey(RuntimeEnvironment.getApplication(), "com.whatsapp/com.whatsapp.Main");
        presenter.addAppsToCategory(work, Collections.singletonList(whatsApp));
        DrawerHost.settle();
        // After the add and a settle, Work is the first enabled category.
        assertEquals("Work", shown.get(0));
        // Work as the only enabled category, with none disabled.
        presenter.updateCategoryOrder(Collections.singletonList(work), new ArrayList<>());
        presenter.deleteCategory(work);
        DrawerHost.settle();
        // The event types recorded across the add, order update and delete, exactly these and in
        // this order.
        assertEquals(Arrays.asList(1, 4, 2), events);
        assertFalse(model.hasCategoryNamed("Work"));
    }

    @Test
    public void updateJobAndPackageSearchTakeTheCategoryServersAnswers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The server is registered before the launcher starts, with both keys read from string
        // resources.
        AppCategoryHandler.register(StandInServer.start(), app.getString(R.string.secret_key),
                app.getString(R.string.sign_secret_key));
        DrawerHost.start();
        AppCategoryModel model = AppCategoryManager.sInstance.getCategoryModel();
        // A zero update time lets the job run now, and the poll below waits for it to change.
        DefaultPrefManager.sInstance.setAppCategoryUpdateTime(0L);

        // The job is started directly, with null for its parameters.
        Robolectric.setupService(AppCategoryInfoUpdateService.class).onStartJob(null);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper each turn, until the job records a non-zero
        // update time.
        while (DefaultPrefManager.sInstance.getAppCategoryUpdateTime() == 0L && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        DrawerHost.settle();
        // The server's answers show in the model: category 7 gains a package, and category 4 lacks
        // another.
        assertTrue(model.getCategoryPackages(7).contains("com.mojang.minecraftpe"));
        assertFalse(model.getCategoryPackages(4).contains("com.mi.android.globalFileexplorer"));

        // blockingFirst waits for the query's first answer; the unknown package is absent from the
        // map and the known one maps to category 1.
        HashMap<String, Integer> found = model.queryPackageCategories(Arrays.asList("com.whatsapp", "org.unknown")).blockingFirst();
        assertEquals(Collections.singletonMap("com.whatsapp", 1), found);
    }
}
