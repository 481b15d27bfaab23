/*
 * Drives the picker list where the user checks which apps belong to a category. setApps sorts the
 * selected and unselected apps and lays them out as selected rows, one header row, then unselected
 * rows, and it seeds selectedItems. Checkbox and row taps then toggle each row's selected flag and
 * animate its two-layer checkbox drawable, and getSelectedKeys reads the result back in selection
 * order. App rows use view type 0; the header uses 1 when unselected apps remain and 2 when none
 * do, and onCreateViewHolder and onBindViewHolder both branch on these codes.
 */
package com.miui.home.launcher.allapps.category;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.IconLoader;
import com.miui.home.launcher.LauncherCore;
import com.miui.home.launcher.ShortcutInfo2;
import com.miui.home.launcher.util.ComponentKey;
import com.miui.home.launcher.util.Interpolators;
import com.miui.home.settings.background.DrawerBackgroundUtils;
import com.mi.android.globallaunches.commonlib.ui.interpolator.EaseOutBackInterpolator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public final class AppChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until refreshColors runs initColors; until then, holders and binds leave the layout's
     * own text color in place.
     */
    public ColorStateList itemTextColorStateList;
    public ColorStateList splitTextColorStateList;
    public int splitTextColor;
    List<ListItem> items;
    /**
     * Selected rows in the order they became selected: the initially selected ones first, then
     * each later pick appended. A row that is unchecked and checked again moves to the end.
     * getSelectedKeys is built from this list.
     */
    List<ListItem> selectedItems;
    public Context context;
    private final String tag = "CategoryAppSelectAdapter";
    private TimeInterpolator interpolator;
    private AppListSorter sorter;
    private IconLoader iconLoader;

    final class SplitViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        SplitViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            itemView.setClickable(false);
        }
    }

    final class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        CheckBox checkBox;
        /**
         * Layer 0 is the unchecked box and layer 1 the checked box; setCheckProgress crossfades
         * and resizes them against each other.
         */
        LayerDrawable checkDrawable;
        ValueAnimator animator;

        AppViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_icon);
            title = (TextView) itemView.findViewById(R.id.icon_title);
            if (itemTextColorStateList != null) {
                title.setTextColor(itemTextColorStateList);
            }
            checkBox = (CheckBox) itemView.findViewById(R.id.edit_mode_checkbox);
            checkDrawable = new LayerDrawable(new Drawable[]{context.getResources().getDrawable(R.drawable.itemicon_checkbox_normal).mutate(),
                    context.getResources().getDrawable(R.drawable.itemicon_checkbox_select).mutate()});
            // Starts with the checked layer invisible, so a fresh holder shows an empty box until
            // it is bound.
            checkDrawable.getDrawable(1).setAlpha(0);
            checkBox.setButtonDrawable(checkDrawable);
        }

        private void cancelCheckAnimation() {
            if (animator != null) {
                // Listeners are dropped before cancel because cancel fires onAnimationEnd, which
                // would otherwise snap the checked layer's alpha to the old target.
                animator.removeAllListeners();
                animator.cancel();
            }
        }

        private void onAnimationUpdate(ValueAnimator value) {
            float progress = (float) value.getAnimatedValue();
            setCheckProgress(progress);
        }

        final void setCheckProgress(float progress) {
            int intrinsicWidth = checkDrawable.getIntrinsicWidth();
            int intrinsicHeigh = checkDrawable.getIntrinsicHeight();
            Rect rect = checkDrawable.getBounds();
            Rect bound = new Rect();
            // As progress rises, layer 0 shrinks and layer 1 grows about the centre of the current
            // bounds. Example: a 40x40 drawable at progress 0.25 gives layer 0 a 30x30 box with
            // alpha 191 and layer 1 a 10x10 box with alpha 63.
            Gravity.apply(Gravity.CENTER, (int) (intrinsicWidth * (1.0F - progress)), (int) (intrinsicHeigh * (1.0F - progress)), rect, bound);
            checkDrawable.getDrawable(0).setBounds(bound);
            Gravity.apply(Gravity.CENTER, (int) (intrinsicWidth * progress), (int) (intrinsicHeigh * progress), rect, bound);
            checkDrawable.getDrawable(1).setBounds(bound);
            // Sizes use the raw progress, but alpha is clamped to 0..1, so any value outside that
            // range, as an overshooting interpolator can give, still yields a valid 0..255 alpha.
            float progressBounded = Math.min(1.0F, Math.max(0.0F, progress));
            checkDrawable.getDrawable(0).setAlpha((int) ((1.0F - progressBounded) * 255.0F));
            checkDrawable.getDrawable(1).setAlpha((int) (255.0F * progressBounded));
        }

        /**
         * Animates progress from the current state to the new one over 300 ms. Checking uses the
         * EaseOutBackInterpolator and unchecking uses a fade-out.
         */
        final void animateCheck(boolean checked) {
            cancelCheckAnimation();
            animator = new ValueAnimator();
            animator.setDuration(300L);
            animator.addUpdateListener(animation -> {
                onAnimationUpdate(animation);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // When the run ends, snaps the checked layer to fully shown or fully hidden,
                    // whatever value the last frame left.
                    checkDrawable.getDrawable(1).setAlpha(checked ? 255 : 0);
                }
            });
            if (checked) {
                animator.setInterpolator(interpolator);
                animator.setFloatValues(0.0F, 1.0F);
            } else {
                animator.setInterpolator(Interpolators.InterpolatorType.FADE_OUT);
                animator.setFloatValues(1.0F, 0.0F);
            }
            animator.start();
        }
    }

    final class ListItem {
        boolean selected;
        Drawable iconDrawable;
        Bitmap iconBitmap;
        String title;
        ComponentKey key;
        ShortcutInfo2 info;
        /**
         * 0 for an app row, 1 or 2 for a header; the no-argument constructor builds app rows.
         */
        int viewType;

        ListItem(int type, String t) {
            viewType = type;
            title = t;
        }

        ListItem() {
            viewType = 0;
        }
    }

    AppChooseAdapter(Context cxt) {
        context = cxt;
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
        interpolator = new EaseOutBackInterpolator();
        splitTextColor = ContextCompat.getColor(context, R.color.choose_page_split_text_color);
        sorter = new AppListSorter(cxt);
        // Icons that lack a drawable are loaded through this loader in onBindViewHolder.
        iconLoader = LauncherCore.getInstance(context).widgetModel;
    }

    private ListItem createItem(ShortcutInfo2 info, boolean selected) {
        ListItem listItem = new ListItem();
        listItem.selected = selected;
        listItem.iconDrawable = info.iconDrawable;
        listItem.iconBitmap = info.iconBitmap;
        listItem.title = (String) info.getTitle(context);
        listItem.key = new ComponentKey();
        listItem.key.updateFromAppInfo(info);
        listItem.info = info;
        return listItem;
    }

    @SensorsDataInstrumented
    private void onItemChecked(int adapterPosition, AppViewHolder holder, CompoundButton buttonView, boolean isChecked) {
        // The tag holds the position last bound to this checkbox. A mismatch means the callback
        // belongs to an earlier binding of a recycled holder, and then only the click is tracked.
        int index = (Integer) buttonView.getTag();
        if (adapterPosition == index && isValidPosition(adapterPosition)) {
            ListItem item = items.get(adapterPosition);
            // Toggles the stored flag and ignores isChecked, so the item, not the CheckBox state,
            // decides the outcome; the contains check keeps selectedItems free of duplicates.
            item.selected = !item.selected;
            if (item.selected) {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            } else {
                selectedItems.remove(item);
            }
            holder.animateCheck(item.selected);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @SensorsDataInstrumented
    private void onItemClick(AppViewHolder holder, int adapterPosition, CompoundButton.OnCheckedChangeListener listener, View view) {
        int tag = (Integer) holder.checkBox.getTag();
        if (adapterPosition == tag && isValidPosition(adapterPosition)) {
            // A tap on the row goes to the same checked-change handler, so it toggles exactly like
            // a tap on the checkbox.
            listener.onCheckedChanged(holder.checkBox, items.get(adapterPosition).selected);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private boolean isValidPosition(int position) {
        return position >= 0 && position < items.size();
    }

    /**
     * Both input lists are sorted in place. Example: 2 selected and 3 unselected apps give six
     * items: selected rows at 0 and 1, a type 1 header at 2, and unselected rows at 3 to 5. With
     * no unselected apps, the type 2 header closes the list.
     */
    private List<ListItem> buildItems(List<ShortcutInfo2> selectedApps, List<ShortcutInfo2> unSelectedApps) {
        List<ListItem> listItems = new ArrayList<>();
        List<ListItem> selectedList = new ArrayList<>();
        List<ListItem> unselectedList = new ArrayList<>();
        sorter.sortApps(selectedApps);
        sorter.sortApps(unSelectedApps);
        for (ShortcutInfo2 info : selectedApps) {
            ListItem listItem = createItem(info, true);
            selectedList.add(listItem);
        }
        for (ShortcutInfo2 info : unSelectedApps) {
            ListItem listItem = createItem(info, false);
            unselectedList.add(listItem);
        }
        listItems.addAll(selectedList);
        // Appends to selectedItems, which setApps clears first so that a reload does not double
        // the initial selection.
        selectedItems.addAll(selectedList);
        if (unSelectedApps.size() == 0) {
            listItems.add(new ListItem(2, context.getString(R.string.added_all_category)));
        } else {
            listItems.add(new ListItem(1, context.getString(R.string.category_not_selected)));
        }
        listItems.addAll(unselectedList);
        Log.i(tag, " selected item:" + selectedApps.size() + " unSelected item:" + unSelectedApps.size());
        return listItems;
    }

    private void initColors() {
        int titleColor = DrawerBackgroundUtils.getTextColorRes();
        itemTextColorStateList = ContextCompat.getColorStateList(context, titleColor);
        int color = R.color.choose_page_split_text_color;
        splitTextColorStateList = ContextCompat.getColorStateList(context, color);
        splitTextColor = ContextCompat.getColor(context, color);
    }

    /**
     * Returns a fresh list on each call, in the order of selectedItems.
     */
    final ArrayList<ComponentKey> getSelectedKeys() {
        ArrayList<ComponentKey> keys = new ArrayList<>();
        for (ListItem item : selectedItems) {
            keys.add(item.key);
        }
        return keys;
    }

    public final void setApps(List<ShortcutInfo2> selectedApps, List<ShortcutInfo2> unSelectedApps) {
        items.clear();
        selectedItems.clear();
        List<ListItem> list = buildItems(selectedApps, unSelectedApps);
        items.addAll(list);
        notifyDataSetChanged();
    }

    public final void refreshColors() {
        initColors();
        notifyDataSetChanged();
    }

    /**
     * selectedItems is left as is, so getSelectedKeys keeps reporting the earlier selection.
     */
    public final void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // Uses the holder's adapter position rather than pos. The listeners below capture it, and
        // onItemChecked checks it against the checkbox tag.
        final int holderPos = holder.getAdapterPosition();
        ListItem listItem = items.get(holderPos);
        final CompoundButton.OnCheckedChangeListener listener;
        if (listItem.viewType == 0) {
            final AppViewHolder item = (AppViewHolder) holder;
            item.checkBox.setTag(holderPos);
            listener = (buttonView, isChecked) -> {
                onItemChecked(holderPos, item, buttonView, isChecked);
            };
            if (item.checkBox != null) {
                item.checkBox.setFocusable(false);
                item.checkBox.setOnCheckedChangeListener(listener);
            }
            // Any check animation still running from an earlier binding is cancelled and the
            // drawable is set straight to the row's state, so a recycled holder never shows
            // another row's animation.
            item.cancelCheckAnimation();
            item.setCheckProgress(listItem.selected ? 1.0F : 0.0F);
            item.title.setText(listItem.title);
            if (itemTextColorStateList != null) {
                item.title.setTextColor(itemTextColorStateList);
            }
            item.itemView.setOnClickListener(v -> onItemClick(item, holderPos, listener, v));
            Drawable icon = listItem.info.iconDrawable;
            // Loads the icon only when the app has no drawable yet.
            icon = icon == null ? listItem.info.loadIcon(context, iconLoader, icon) : icon;
            item.icon.setImageDrawable(icon);
            return;
        }
        final SplitViewHolder splitViewHolder = (SplitViewHolder) holder;
        splitViewHolder.title.setText(listItem.title);
        if (splitTextColorStateList != null) {
            splitViewHolder.title.setTextColor(splitTextColorStateList);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.item_category_app, parent, false);
                holder = new AppViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.layout_category_select_split_view, parent, false);
                holder = new SplitViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.layout_category_select_split_end_view, parent, false);
                holder = new SplitViewHolder(view);
                break;
            default:
                // buildItems only produces codes 0 to 2, so any other code fails here.
                throw new RuntimeException("unknown item type");
        }
        return holder;
    }
}
