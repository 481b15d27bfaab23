/*
 * Keeps one process-wide, synchronized list of the user's chosen ShortcutItems. The list is loaded
 * lazily through ShortcutUtil and written back as JSON through ShortcutPrefs after each add,
 * remove or bulk removal. Mutators call loadItemsIfEmpty first, so an untouched list is filled
 * before it is changed, and afterwards they notify a weakly held DataChangeListener with a numeric
 * code. getItems prunes shortcut entries that are stale or whose package is uninstalled. The
 * static mergeParents and buildParents turn provider shortcuts into per-package groups and combine
 * them with a configured group list.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.ui;

import android.content.Context;
import android.text.TextUtils;

import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsMode;
import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.globallaunches.commonlib.util.JsonUtils;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ShortcutPrefs;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.DataChangeListener;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The private constructor means the only instance is the one InstanceHolder creates.
 */
public final class ShortcutManager2 {
    private ShortcutsProvider shortcutService;
    /**
     * This list is shared with ShortcutSettingActivity, which clears and refills it directly on
     * reorder. Compound steps here lock on the list itself.
     */
    List<ShortcutItem> items;
    /**
     * Every notify checks both this reference and its referent for null, because the listener may
     * already have been collected.
     */
    WeakReference<DataChangeListener> listener;

    private ShortcutManager2() {
        items = Collections.synchronizedList(new ArrayList<ShortcutItem>());
        // The provider is read once, at construction. Later code treats a null provider as having
        // no shortcuts to check.
        shortcutService = AssistHolderController.getInstance().getCallback();
    }

    /**
     * If one list is null, the other is returned, and if both are null the result is null.
     * Otherwise each non-null appMode parent takes the children of every newList parent with the
     * same package, and that parent is removed from newList. Both inputs are mutated. Example:
     * appMode [A{x}] and newList [A{y}, B{z}] give [A{x,y}, B{z}].
     */
    public static List<ShortcutJsonModel.ShortcutParent> mergeParents(List<ShortcutJsonModel.ShortcutParent> appMode, List<ShortcutJsonModel.ShortcutParent> newList) {
        if (appMode == null && newList != null) {
            return newList;
        }

        if (appMode != null && newList == null) {
            return appMode;
        }

        if (appMode == null) {
            return null;
        }

        List<ShortcutJsonModel.ShortcutParent> newParent = new ArrayList<>();
        for (ShortcutJsonModel.ShortcutParent itemMode : appMode) {
            if (itemMode == null) continue;
            for (Iterator<ShortcutJsonModel.ShortcutParent> newMode = newList.iterator(); newMode.hasNext();) {
                ShortcutJsonModel.ShortcutParent p1 = newMode.next();
                if (p1 == null) {
                    continue;
                }
                // TextUtils.equals treats two nulls as equal, so parents with null package names
                // merge with each other too.
                if (TextUtils.equals(itemMode.packageName, p1.packageName)) {
                    itemMode.array.addAll(p1.array);
                    newMode.remove();
                }
            }
        }

        // By this point newList holds only packages that had no match in appMode, so no package
        // appears twice.
        newParent.addAll(appMode);
        newParent.addAll(newList);
        return newParent;
    }

    /**
     * Builds one parent per package key in the provider's map, with each shortcut as a type-3
     * child carrying its label, id, package and user. The result is empty when there is no
     * provider or the map is null. Group order follows HashMap iteration and is unspecified.
     */
    public List<ShortcutJsonModel.ShortcutParent> buildParents() {
        List<ShortcutJsonModel.ShortcutParent> parents = new ArrayList<>();
        HashMap<String, ShortcutsMode> shortcuts = null;
        if (shortcutService != null) {
            shortcuts = shortcutService.getAllShortcutsMode();
        }
        if (shortcuts == null) return parents;
        for (Map.Entry<String, ShortcutsMode> e : shortcuts.entrySet()) {
            ShortcutJsonModel.ShortcutParent parent = new ShortcutJsonModel.ShortcutParent();
            parent.packageName = e.getKey();
            parent.array = new ArrayList<>();
            for (ShortcutsMode.AppShortcutInfo info : e.getValue().shortcuts) {
                ShortcutItem item = new ShortcutItem();
                item.setLabel(info.label);
                item.setShortcutId(info.id);
                item.setPackageName(parent.packageName);
                item.setUserHandle(info.user);
                item.setType(3);
                parent.array.add(item);
            }
            parents.add(parent);
        }
        return parents;
    }

    /**
     * Works under the list lock. Shortcut-type entries are dropped when the provider no longer
     * reports them or their package is not installed. Null and non-shortcut entries are kept. The
     * pruning is not persisted here, and the live shared list is returned.
     */
    public List<ShortcutItem> getItems(final Context context) {
        synchronized (items) {
            loadItemsIfEmpty(context);
            if (items == null)
                return items;
            ShortcutsProvider service = shortcutService;
            // The explicit iterator is used so entries can be removed during the walk without a
            // ConcurrentModificationException.
            for (Iterator<ShortcutItem> iterator = items.iterator(); iterator.hasNext(); ) {
                ShortcutItem item = iterator.next();
                if (item != null && item.isShortcut()) {
                    if (service != null) {
                        if (!service.hasShorcutItem(item.getPackageName(), item.getShortcutId(), item.getUserHandle())) {
                            iterator.remove();
                            // The continue skips the install check for an entry that is already
                            // removed, since a second iterator.remove() would throw
                            // IllegalStateException.
                            continue;
                        }
                    }
                    // The install check uses the controller's context, not the context argument.
                    if (!AppUtil.isPackageInstalled(AssistHolderController.getInstance().context, item.getPackageName()))
                        iterator.remove();
                }
            }
            return items;
        }
    }

    /**
     * Matching uses equals through indexOf. The list is persisted and code 2 is sent only when the
     * item was present; an absent item changes nothing.
     */
    public void removeItem(final Context context, final ShortcutItem item) {
        loadItemsIfEmpty(context);
        int pos = items.indexOf(item);
        if (pos >= 0) {
            items.remove(item);
            ShortcutPrefs.setUserData(JsonUtils.toJson(items));

            if (listener != null && listener.get() != null) {
                listener.get().onDataChanged(2);
            }
        }
    }

    /**
     * Removes every stored item whose package equals the package of any given item, so removal is
     * by package, not identity. Example: stored [a/x, b/y, a/z] with argument [a/q] leaves [b/y].
     * With no scheduler, fromIterable runs synchronously here, so l is complete before removeAll.
     * No listener is notified.
     */
    public void removeItems(final Context context, final List items) {
        synchronized (ShortcutManager2.this.items) {
            loadItemsIfEmpty(context);
            List l = new ArrayList<>();
            Observable.fromIterable(ShortcutManager2.this.items).subscribe((Consumer<ShortcutItem>) item -> collectMatchingItems(items, l, item),
                    (Consumer<Throwable>) throwable -> onRemoveError(throwable));
            // Matches are collected first and removed afterwards, because removing while the
            // Observable iterates the list would break the iteration.
            ShortcutManager2.this.items.removeAll(l);
            ShortcutPrefs.setUserData(JsonUtils.toJson(ShortcutManager2.this.items));
        }
    }

    private static void collectMatchingItems(List items, List result, ShortcutItem item) {
        Observable.fromIterable(items).subscribe((Consumer<ShortcutItem>) pe -> addIfSamePackage(item, result, pe),
                (Consumer<Throwable>) throwable -> onItemError(throwable));
    }

    private static void addIfSamePackage(ShortcutItem item, List result, ShortcutItem pe) {
        // An empty or null package on either side never matches.
        if (!TextUtils.isEmpty(item.getPackageName()) && !TextUtils.isEmpty(pe.getPackageName()) && item.getPackageName().equals(pe.getPackageName())) {
            result.add(item);
        }
    }

    /**
     * Saves the JSON on the io scheduler. On success it then clears and reloads the list on the
     * main thread and sends code 4. If the save fails, the error is only printed and no reload
     * happens.
     */
    public void persistAndReload(final Context context, final String getter) {
        Observable.fromCallable((Callable<String>) () -> {
            ShortcutUtil.saveShortcutJson(context, getter);
            return "";
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<String>) s -> {
            reloadItems(context, s);
        }, (Consumer<Throwable>) throwable -> onSaveError(throwable));
    }

    /**
     * Because of the contains check the list holds no duplicates by equals. It is persisted and
     * code 1 is sent only when something was inserted.
     */
    public void addItem(final Context context, final ShortcutItem item) {
        loadItemsIfEmpty(context);
        if (!items.contains(item)) {
            items.add(item);
            ShortcutPrefs.setUserData(JsonUtils.toJson(items));

            if (listener != null && listener.get() != null) {
                listener.get().onDataChanged(1);
            }
        }
    }

    /**
     * Loads only when the list is empty, so a list the user has emptied is refilled from
     * ShortcutUtil on the next call. The lock is reentrant, so calls from inside getItems's
     * synchronized block are fine.
     */
    private void loadItemsIfEmpty(final Context context) {
        synchronized (items) {
            if (items.isEmpty()) {
                items.addAll(ShortcutUtil.getShortcuts(context));
            }
        }
    }

    /**
     * The list is cleared first so that loadItemsIfEmpty really reloads. The data argument is not
     * read.
     */
    private void reloadItems(final Context context, final String data) {
        items.clear();
        loadItemsIfEmpty(context);
        if (listener != null && listener.get() != null) {
            listener.get().onDataChanged(4);
        }
    }

    /**
     * This and the two handlers below only print the stack trace, serving as RxJava error
     * consumers.
     */
    private static void onRemoveError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private static void onItemError(Throwable throwable) {
        throwable.printStackTrace();
    }

    private static void onSaveError(Throwable throwable) {
        throwable.printStackTrace();
    }


    /**
     * The holder idiom: the JVM creates INSTANCE on first access to this class, once and
     * thread-safely under class-initialization rules.
     */
    public static final class InstanceHolder {
        private static final ShortcutManager2 INSTANCE = new ShortcutManager2();

        public static ShortcutManager2 getInstance() {
            return INSTANCE;
        }
    }
}
