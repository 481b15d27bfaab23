/*
 * Groups the drawer's apps into categories through AppCategoryModel and keeps one
 * AllAppsCategoryController per category id in a synchronized cache. It notifies the attached
 * AllAppsCategoryListener when categories change. updateApps asks the model for the categories of
 * the apps' packages, then on the main thread groups apps by id, applies any custom component
 * order and creates or updates controllers. When custom categories are off, packages that got no
 * category are queried again and grouped in a second pass. loadCategoriesAsync builds the visible
 * list on the model's scheduler from the top category's apps, and updateCategoryApps rebuilds one
 * category from component keys; both read the cached top controller, so it must exist before
 * either runs.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.category.AppCategoryModel;
import com.miui.home.launcher.allapps.category.AppCategoryUtils;
import com.miui.home.launcher.allapps.category.BaseCategoryPresenter;
import com.miui.home.launcher.allapps.category.Category;
import com.miui.home.launcher.allapps.model.AllAppsCategoryVO;
import com.miui.home.launcher.allapps.model.CategoryVO;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.DeviceUtils;
import com.miui.home.launcher.util.HideAppsUtils;
import com.miui.home.launcher.util.ListValueMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class AllAppsCategoryView extends BaseCategoryPresenter<AllAppsCategoryListener> {

    /**
     * Keeps the top category first, then the known categories in their stored order,
     * then the remaining ones by id.
     */
    static final class CategoryComparator implements Comparator {
        /**
         * Category ids in the order of the list given to the constructor; a category's index here
         * is its rank in the sort.
         */
        List<Integer> categoryOrder;

        CategoryComparator(List<Category> categories) {
            List arrayList = new ArrayList();
            // fromIterable with no scheduler emits synchronously, so the list is complete before
            // it is stored in categoryOrder.
            Observable.fromIterable(categories).subscribe((Consumer<Category>) category -> addCategoryId(arrayList, category), (Consumer<Throwable>) t -> printError(t));
            this.categoryOrder = arrayList;
        }

        @Override
        final public int compare(Object first, Object second) {
            CategoryVO firstVO = (CategoryVO) first;
            CategoryVO secondVO = (CategoryVO) second;
            int firstId = firstVO.getCategory().cateId;
            int secondId = secondVO.getCategory().cateId;
            // The top category wins against anything, so it always sorts to index 0.
            if (firstId == TOP_CATEGORY_ID.intValue()) {
                return -1;
            }
            if (secondId == TOP_CATEGORY_ID.intValue()) {
                return 1;
            }
            if (this.categoryOrder.contains(Integer.valueOf(firstId)) && !this.categoryOrder.contains(Integer.valueOf(secondId))) {
                return -1;
            }
            if (!this.categoryOrder.contains(Integer.valueOf(firstId)) && this.categoryOrder.contains(Integer.valueOf(secondId))) {
                return 1;
            }
            if (this.categoryOrder.contains(Integer.valueOf(firstId)) && this.categoryOrder.contains(Integer.valueOf(secondId))) {
                // Example: with categoryOrder [5, 2, 9], comparing 9 with 5 gives 2 - 0 = 2, so 5
                // sorts before 9.
                return this.categoryOrder.indexOf(Integer.valueOf(firstId)) - this.categoryOrder.indexOf(Integer.valueOf(secondId));
            }
            // Every case with a known id has already returned, so only two unknown ids reach this
            // line and they sort by ascending id; 7 against 3 gives 4, putting 3 first.
            return (this.categoryOrder.contains(Integer.valueOf(firstId)) || this.categoryOrder.contains(Integer.valueOf(secondId))) ? 0 : firstId - secondId;
        }

        private static void addCategoryId(List list, Category c) {
            list.add(Integer.valueOf(c.cateId));
        }

        private static void printError(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Id of the top category, which always sorts first and whose controller's apps are the source
     * for building other categories.
     */
    static final Integer TOP_CATEGORY_ID = Integer.valueOf(-101);
    AppCategoryModel categoryManager;
    /**
     * Synchronized because loadCategories reads it on the model's subscribe scheduler while
     * updates and stores run on the main thread.
     */
    Map<Integer, AllAppsCategoryController> categoryViewMap;
    Disposable loadDisposable;
    private final String tag = "AllAppsCategoryView";
    private final String browserPackage = "com.android.browser";
    private final String globalBrowserPackage = "com.mi.globalbrowser";
    private Context context;

    public AllAppsCategoryView(Context context, AppCategoryModel categoryModel) {
        this.categoryManager = categoryModel;
        this.categoryViewMap = Collections.synchronizedMap(new HashMap<>());
        this.context = context;
    }

    /**
     * Error handlers for the Rx subscriptions in this class; they only log or print the throwable.
     */
    private void logInfoError(Throwable th) {
        Log.i("AllAppsCategoryView", "msg:" + th.getMessage());
    }

    private static void printStoreError(Throwable th) {
        th.printStackTrace();
    }

    private static void printCollectError(Throwable th) {
        th.printStackTrace();
    }

    private void buildErrorMessage(Throwable th) {
        Log.e("AllAppsCategoryView", new StringBuilder("msg:").append(th.getMessage()).toString());
    }

    private void logErrorMessage(Throwable th) {
        Log.e("AllAppsCategoryView", "msg:" + th.getMessage());
    }

    private AllAppsCategoryController getCategoryView(int categoryId) {
        return this.categoryViewMap.get(Integer.valueOf(categoryId));
    }

    final AllAppsCategoryController getCategoryViewForId(Integer num) {
        return this.categoryViewMap.get(num);
    }

    /**
     * Keyed by category id; loadCategories calls it through observeOn(mainThread), so the cache
     * write happens on the main thread.
     */
    private void putCategoryView(Category category, AllAppsCategoryController allAppsCategoryController, AllAppsCategoryController allAppsCategoryController2) {
        this.categoryViewMap.put(Integer.valueOf(category.cateId), allAppsCategoryController);
    }

    /**
     * True only for a non-null intent whose action is set and is not PACKAGE_CHANGED; a null
     * action or a PACKAGE_CHANGED intent gives false.
     */
    static boolean isValidAppIntent(Intent intent) {
        return (intent == null || intent.getAction() == null || intent.getAction().equals("android.intent.action.PACKAGE_CHANGED")) ? false : true;
    }

    /**
     * Entry point for a fresh app list: the category lookup is asynchronous, and the result is
     * applied on the main thread by updateAppsCategory.
     */
    final void updateApps(List<AppInfo> list, boolean firstLoad) {
        Log.i("AllAppsCategoryView", "updateAppsCategory ==> begin");
        List<String> arrayList = new ArrayList<>();
        for (AppInfo appInfo : list) {
            // Only apps with flags 0 contribute packages to the query, but updateAppsCategory
            // later walks the full list, so other apps can still be grouped if their package has
            // categories.
            if (appInfo.flags == 0) {
                arrayList.add(appInfo.getPackageName());
            }
        }
        // Querying the stock browser package as well gives updateAppsCategory categories to hand
        // to the global browser when the stock browser is absent.
        if (arrayList.contains("com.mi.globalbrowser") && !arrayList.contains("com.android.browser")) {
            arrayList.add("com.android.browser");
        }
        // With no packages to query, nothing is fetched and no view is updated.
        if (arrayList.size() != 0) {
            // Collects packages that got no category; the callback fills it for the second query.
            List list2 = new ArrayList();
            categoryManager.getPackageCategories(arrayList).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<ListValueMap>) values -> updateAppsCategory(list, firstLoad, list2, values), (Consumer<Throwable>) t -> logErrorMessage(t));
        }
    }

    /**
     * Builds a map of category id to apps from the lookup result. It then orders and applies those
     * groups and, when needed, starts a second lookup for uncategorised packages.
     */
    private void updateAppsCategory(List<AppInfo> apps, boolean firstLoad, List list, ListValueMap listValueMap) {
        Set<ComponentKey> hiddenComponents = HideAppsUtils.getHiddenComponents();
        HashMap<Integer, List<AppInfo>> hashMap = new HashMap<>();
        // Scans the whole list first so the substitution below knows whether the stock browser is
        // present.
        boolean noStockBrowser = true;
        for (AppInfo appInfo : apps) {
            if (TextUtils.equals(appInfo.getPackageName(), "com.android.browser")) {
                noStockBrowser = false;
            }
        }
        for (AppInfo appInfo : apps) {
            String packageName = appInfo.getPackageName();
            // Without the stock browser, the global browser takes its categories.
            if (TextUtils.equals(packageName, "com.mi.globalbrowser") && noStockBrowser && DeviceUtils.isGlobalBuild()) {
                packageName = "com.android.browser";
            }
            // An app whose package maps to several ids is added to each of those groups.
            List<Integer> values = listValueMap.getValues(packageName);
            if (values != null) {
                for (Integer categoryId : values) {
                    List<AppInfo> list2 = hashMap.get(categoryId);
                    if (list2 == null) {
                        list2 = new ArrayList<>();
                        hashMap.put(categoryId, list2);
                    }
                    // The group is created before the hidden check, so a category whose apps are
                    // all hidden still reaches updateCategoryViews with an empty list.
                    if (!hiddenComponents.contains(appInfo.getComponentKey())) {
                        list2.add(appInfo);
                    }
                }
            }
            // Packages with no category are recorded once each, even when several components share
            // the package.
            if ((values == null || values.isEmpty()) && !list.contains(appInfo.getPackageName())) {
                list.add(appInfo.getPackageName());
            }
        }
        Log.i("AllAppsCategoryView", "updateAppsCategory ==> category size:" + hashMap.size());
        fillCategoryGroups(hashMap);
        updateCategoryViews(hashMap, firstLoad);
        // The second lookup runs only with custom categories off; its result goes to
        // groupAppsByCategory, which always notifies the listener when it finds any group.
        if (!this.categoryManager.isCustomCategoryEnabled() && list.size() > 0) {
            this.categoryManager.queryPackageCategories(list).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<HashMap>) map -> groupAppsByCategory(apps, map), (Consumer<Throwable>) t -> buildErrorMessage(t));
        }
        // When firstLoad is set, the model's changes are saved only after the views have been updated.
        if (firstLoad) {
            this.categoryManager.checkDeletableCategories();
        }
    }

    /**
     * Reorders each group's apps to the user's custom component order; nothing changes when custom
     * categories are off or the component map is empty.
     */
    private void fillCategoryGroups(HashMap<Integer, List<AppInfo>> hashMap) {
        if (this.categoryManager.isCustomCategoryEnabled()) {
            ListValueMap values = this.categoryManager.getComponentCategoryMap();
            int i = 0;
            // Counts component keys across all categories; a total of zero means no custom order
            // has been stored, so the groups keep lookup order.
            for (Object key : values.valuesByKey.keySet()) {
                List list = (List) values.valuesByKey.get(key);
                i += list == null ? 0 : list.size();
            }
            if (i == 0) {
                return;
            }
            for (Map.Entry<Integer, List<AppInfo>> entry : hashMap.entrySet()) {
                int categoryId = entry.getKey().intValue();
                // Groups whose id has no entry in the component map keep their insertion order.
                if (values.hasKey(Integer.valueOf(categoryId))) {
                    AppCategoryUtils.sortByComponents(entry.getValue(), values.getValues(Integer.valueOf(categoryId)));
                }
            }
        }
    }

    /**
     * Creates and caches a controller for each unseen id and notifies the model for each new id.
     * Existing controllers add or update the apps. The listener fires if any controller was
     * created, or on every call when firstLoad is false. An empty map does nothing.
     */
    private void updateCategoryViews(HashMap<Integer, List<AppInfo>> hashMap, boolean firstLoad) {
        if (hashMap.size() > 0) {
            boolean anyCreated = false;
            for (Integer num : hashMap.keySet()) {
                List<AppInfo> list = hashMap.get(num);
                boolean created;
                AllAppsCategoryController controller = getCategoryViewForId(num);
                if (controller == null) {
                    AllAppsCategoryController newController = getCategoryViewForId(num);
                    if (newController == null) {
                        created = true;
                        newController = new AllAppsCategoryController(this.context);
                        this.categoryViewMap.put(num, newController);
                    } else {
                        created = false;
                    }
                    newController.setApps(list);
                } else {
                    controller.updateApps(list);
                    created = false;
                }
                if (created) {
                    // A newly seen id is cleared in the model; subscribe() with no arguments just
                    // starts the call and ignores its result.
                    this.categoryManager.clearCategory(num.intValue()).subscribe();
                }
                anyCreated |= created;
            }
            // Example: a first load where every id is already cached sends no notification, while
            // any call with firstLoad false and a non-empty map always notifies.
            if ((anyCreated || !firstLoad) && view != null) {
                view.onAllAppsChanged();
            }
        }
    }

    /**
     * Builds the list on the model's subscribe scheduler; the emitter sends exactly one sorted
     * list, then completes.
     */
    final Observable<List<CategoryVO>> loadCategoriesAsync() {
        return Observable.create((io.reactivex.ObservableOnSubscribe<List<CategoryVO>>) emitter -> loadCategories(emitter))
                .subscribeOn(this.categoryManager.getSubscribeScheduler());
    }

    private void loadCategories(io.reactivex.ObservableEmitter emitter) {
        List list = new ArrayList();
        AllAppsCategoryController categoryView = getCategoryViewForId(TOP_CATEGORY_ID);
        // The top category always heads the list, with an empty name and whatever controller is
        // cached for it.
        list.add(0, new AllAppsCategoryVO(new Category(TOP_CATEGORY_ID.intValue(), ""), categoryView));
        Log.e("AllAppsCategoryView", " get showing categories begin");
        List<Category> allCategories = this.categoryManager.getCategories();
        Log.e("AllAppsCategoryView", " all category size:" + allCategories.size());
        List<Category> enabledCategories = new ArrayList<>();
        for (Category category : allCategories) {
            // Disabled categories are neither shown nor built, but they still shape the sort order
            // through allCategories below.
            if (category.isEnable) {
                enabledCategories.add(category);
            }
        }
        Log.e("AllAppsCategoryView", " showing category size:" + enabledCategories.size());
        ListValueMap<Integer, ComponentKey> categoryComponents = this.categoryManager.getComponentCategoryMap();
        Log.e("AllAppsCategoryView", " category cache size:" + this.categoryViewMap.size());
        for (Category category : enabledCategories) {
            // A cached controller is reused only while it holds apps; an empty one is left out of
            // the list but stays in the cache.
            if (this.categoryViewMap.containsKey(Integer.valueOf(category.cateId))) {
                Log.e("AllAppsCategoryView", " create exists category begin");
                AllAppsCategoryController controller = this.categoryViewMap.get(Integer.valueOf(category.cateId));
                if (controller != null && controller.apps.size() > 0) {
                    controller.categoryId = category.cateId;
                    list.add(new AllAppsCategoryVO(category, controller));
                }
                continue;
            }
            Log.e("AllAppsCategoryView", " create new category begin");
            // For an uncached category, apps come from the top controller's apps whose package the
            // model lists for this id.
            List packages = this.categoryManager.getCategoryPackages(category.cateId);
            AllAppsCategoryController controller = new AllAppsCategoryController(this.context);
            List apps = new ArrayList();
            Observable.fromIterable(categoryView.apps)
                    .subscribe((Consumer<AppInfo>) appInfo -> collectMatchingApps(packages, apps, appInfo), (Consumer<Throwable>) t -> printCollectError(t));
            // Custom component order, where present, overrides the top controller's order.
            if (categoryComponents.hasKey(Integer.valueOf(category.cateId))) {
                AppCategoryUtils.sortByComponents(apps, categoryComponents.getValues(Integer.valueOf(category.cateId)));
            }
            // A category with no matching apps is neither shown nor cached.
            if (apps.size() > 0) {
                controller.setApps(apps);
                controller.categoryId = category.cateId;
                // The cache write is posted to the main thread, so it may land after this method
                // has already emitted the list.
                Observable.just(controller).observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Consumer<AllAppsCategoryController>) stored -> putCategoryView(category, controller, stored), (Consumer<Throwable>) t -> printStoreError(t));
                list.add(new AllAppsCategoryVO(category, controller));
            }
        }
        Log.e("AllAppsCategoryView", " loaded all category :" + allCategories.size());
        // The comparator is built from all categories, disabled ones included, so shown categories
        // follow the model's stored order.
        Collections.sort(list, new CategoryComparator(allCategories));

        emitter.onNext(list);
        emitter.onComplete();
    }

    /**
     * Applies a refreshed app list to a category: the controller gets the new apps, an empty list
     * deletes the category from the model, and the listener is told in both cases.
     */
    private void onCategoryAppsLoaded(AllAppsCategoryController allAppsCategoryController, List list, Category category, List list2) {
        if (allAppsCategoryController != null) {
            allAppsCategoryController.setApps(list);
        }
        if (list.isEmpty()) {
            this.categoryManager.deleteCategory(category).subscribe();
        }
        if (view != null) {
            view.onCategoryAppsChanged(category, list);
        }
    }

    public final void attachView(AllAppsCategoryListener allAppsCategoryListener) {
        super.attachView(allAppsCategoryListener);
    }

    @Override
    public final void detachView() {
        super.detachView();
    }

    /**
     * Matches by package name, so every component of a listed package is collected.
     */
    private static void collectMatchingApps(List list, List list2, AppInfo appInfo) {
        if (list.contains(appInfo.getPackageName())) {
            list2.add(appInfo);
        }
    }

    /**
     * Picks apps from the top category whose component is in the list, keeping the top category's
     * order. The model is updated only when this differs from the category's current apps. A
     * rename (isAddOrUpdate) is applied independently and needs a listener attached.
     */
    public final void updateCategoryApps(Category category, boolean isAddOrUpdate, List<ComponentKey> list) {
        List<AppInfo> list3 = getCategoryView(TOP_CATEGORY_ID.intValue()).apps;
        List list2 = new ArrayList();
        for (AppInfo appInfo : list3) {
            // Builds a key for each top-category app so it can be matched against the given
            // component keys.
            ComponentKey componentKey = new ComponentKey();
            componentKey.updateFromAppInfo(appInfo);
            if (AppCategoryUtils.containsKey(list, componentKey)) {
                list2.add(appInfo);
            }
        }
        AllAppsCategoryController categoryView = getCategoryView(category.cateId);
        // The model refresh runs first, and onCategoryAppsLoaded applies the new list on the main
        // thread after it.
        if (!AppCategoryUtils.isSameApps(categoryView.apps, list2)) {
            this.categoryManager.refreshCategoryPackages(category.cateId, list).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<List<ComponentKey>>) keys -> onCategoryAppsLoaded(categoryView, list2, category, keys), (Consumer<Throwable>) t -> logInfoError(t));
        }
        if (isAddOrUpdate) {
            this.categoryManager.addPackageToCategory(category.cateId, category.cateName);
            view.onCategoryChanged(category);
        }
    }

    /**
     * Second-pass grouping: the map gives one category id per package name, and null or 0 ids are
     * skipped; for example {a=3, b=0} puts only a's apps under 3.
     */
    private void groupAppsByCategory(List list, HashMap map) {
        HashMap<Integer, List<AppInfo>> hashMap = new HashMap<>();
        for (AppInfo appInfo : (List<AppInfo>) list) {
            Integer num = (Integer) map.get(appInfo.getPackageName());
            if (num != null && num.intValue() != 0) {
                List<AppInfo> list2 = hashMap.get(num);
                if (list2 == null) {
                    list2 = new ArrayList<>();
                    hashMap.put(num, list2);
                }
                list2.add(appInfo);
            }
        }
        // Passing false means the listener is notified whenever at least one group was built.
        updateCategoryViews(hashMap, false);
    }
}
