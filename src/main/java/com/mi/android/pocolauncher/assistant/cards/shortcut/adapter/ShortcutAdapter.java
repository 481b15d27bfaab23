/*
 * Binds shortcut entries into a RecyclerView grid in one of three modes. In DISPLAY and DEL_EDIT,
 * setItems first prunes the list on a computation thread: items whose package is not installed or
 * belongs to a launcher-hidden app are dropped and also removed from ShortcutManager2. It then
 * replaces the contents on the main thread, while ADD_GRILD takes the list as given.
 * onBindViewHolder draws type 1 as a plain shortcut, 3 as a widget chosen by tag, 4 as an empty
 * slot and 5 as the settings entry. Edit-mode taps take items out and report them to
 * ChangeListener when EditPolicy allows; drags arrive through onSizeChanged.
 */
package com.mi.android.pocolauncher.assistant.cards.shortcut.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mi.android.globallaunches.commonlib.SystemUtil;
import com.mi.android.globallaunches.commonlib.interfaces.ShortcutsProvider;
import com.mi.android.globallaunches.commonlib.util.rx.AutoDisposeSubscriber;
import com.mi.android.pocolauncher.assistant.R;
import com.mi.android.pocolauncher.assistant.cards.shortcut.bean.ShortcutItem;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutIconParent;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutManager2;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutSettingActivity;
import com.mi.android.pocolauncher.assistant.cards.shortcut.ui.ShortcutViewHolder;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutTouchCallback;
import com.mi.android.pocolauncher.assistant.cards.shortcut.util.ShortcutUtil;
import com.mi.android.pocolauncher.assistant.cards.shortcut.view.ClearCacheButton;
import com.mi.android.pocolauncher.assistant.interfaces.SizeChangeListener;
import com.mi.android.pocolauncher.assistant.util.AppUtil;
import com.mi.android.pocolauncher.assistant.util.AssistHolderController;
import com.mi.android.pocolauncher.assistant.widget.CircleProgressBar;
import com.mi.android.pocolauncher.assistant.widget.GadgetClearView;
import com.mi.android.pocolauncher.assistant.widget.CleanClickListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShortcutAdapter extends RecyclerView.Adapter implements SizeChangeListener {
  private final Context context;
  /**
   * The list that is rendered; in DISPLAY mode it may end with an edit entry added by
   * appendEditItem.
   */
  private List<ShortcutItem> items = new ArrayList<>();
  private CompositeDisposable disposables;
  private Mode mode = Mode.DISPLAY;
  /**
   * Twice the grid-number resource; for example, a value of 4 gives 8, which DEL_EDIT shows as
   * fixed slots and isFull compares against.
   */
  private int maxItemCount;
  public ChangeListener listener;
  public EditPolicy editPolicy;
  private LayoutInflater inflater;

  /**
   * When true, getTextColor returns the light color whatever useDarkText says.
   */
  public boolean lightMode;
  public boolean useDarkText = true;

  public ShortcutAdapter(Context context, CompositeDisposable disposables) {
    this(context, Mode.DISPLAY, disposables);
  }

  public ShortcutAdapter(Context context, Mode mode, CompositeDisposable disposables) {
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    this.mode = mode;
    useDarkText = true;
    this.disposables = disposables;
    maxItemCount = context.getResources().getInteger(R.integer.ms_integer_shortcut_grid_number) * 2;
  }

  /**
   * Also attaches an ItemTouchHelper whose callback reports drags to onSizeChanged on this
   * adapter.
   */
  public ShortcutAdapter(Context context, Mode mode, CompositeDisposable disposables,
      RecyclerView mRecyclerView) {
    this(context, mode, disposables);

    ShortcutTouchCallback mItemTouchCallback = new ShortcutTouchCallback();
    mItemTouchCallback.moveListener = this;
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mItemTouchCallback);
    mRecyclerView.setItemAnimator(null);
    itemTouchHelper.attachToRecyclerView(mRecyclerView);
  }

  /**
   * For an invoking calendar item, replaces its package with the package targeted by the calendar
   * intent ShortcutUtil builds, so the hidden-app match compares that package. Other items pass
   * through unchanged.
   */
  private static ShortcutItem prepareItem(Context context, ShortcutItem item) {
    if (item.isInvoking() && ShortcutUtil.isCalendarItem(item)) {
      final Intent intent = ShortcutUtil.buildCalendarIntent(context, item);
      if (intent != null) {
        item.setPackageName(intent.getPackage());
      }
    }
    return item;
  }

  private static void addIfMatchesComponent(ComponentName component, List<ShortcutItem> list,
      ShortcutItem item) {
    if (component.getPackageName().equals(item.getPackageName())) list.add(item);
  }

  private static boolean hasPackageName(ShortcutItem item) {
    return item.getPackageName() != null;
  }

  /**
   * Adds the item when it names a package that is not installed; items with a null or empty
   * package are never added.
   */
  private static void addIfInstalled(Context context, List<ShortcutItem> list, ShortcutItem item) {
    if (!TextUtils.isEmpty(item.getPackageName()) && !AppUtil.isPackageInstalled(context,
        item.getPackageName())) {
      list.add(item);
    }
  }

  private static void logItemsError(Throwable throwable) {
    throwable.printStackTrace();
  }

  private static void logFilterError(Throwable throwable) {
    throwable.printStackTrace();
  }

  private static void logHiddenAppsError(Throwable throwable) {
    throwable.printStackTrace();
  }

  /**
   * For one hidden component, collects every item whose package, after prepareItem, equals the
   * component's package, skipping items without a package. fromIterable with a plain subscribe
   * runs synchronously on the calling thread.
   */
  private static void collectHiddenItems(List<ShortcutItem> items, Context context,
      List<ShortcutItem> list, ComponentName component) {
    Observable.fromIterable(items)
        .map(item -> prepareItem(context, item))
        .filter(ShortcutAdapter::hasPackageName)
        .subscribe(item -> addIfMatchesComponent(component, list, item), ShortcutAdapter::logFilterError);
  }

  /**
   * Launcher shortcuts start through the provider callback with package, shortcut id and user
   * handle, and do nothing when no callback is registered. Every other item is launched by
   * ShortcutUtil, and the click is tracked in both cases.
   */
  @SensorsDataInstrumented
  private static void onItemClick(ShortcutItem data, ItemViewHolder holder, View v) {

    if (data.isShortcut()) {
      final ShortcutsProvider cb = AssistHolderController.getInstance().getCallback();
      if (cb != null) {
        cb.startShortcut(holder.itemView.getContext(), data.getPackageName(),
            data.getShortcutId(), data.getUserHandle());
      }
    } else {
      ShortcutUtil.launchShortcut(holder.itemView.getContext(), data);
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  /**
   * Only called outside DISPLAY mode: taps on iconParent now add or remove the item depending on
   * mode, and the action badge is shown.
   */
  private void setupEditMode(ItemViewHolder holder) {

    if (mode == Mode.ADD_GRILD) {
      holder.actionIcon.setImageResource(R.drawable.ms_add_icon);
      holder.iconParent.setOnClickListener(view -> onAddItemClick(holder, view));

    } else if (mode == Mode.DEL_EDIT) {
      holder.actionIcon.setImageResource(R.drawable.ms_remove_icon);
      holder.iconParent.setOnClickListener(view -> onDeleteClick(holder, view));
    }
    holder.actionIcon.setVisibility(View.VISIBLE);

    holder.iconParent.setItemClickable(false);
  }

  @SensorsDataInstrumented
  private void onDeleteClick(ItemViewHolder holder, View view) {
    // A null policy allows deletion, while a plain EditPolicy refuses it because its defaults
    // return false.
    if (editPolicy != null && !editPolicy.canRemoveItem()) {
      Toast.makeText(context, R.string.ms_can_not_del_item_tip, Toast.LENGTH_SHORT).show();
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
      return;
    }
    // getAdapterPosition can be -1 while layout is changing, so the range check prevents a remove
    // at a bad index. The listener receives the index the item had.
    int pos = holder.getAdapterPosition();
    if (isValidPosition(pos)) {
      ShortcutItem item = items.remove(pos);
      notifyItemRemoved(pos);
      if (listener != null) {
        listener.onItemDeleted(pos, item);
      }
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }

  private boolean isValidPosition(int pos) {
    return pos >= 0 && pos < items.size();
  }

  @SensorsDataInstrumented
  private void onAddItemClick(ItemViewHolder holder, View view) {

    if (editPolicy != null && !editPolicy.canAddItem()) {
      Toast.makeText(context, R.string.ms_can_not_add_more_item_tip, Toast.LENGTH_SHORT).show();
      SensorsDataAutoTrackHelper.trackViewOnClick(view);
      return;
    }
    // Same flow as deletion, except the item is handed to onItemAdded after leaving this adapter's
    // list.
    int pos = holder.getAdapterPosition();
    if (isValidPosition(pos)) {
      ShortcutItem item = items.remove(pos);
      notifyItemRemoved(pos);
      if (listener != null) {
        listener.onItemAdded(pos, item);
      }
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }

  @SensorsDataInstrumented
  private void onSettingsClick(View view) {
    ShortcutSettingActivity.start(context);
    SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }

  /** @param list list of visible shortcuts */
  private void emitItems(Context context, List<ShortcutItem> list, ObservableEmitter<List<ShortcutItem>> subscriber) {

    // Runs on the subscribing thread and changes the caller's list in place. Collected items are
    // taken out of the list and out of ShortcutManager2, then the list is emitted once and the
    // stream completes.
    final List<ShortcutItem> toRemove = new ArrayList<>();

    // Select items whose apps are not installed
    Observable.fromIterable(list).subscribe(item -> addIfInstalled(context, toRemove, item), ShortcutAdapter::logItemsError);

    // Collect Hidden Launcher Shortcuts
    final ShortcutsProvider cb = AssistHolderController.getInstance().getCallback();
    if (cb != null) {
      // Makes one full pass over the items per hidden component, so prepareItem can run on the
      // same item several times.
      Observable.fromIterable(cb.getHiddenApps()).subscribe(component -> collectHiddenItems(list, context, toRemove, component),
          ShortcutAdapter::logHiddenAppsError);
    }

    list.removeAll(toRemove);

    ShortcutManager2.InstanceHolder.getInstance().removeItems(context, toRemove);
    subscriber.onNext(list);
    subscriber.onComplete();
  }

  private Observable<List<ShortcutItem>> loadItemsObservable(Context context, List<ShortcutItem> list) {
    return Observable.create(subscriber -> ShortcutAdapter.this.emitItems(context, list, subscriber));
  }

  /**
   * A null list empties the adapter; the edit entry is then skipped because the list is empty.
   */
  private void applyItems(List<ShortcutItem> list) {
    items.clear();
    if (list != null) {
      items.addAll(list);
    }
    appendEditItem(items);
    notifyDataSetChanged();
  }

  /**
   * Previous items stay on screen until the background pruning finishes and its result is applied
   * on the main thread.
   */
  public final void setItems(List<ShortcutItem> list) {
    if (mode == Mode.DISPLAY || mode == Mode.DEL_EDIT) {
      loadItemsObservable(context, list)
          .subscribeOn(Schedulers.computation())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new AutoDisposeSubscriber(disposables) {
            @Override
            public final void onNext(Object o) {
              List<ShortcutItem> shortcutItems = (List<ShortcutItem>) o;
              applyItems(shortcutItems);
            }
          });
    } else {
      applyItems(list);
    }
  }

  /**
   * Counts the rendered list, which in DISPLAY mode can include the edit entry.
   */
  public final boolean isFull() {
    return items != null && items.size() == maxItemCount;
  }

  public final int getShortcutCount() {
    if (items == null) return 0;
    return items.size();
  }

  /**
   * DEL_EDIT always reports maxItemCount so the grid keeps a fixed size; positions past the real
   * items render as empty slots.
   */
  @Override public final int getItemCount() {
    if (items == null) return 0;
    if (mode == Mode.DEL_EDIT) {
      return maxItemCount;
    }
    return items.size();
  }

  /**
   * Positions past the list are empty slots (4), and a null entry is treated as a plain shortcut
   * (1). Everything else gets its type from ShortcutUtil.
   */
  @Override public final int getItemViewType(int position) {
    if (position >= items.size()) {
      return 4;
    }
    ShortcutItem item = items.get(position);
    if (item != null) {
      return ShortcutUtil.getItemType(item);
    }
    return 1;
  }

  /**
   * Adds the edit entry only in DISPLAY mode, for a non-empty list whose size is neither half nor
   * all of maxItemCount. With maxItemCount 8, sizes 1 to 3 and 5 to 7 get it, while sizes 0, 4 and
   * 8 do not.
   */
  private void appendEditItem(List<ShortcutItem> list) {
    if (mode == Mode.DISPLAY && list.size() > 0 && list.size() != maxItemCount / 2 && items.size()
        != maxItemCount) {
      ShortcutItem data = new ShortcutItem();
      data.setLabelResName("shortcut_item_edit");
      list.add(data);
    }
  }

  @Override public final void onBindViewHolder(final RecyclerView.ViewHolder _holder, int position) {
    ShortcutAdapter.ItemViewHolder holder = (ItemViewHolder) _holder;

    new StringBuilder().append("onBindViewHolder() called with:")
        .append(holder.getItemViewType())
        .append(" holder = [")
        .append(holder.itemView)
        .append("], position = [")
        .append(position)
        .append("]");
    int viewType = holder.getItemViewType();
    // Plain shortcut: label and icon come from ShortcutUtil, and a null icon leaves the holder's
    // previous drawable in place.
    if (viewType == 1) {
      final ShortcutItem data = items.get(position);
      if (data != null) {
        final String shortcutLabel = ShortcutUtil.getShortcutLabel(context, data);
        final Drawable shortcutIcon = ShortcutUtil.getShortcutIcon(context, data);
        holder.title.setText(shortcutLabel);
        holder.title.setVisibility(View.VISIBLE);
        if (shortcutIcon != null) {
          holder.icon.setVisibility(View.VISIBLE);
          holder.icon.setImageDrawable(shortcutIcon);
        }
        holder.iconContainer.setVisibility(View.GONE);
        if (mode == Mode.DISPLAY) {
          holder.icon.setOnClickListener(v -> onItemClick(data, holder, v));
          holder.actionIcon.setVisibility(View.GONE);
        } else {
          setupEditMode(holder);
        }
      }
    } else if (viewType == 4) {
      // Empty slot: the placeholder picture follows useDarkText, and the slot shows no title or
      // badge and takes no taps.
      holder.icon.setImageResource(useDarkText ? R.drawable.ms_shortcut_edit_item_empty_view
          : R.drawable.ms_shortcut_edit_item_empty_view_light);
      holder.title.setVisibility(View.GONE);
      holder.actionIcon.setVisibility(View.GONE);
      holder.itemView.setClickable(false);
      holder.iconContainer.setVisibility(View.GONE);
    } else if (viewType == 3) {
      final ShortcutItem item = items.get(position);
      if (item != null) {
        final FrameLayout iconContainer = holder.itemView.findViewById(R.id.icon_container);
        final Context widgetContext = iconContainer.getContext();
        ShortcutViewHolder widgetViewHolder = null;
        // The tag picks the widget: clean_up_power builds a memory-clean gauge and clear_cache
        // builds a ClearCacheButton.
        if (!TextUtils.isEmpty(item.getTag())) {
          if (item.getTag().equals("clean_up_power")) {
            widgetViewHolder = new ShortcutViewHolder();
            GadgetClearView clearView = new GadgetClearView(widgetContext);
            clearView.emptyText =
                clearView.context.getResources().getString(R.string.ms_memory_clear_nothing_result);
            clearView.cleanedFormat =
                clearView.context.getResources().getString(R.string.ms_memory_clear_result);
            View contentView = clearView.rootView;
            clearView.iconView = contentView.findViewById(R.id.background);
            clearView.iconView.setBackground(
                GadgetClearView.loadDrawable(clearView.context, R.drawable.ms_gadget_clear_bg));
            clearView.progressBar = contentView.findViewById(R.id.bar);
            clearView.progressBar.setOnTouchListener(clearView);
            Resources resources = clearView.context.getResources();
            clearView.iconView.setImageDrawable(
                resources.getDrawable(R.drawable.ms_gadget_power_clear_fore_normal));
            clearView.labelView = contentView.findViewById(R.id.id_percent);
            clearView.progressBar.setOnClickListener(new CleanClickListener(clearView));
            // bytes to megabytes
            clearView.totalMemory = (int) (clearView.getTotalPhysicalMemory() / 1048576L);
            clearView.progressBar.setMax(clearView.totalMemory);
            int freeMemory = clearView.getFreeMemory();
            clearView.memoryToClean = clearView.totalMemory - freeMemory;
            clearView.progressBar.setProgress(clearView.memoryToClean);
            clearView.updatePercentLabel();
            widgetViewHolder.container = clearView;
            widgetViewHolder.titleView = clearView.getLabel();
          } else if (item.getTag().equals("clear_cache")) {
            ClearCacheButton button = new ClearCacheButton(widgetContext);
            button.init();
            widgetViewHolder = new ShortcutViewHolder(button, button.getLabel());
          }
        }
        // An empty or unknown tag removes the item from ShortcutManager2 and then throws, ending
        // this bind.
        if (widgetViewHolder == null) {
          ShortcutManager2.InstanceHolder.getInstance().removeItem(widgetContext, item);
          throw new RuntimeException("cannot find widget view");
        }
        if (widgetViewHolder.container != null) {
          // A recycled holder can still contain an earlier widget view, so the container is
          // emptied before the new one is added.
          if (iconContainer.getChildCount() > 0) {
            iconContainer.removeAllViews();
          }
          // A widget with its own title view gets the text color there; otherwise the row title
          // shows the widget's label, if it has one.
          if (widgetViewHolder.titleView != null) {
            widgetViewHolder.titleView.setTextColor(getTextColor());
          } else {
            if (!TextUtils.isEmpty(widgetViewHolder.label)) {
              holder.title.setTextColor(getTextColor());
              holder.title.setText(widgetViewHolder.label);
              holder.title.setVisibility(View.VISIBLE);
            }
          }
          holder.iconContainer.addView(widgetViewHolder.container);
          holder.iconContainer.setVisibility(View.VISIBLE);
          holder.icon.setVisibility(View.GONE);
        } else {
          holder.iconContainer.setVisibility(View.GONE);
          holder.icon.setVisibility(View.VISIBLE);
          holder.icon.setImageDrawable(widgetViewHolder.icon);
          holder.title.setText(widgetViewHolder.label);
          holder.title.setVisibility(View.VISIBLE);
        }

        // Both branches return, so each sets the text color here because the shared tail below is
        // skipped.
        if (mode == Mode.DISPLAY) {
          holder.actionIcon.setVisibility(View.GONE);
          ColorStateList textColor = getTextColor();
          holder.title.setTextColor(textColor);
          return;
        } else {
          setupEditMode(holder);
          ColorStateList textColor = getTextColor();
          holder.title.setTextColor(textColor);
          return;
        }
      }
    } else if (viewType == 5) {
      holder.actionIcon.setVisibility(View.GONE);
      Drawable shortcutIcon =
          holder.itemView.getResources().getDrawable(R.drawable.ms_launch_add, null);
      Drawable icon2 = ShortcutUtil.applyMiuiIconStyle(shortcutIcon);
      holder.icon.setImageDrawable(icon2);
      holder.icon.setOnClickListener(v -> onSettingsClick(v));
      holder.title.setVisibility(View.VISIBLE);
      holder.title.setText(R.string.ms_other);
    }
    // Reached for types 1, 4 and 5, and for a widget position whose item is null.
    ColorStateList textColor = getTextColor();
    holder.title.setTextColor(textColor);
  }

  @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // One layout serves every view type; onBindViewHolder shows or hides its parts per type.
    final View root = inflater.inflate(R.layout.ms_card_shortcut_item_view, parent, false);
    final ShortcutAdapter.ItemViewHolder holder = new ShortcutAdapter.ItemViewHolder(root);

    if (!SystemUtil.isMiuiSystem()) {

      final int iconPadding =
          holder.itemView.getResources().getDimensionPixelSize(R.dimen.ms_icon_padding);
      holder.icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
    }

    return holder;
  }

  /**
   * Light when lightMode is set or useDarkText is false; dark only when lightMode is false and
   * useDarkText is true.
   */
  private ColorStateList getTextColor() {
    new StringBuilder().append("getTextColorForLightMode: ").append(lightMode);
    if (lightMode) {
      return context.getResources().getColorStateList(R.color.ms_main_text_light);
    }
    if (useDarkText) {
      return context.getResources().getColorStateList(R.color.ms_main_text_dark);
    } else {
      return context.getResources().getColorStateList(R.color.ms_main_text_light);
    }
  }

  /**
   * Appends after any edit entry and only notifies a change at the new last index. In DEL_EDIT
   * that index was an empty slot inside the fixed count, so it rebinds as the item.
   */
  public final void addItem(ShortcutItem itemInfo) {

    items.add(itemInfo);
    notifyItemRangeChanged(items.size() - 1, 1);
  }

  /**
   * Both positions must fall within the real items, so empty slots can neither be dragged nor
   * dropped on.
   */
  @Override public final void onSizeChanged(int fromPosition, int toPosition) {
    new StringBuilder().append("onMove() called with: start = [")
        .append(fromPosition)
        .append("], target = [")
        .append(toPosition)
        .append("]");
    if (fromPosition < items.size() && toPosition < items.size()) {
      ShortcutItem replacePage = items.get(fromPosition);

      if (fromPosition > toPosition) {
        // Adjacent swaps shift the dragged item one step at a time: moving 1 to 4 in A,B,C,D,E
        // gives A,C,D,E,B, which matches notifyItemMoved.
        for (int i = fromPosition; i > toPosition; i--) {
          Collections.swap(items, i, i - 1);
        }
      } else {
        for (int i = fromPosition; i < toPosition; i++) {
          Collections.swap(items, i, i + 1);
        }
      }

      notifyItemMoved(fromPosition, toPosition);
      List<ShortcutItem> result = items;
      // sequence has been changed
      if (listener != null) {
        // The listener gets the adapter's own list, not a copy.
        listener.onOrderChanged(result);
      }
    }
  }

  public enum Mode {
    DISPLAY, DEL_EDIT, ADD_GRILD
  }

  /**
   * Every callback defaults to a no-op; a subclass overrides the ones it needs.
   */
  public static class ChangeListener {
    public void onItemDeleted(int pos, ShortcutItem itemInfo) {
    }

    public void onItemAdded(int pos, ShortcutItem itemInfo) {
    }

    public void onOrderChanged(List<ShortcutItem> items) {
    }
  }

  /**
   * Both checks default to false, so an unsubclassed policy blocks adding and removing, while a
   * null editPolicy blocks neither.
   */
  public static class EditPolicy {
    public boolean canRemoveItem() {
      return false;
    }

    public boolean canAddItem() {
      return false;
    }
  }

  /**
   * iconParent takes the edit-mode taps, while icon takes the launch taps in display mode.
   */
  public static final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;
    public ImageView actionIcon;
    public FrameLayout iconContainer;
    public ShortcutIconParent iconParent;

    public ItemViewHolder(View root) {
      super(root);
      icon = root.findViewById(R.id.item_icon);
      title = root.findViewById(R.id.function_name);
      actionIcon = root.findViewById(R.id.action_icon);
      iconContainer = root.findViewById(R.id.icon_container);
      iconParent = root.findViewById(R.id.function_item);
    }
  }
}
