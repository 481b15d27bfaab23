/*
 * Shows a list of shortcut groups, one row per group, followed by a single pick-app button row.
 * setData filters a group list on a computation thread. It removes groups whose package is not
 * installed or is hidden, and strips hidden-package items from the remaining groups. It then sorts
 * the list with ShortcutParentComparator and, on the main thread, stores it and refreshes the
 * view. Each group row hosts its own grid ShortcutAdapter, filled on bind from
 * ShortcutUtil.excludeItems; the row shows an empty message when no items remain.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.globallaunches.commonlib.util.rx.AutoDisposeSubscriber;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutJsonModel;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutManager2;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutParentComparator;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShortcutGroupAdapter extends RecyclerView.Adapter {

  private Context context;
  private LayoutInflater inflater;

  /**
   * Null until the first setData result arrives; the count and view-type methods treat null the
   * same as empty.
   */
  private List<ShortcutJsonModel.ShortcutParent> parents;
  private ShortcutParentComparator comparator;
  /**
   * Shared with every child ShortcutAdapter and also used for the setData subscription.
   */
  private io.reactivex.disposables.CompositeDisposable disposables;

  /**
   * This field and itemListener are handed to each GroupViewHolder when it is created. Set them
   * before the list first lays out, because later changes do not reach holders already built.
   */
  public ShortcutAdapter.EditPolicy childClickListener;
  public ShortcutAdapter.ChangeListener itemListener;

  /**
   * Applied to the pick-app row on every bind.
   */
  public View.OnClickListener clickListener;
  public ShortcutsProvider hiddenAppsProvider;

  public ShortcutGroupAdapter(Context context, io.reactivex.disposables.CompositeDisposable disposables) {
    inflater = LayoutInflater.from(context);
    this.context = context;
    comparator = new ShortcutParentComparator(this.context);
    // Fetched once here. It may be null, in which case hidden-app filtering is skipped.
    hiddenAppsProvider = AssistHolderController.getInstance().getCallback();
    this.disposables = disposables;
  }

  private void filterParentShortcuts(
      ComponentName cmp, List<ShortcutJsonModel.ShortcutParent> hiddenApps, ShortcutJsonModel.ShortcutParent shortcutParent) {
    final List<ShortcutItem> items = new ArrayList<>();
    // Matching items are gathered first and removed after iteration ends, so array is not changed
    // while it is being walked.
    if (shortcutParent.array != null) {
      Observable.fromIterable(shortcutParent.array).subscribe(
          item -> addMatchingItems(items, cmp, item), ShortcutGroupAdapter::logHiddenAppError);
      shortcutParent.array.removeAll(items);
    }
    // A group whose array is empty after removal, including one that was empty from the start, is
    // marked for dropping. A group with a null array is kept.
    if (shortcutParent.array != null && shortcutParent.array.isEmpty()) {
      hiddenApps.add(shortcutParent);
    }
  }

  private static void logError(Throwable throwable) {
    throwable.printStackTrace();
  }

  /**
   * Calendar items are collected only when their built intent names the package of cmp.
   * Other items are collected only on an exact, non-empty package match.
   */
  private void addMatchingItems(List<ShortcutItem> items, ComponentName cmp,
      ShortcutItem shortcutItem) {
    if (ShortcutUtil.isCalendarItem(shortcutItem)) {
      Intent intent = ShortcutUtil.buildCalendarIntent(context, shortcutItem);
      if (intent != null && cmp.getPackageName().equals(intent.getPackage())) {
        items.add(shortcutItem);
      }
      return;
    }
    if (!TextUtils.isEmpty(shortcutItem.getPackageName()) && cmp.getPackageName()
        .equals(shortcutItem.getPackageName())) {
      items.add(shortcutItem);
    }
  }

  // Drops groups whose app is not installed or is hidden, then sorts the rest.
  private void filterAndSortApps(List<ShortcutJsonModel.ShortcutParent> parentData,
      ObservableEmitter<List<ShortcutJsonModel.ShortcutParent>> emitter) {
    List<ShortcutJsonModel.ShortcutParent> hiddenApps = new ArrayList<>();
    // Groups whose packageName is not installed are collected into hiddenApps.
    if (null != parentData && !(parentData.size() == 0)) {
      for (ShortcutJsonModel.ShortcutParent shortcutParent : parentData) {
        boolean isInstalled = AppUtil.isPackageInstalled(SystemUtil.getNormalBaseContext(),
            shortcutParent.packageName);
        if (!isInstalled) {
          hiddenApps.add(shortcutParent);
        }
      }
    }
    // For each hidden component, filterByHiddenApp drops the groups owned by that package and
    // strips that package's items from the other groups.
    if (hiddenAppsProvider != null) {
      Observable.fromIterable(hiddenAppsProvider.getHiddenApps()).subscribe(
          cmp -> filterByHiddenApp(parentData, hiddenApps, cmp), ShortcutGroupAdapter::logError);
    }
    // The caller's list is changed in place by this removal and the sort, and that same list is
    // emitted. Example with hidden package p: group A owned by p is dropped. Group B with one item
    // from p and one from q keeps only the q item. Group C with only a p item is emptied and
    // dropped.
    parentData.removeAll(hiddenApps);
    Collections.sort(parentData, comparator);
    emitter.onNext(parentData);
    emitter.onComplete();
  }

  private void filterByHiddenApp(List<ShortcutJsonModel.ShortcutParent> parentData,
      List<ShortcutJsonModel.ShortcutParent> hiddenApps, ComponentName cmp) {
    // filter adds matching groups to hiddenApps as a side effect, and only the groups it lets
    // through are stripped. parentData itself is not modified during this iteration; removal
    // happens afterwards in filterAndSortApps.
    Observable.fromIterable(parentData)
        .filter(shortcutParent -> matchParentPackage(cmp, hiddenApps, shortcutParent))
        .subscribe(
            shortcutParent -> filterParentShortcuts(cmp, hiddenApps, shortcutParent),
            ShortcutGroupAdapter::logParentError);
  }

  private static void logParentError(Throwable throwable) {
    throwable.printStackTrace();
  }

  // Collects a group owned by the hidden package and lets only the other groups through.
  private static boolean matchParentPackage(ComponentName cmp,
      List<ShortcutJsonModel.ShortcutParent> hiddenApps, ShortcutJsonModel.ShortcutParent shortcutParent) {
    if (!TextUtils.isEmpty(shortcutParent.packageName) && shortcutParent.packageName
        .equals(cmp.getPackageName())) {
      hiddenApps.add(shortcutParent);
      return false;
    }
    return true;
  }

  private static void logHiddenAppError(Throwable throwable) {
    throwable.printStackTrace();
  }


  public void setData(List<ShortcutJsonModel.ShortcutParent> parentData) {
    "setData == >".concat(String.valueOf(parentData));
    long start = System.currentTimeMillis();
    new StringBuilder().append("sort end == > ").append(System.currentTimeMillis() - start);
    // Filtering and sorting run on the computation scheduler, and the result arrives on the main
    // thread. There, parents is replaced and the whole list is redrawn. The subscription is added
    // to disposables.
    Observable.create((ObservableOnSubscribe<List<ShortcutJsonModel.ShortcutParent>>) emitter -> filterAndSortApps(parentData, emitter))
        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new AutoDisposeSubscriber(disposables) {
              @Override
              public void onNext(Object o) {
                // The emitted value is the same list object that was passed to setData, now
                // filtered and sorted.
                List<ShortcutJsonModel.ShortcutParent> shortcutParents = (List<ShortcutJsonModel.ShortcutParent>) o;
                super.onNext(shortcutParents);
                parents = shortcutParents;
                notifyDataSetChanged();
              }
            });
  }

  @Override
  public int getItemCount() {
      // One extra row is added for the pick-app button; with no groups the list holds only the
      // button. Example: 3 groups give 4 rows.
      return (parents == null || parents.size() == 0) ? 1 : parents.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // Type 1 is the button, placed at position parents.size() or shown alone when there are no
    // groups. Type 2 is a group row. With 3 groups, positions 0 to 2 are groups and position 3 is
    // the button.
    if (parents == null || parents.size() == 0 || parents.size() == position){
        return 1;
    }else {
        return 2;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    BaseViewHolder baseViewHolder = (BaseViewHolder) holder;

    if (baseViewHolder instanceof GroupViewHolder) {
      // Only group holders reach this line, and they are created only for positions below
      // parents.size().
      ShortcutJsonModel.ShortcutParent parent = parents.get(position);
      if (parent != null) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) baseViewHolder;
        String title = ShortcutUtil.getParentTitle(baseViewHolder.itemView.getContext(), parent);
        if (groupViewHolder.headerTitle != null) {
          groupViewHolder.headerTitle.setText(title);
        }
        Drawable drawable = ShortcutUtil
            .getParentIcon(baseViewHolder.itemView.getContext(), parent);
        if (groupViewHolder.headerIcon != null) {
          groupViewHolder.headerIcon.setImageDrawable(drawable);
        }
        List<ShortcutItem> list = ShortcutManager2.InstanceHolder.getInstance().getItems(context);
        // The child items come from ShortcutUtil.excludeItems, applied to the group's items and
        // the current ShortcutManager2 items.
        List<ShortcutItem> items = ShortcutUtil
            .excludeItems(parent.array, list);
        "updateChildren: ".concat(String.valueOf(items));
        // A non-empty list fills the grid and hides the empty text, and an empty list calls
        // showEmpty. A null list leaves the holder showing whatever it showed before.
        if (items != null && !items.isEmpty()) {
          if (groupViewHolder.childrenView != null && items != null
              && groupViewHolder.childAdapter != null) {
            groupViewHolder.childAdapter.setItems(items);
            groupViewHolder.childrenView.setVisibility(View.VISIBLE);
          }
          if (groupViewHolder.emptyText != null) {
            groupViewHolder.emptyText.setVisibility(View.GONE);
          }
        } else if (items != null) {
          groupViewHolder.showEmpty();
        }
      }
    } else {
      baseViewHolder.itemView.setOnClickListener(clickListener);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // viewType comes from getItemViewType: 1 inflates the pick-app button, and any other value
    // inflates a group row.
    if (viewType == 1) {
      View view = inflater.inflate(R.layout.ms_pick_app_btn, parent, false);
      return new PickAppViewHolder(view);
    } else {
      View view = inflater.inflate(R.layout.ms_shortcut_edit_allapps_item_view, parent, false);
      // The listeners and disposables are read at this moment, when the holder is created.
      return new GroupViewHolder(view, itemListener, childClickListener, disposables);
    }

  }

  public static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
      super(itemView);
    }
  }

  public static final class PickAppViewHolder extends BaseViewHolder {

    public PickAppViewHolder(View itemView) {
      super(itemView);
    }
  }

  public static final class GroupViewHolder extends BaseViewHolder {

    ImageView headerIcon;
    TextView headerTitle;
    RecyclerView childrenView;
    TextView emptyText;
    ShortcutAdapter childAdapter;

    public GroupViewHolder(View itemView, ShortcutAdapter.ChangeListener itemListener,
        ShortcutAdapter.EditPolicy childClickListener,
        io.reactivex.disposables.CompositeDisposable disposables) {
      super(itemView);
      headerIcon = (ImageView) itemView.findViewById(R.id.header_icon);
      headerTitle = (TextView) itemView.findViewById(R.id.header_title);

      childrenView = (RecyclerView) itemView.findViewById(R.id.children);
      emptyText = (TextView) itemView.findViewById(R.id.empty_text);
      // The column count comes from a resource integer, so it can differ by configuration.
      int spanCount = itemView.getContext().getResources()
          .getInteger(R.integer.ms_integer_shortcut_grid_number);

      GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), spanCount);
      childrenView.setLayoutManager(gridLayoutManager);
      childAdapter = new ShortcutAdapter(itemView.getContext(), ShortcutAdapter.Mode.ADD_GRILD,
          disposables);
      childAdapter.editPolicy = childClickListener;
      // lightMode takes the launcher dark-mode flag exactly as it is returned.
      childAdapter.lightMode = SystemUtil.isLauncherInDarkMode();
      // Wraps itemListener so every event still reaches it. After an add, if the grid has no
      // shortcuts left, the row switches to the empty message.
      childAdapter.listener = new ForwardingItemListener(itemListener) {

        @Override
        public void onItemAdded(int newPosition, ShortcutItem addedItem) {
          super.onItemAdded(newPosition, addedItem);
          if (childAdapter.getShortcutCount() == 0) {
            showEmpty();
          }
        }
      };
      childrenView.setAdapter(childAdapter);
    }

    /**
     * Hides the grid and shows the empty text. The null checks cover layouts that lack either
     * view.
     */
    public void showEmpty() {
      if (childrenView != null) {
        childrenView.setVisibility(View.GONE);
      }
      if (emptyText != null) {
        emptyText.setVisibility(View.VISIBLE);
      }
    }


    /**
     * Passes each of its three callbacks on to delegate unchanged. Subclasses add behaviour around
     * these calls, as the holder does for onItemAdded.
     */
    class ForwardingItemListener extends ShortcutAdapter.ChangeListener {

      private ShortcutAdapter.ChangeListener delegate;

      public ForwardingItemListener(ShortcutAdapter.ChangeListener delegate) {
        this.delegate = delegate;
      }

      @Override
      public void onItemAdded(int newPosition, ShortcutItem addedItem) {
        delegate.onItemAdded(newPosition, addedItem);
      }

      @Override
      public void onOrderChanged(List<ShortcutItem> newList) {
        delegate.onOrderChanged(newList);
      }

      @Override
      public void onItemDeleted(int deletedPosition, ShortcutItem deletedItem) {
        delegate.onItemDeleted(deletedPosition, deletedItem);
      }
    }
  }

}
