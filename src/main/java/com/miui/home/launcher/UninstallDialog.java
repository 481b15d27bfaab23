/*
 * Collects icons of items dragged for uninstall and keeps the dialog's title and message in step
 * with them. Icons come in through acceptDrop, which builds an icon only for ShortcutInfo2 items
 * and adds it via setIcon; each add, and each removal through DeleteIconContainer.getIconIndex,
 * calls refreshContent, which rewrites the texts or, once the container is empty, tells the proxy
 * to leave the uninstall state. The OK and Cancel buttons forward to a listener set with
 * setUninstallDialogBtnClick. The frame height is held apart from the laid-out height:
 * correctFrame records the layout height and clamps the frame to frameHeight.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.platform.XSpaceUtils;
import com.miui.launcher.views.LauncherFrameLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.Random;

public class UninstallDialog extends LauncherFrameLayout {

    /**
     * Each screen of this container is one icon queued for uninstall; the screen count picks the
     * title's plural form.
     */
    DeleteIconContainer iconContainer;
    /**
     * Told setUninstallState(false, true) by refreshContent when the last icon is gone.
     */
    UninstallDialogController proxy;
    ValueAnimator shakeAnimator;

    private UninstallDialogListener listener;
    private final String logTag = this.getClass().getSimpleName();
    private TextView titleView;
    private TextView descriptionView;
    private View messagesView;
    private View buttonsView;
    /**
     * Height from the most recent correctFrame call, returned by getLayoutHeight.
     */
    private int layoutBottom = 0;
    private int frameHeight = 0;
    /**
     * Computed when the field is initialised and added to the top padding in onFinishInflate, so
     * content starts below the top inset.
     */
    private int topInset = LauncherUtils2.hasTopInset() ? LauncherUtils2.getTopInsetHeight(mContext) : 0;
    Launcher mLauncher;

    public interface UninstallDialogListener {
        void onConfirm();

        void onCancel();
    }

    public void setUninstallDialogBtnClick(UninstallDialogListener listener) {
        this.listener = listener;
    }

    public UninstallDialog(Context context, AttributeSet set) {
        super(context, set);
        mLauncher = Launcher.fromContext(context);
    }

    @SensorsDataInstrumented
    private void onOkClick(View view){
        // With no listener set, a click is only tracked and nothing else happens.
        if (this.listener != null){
            this.listener.onConfirm();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onCancelClick(View view){
        if (this.listener != null){
            this.listener.onCancel();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void updateTexts() {
        // The first icon alone supplies the name for the single-item title; refreshContent calls
        // this only when at least one screen exists, and every child is cast to ItemIcon.
        ItemIcon itemIcon = (ItemIcon) iconContainer.getScreen(0);
        int dialogIconCount = iconContainer.getScreenCount();
        CharSequence charSequence;
        if (itemIcon.getTag() instanceof ShortcutInfo2) {
            charSequence = ((ShortcutInfo2) itemIcon.getTag()).getTitle(mContext);
        } else {
            // Any tag that isn't a ShortcutInfo2 is taken as a pending widget and labelled by its
            // provider's package and profile.
            PendingAppWidgetInfo info = (PendingAppWidgetInfo) itemIcon.getTag();
            charSequence = AppLabels.getAppLabel(mContext, info.providerInfo.provider.getPackageName(), info.providerInfo.getProfile());
        }

        // With several icons the title shows only the count, e.g. 3 icons selects the plural form
        // for 3, and the message warns about XSpace copies if any ordinary-user shortcut has one.
        if (dialogIconCount > 1) {
            titleView.setText(getContext().getResources().getQuantityString(R.plurals.uninstall_dialog_title_multi_format, dialogIconCount, Integer.valueOf(dialogIconCount)));
            if (containsXSpaceItem()) {
                descriptionView.setText(R.string.uninstall_with_xspace_dialog_message);
            }else descriptionView.setText(R.string.uninstall_dialog_message);

        } else if (dialogIconCount == 1) {
            titleView.setText(String.format(mContext.getString(R.string.uninstall_dialog_title_format),
                    charSequence));
            descriptionView.setText(R.string.uninstall_dialog_message);
            // For a single shortcut, an item owned by the XSpace user gets its own title and
            // message; an ordinary-user item whose package also exists in XSpace keeps the usual
            // title but gets the XSpace warning.
            if (itemIcon.getTag() instanceof ShortcutInfo2) {
                ShortcutInfo2 tag = (ShortcutInfo2) itemIcon.getTag();
                if (XSpaceUtils.isXSpaceUser(tag.getUser())) {
                    titleView.setText(String.format(mContext.getResources().getString(R.string.uninstall_xspace_dialog_title_format), charSequence));
                    descriptionView.setText(R.string.uninstall_xspace_dialog_message);
                } else if (XSpaceUtils.hasXSpaceApp(mContext, tag.getPackageName())) {
                    descriptionView.setText(R.string.uninstall_with_xspace_dialog_message);
                }
            }
        }
    }

    private void setIcon(ItemIcon itemIcon) {
        // Title, shadow and shortcut decorations are hidden so only the bare icon shows in the
        // dialog.
        itemIcon.setIsHideTitle(true);
        itemIcon.setIsHideShadow(true);
        if (itemIcon instanceof ShortcutIcon) {
            ((ShortcutIcon) itemIcon).setDecorationsVisible(false);
        }
        iconContainer.addView(itemIcon);
        // Refreshed after each add so the title count matches the container.
        refreshContent();
    }

    public final void setFrameHeight(int height) {
        frameHeight = height;
        // Left, top and right stay as they are; the bottom becomes top plus the new height.
        super.setFrame(getLeft(), getTop(), getRight(), frameHeight + getTop());
    }

    final boolean containsXSpaceItem() {
        // True only if some shortcut is owned by a non-XSpace user and its package also has an
        // XSpace copy; XSpace-user items and non-shortcut tags never count.
        for (int i = 0; i < iconContainer.getScreenCount(); i++) {
            ItemIcon itemIcon = (ItemIcon) iconContainer.getScreen(i);
            if (!(itemIcon.getTag() instanceof ShortcutInfo2)) {
                continue;
            }
            ShortcutInfo2 shortcutInfo2 = (ShortcutInfo2) itemIcon.getTag();
            if (!XSpaceUtils.isXSpaceUser(shortcutInfo2.getUser()) && XSpaceUtils.hasXSpaceApp(mContext, shortcutInfo2.getPackageName())) {
                return true;
            }

        }
        return false;
    }

    public final boolean acceptDrop(ItemInfo itemInfo, DragView dragView) {
        ItemIcon createItemIcon = null;
        // Only ShortcutInfo2 items get an icon; any other item, or a null result from
        // createItemIcon, rejects the drop.
        if(itemInfo instanceof ShortcutInfo2) {
            createItemIcon = mLauncher.createItemIcon(iconContainer, itemInfo);
        }
        if (createItemIcon != null) {
            setIcon(createItemIcon);
            // The drag view is given the new icon as its target.
            dragView.setTargetIcon(createItemIcon);
            return true;
        } else {
            return false;
        }
    }

    public final void refreshContent() {
        if (iconContainer.getScreenCount() > 0) {
            updateTexts();
        } else {
            proxy.setUninstallState(false, true);
        }
    }

    public final View[] extractIconViews() {
        ScreenView container = iconContainer;
        // The views are copied into the array before removeAllScreens, so the caller gets them
        // after the container is emptied; refreshContent isn't called here, so the texts are left
        // as they were.
        View[] viewArr = new View[container.getScreenCount()];
        for (int i = 0; i < container.getScreenCount(); i++) {
            viewArr[i] = container.getScreen(i);
        }
        container.removeAllScreens();
        return viewArr;
    }

    @Override
    public Rect correctFrame(int left, int top, int right, int bottom) {
        // The layout height is recorded from the given bounds, but the returned frame uses
        // frameHeight: e.g. top 100, bottom 900 and frameHeight 400 give layoutBottom 800 and a
        // frame ending at 500.
        layoutBottom = bottom - top;
        return new Rect(left, top, right, top + frameHeight);
    }

    public ViewGroup getIconContainer() {
        return iconContainer;
    }

    public int getLayoutHeight() {
        return layoutBottom;
    }

    public int getUninstallItemCount() {
        return iconContainer.getScreenCount();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        descriptionView = (TextView) findViewById(R.id.description_text);
        iconContainer = (DeleteIconContainer) findViewById(R.id.delete_icon_container);
        iconContainer.setScreenLayoutMode(2);
        iconContainer.setEnableReverseDrawingMode(true);
        // Back reference used by getIconIndex to refresh this dialog after removing an icon.
        iconContainer.dialog = this;
        messagesView = findViewById(R.id.messages);
        buttonsView = findViewById(R.id.buttons);
        // A 200 ms shake: each frame moves the container by a fresh random offset within plus or
        // minus 2.5% of its size, e.g. up to 10 px either way for a width of 400.
        shakeAnimator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(200L);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                Random random = new Random();
                iconContainer.setTranslationX((random.nextFloat() - 0.5F) * (float) iconContainer.getWidth() * 0.05F);
                iconContainer.setTranslationY((random.nextFloat() - 0.5F) * (float) iconContainer.getHeight() * 0.05F);
            }
        });
        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                // Reset on end so the shake never leaves the container displaced.
                iconContainer.setTranslationX(0.0F);
                iconContainer.setTranslationY(0.0F);
            }
        });
        setPadding(getPaddingLeft(), getPaddingTop() + topInset, getPaddingRight(), getPaddingBottom());
        
        UninstallDialog dialog = this;
        findViewById(R.id.btnCancel).setOnClickListener(v -> {dialog.onCancelClick(v);});
        findViewById(R.id.btnOk).setOnClickListener(v -> {dialog.onOkClick(v);});
    }

    /**
     * Only the messages and buttons fade; the icon container keeps its alpha.
     */
    public void setContentAlpha(float alpha) {
        messagesView.setAlpha(alpha);
        buttonsView.setAlpha(alpha);
    }

    public static class DeleteIconContainer extends ScreenView implements Launcher.IconIndexProvider {

        public UninstallDialog dialog;

        public DeleteIconContainer(Context context, AttributeSet attribute) {
            this(context, attribute, 0);
        }

        public DeleteIconContainer(Context context, AttributeSet attribute, int defStyle) {
            super(context, attribute, defStyle);
        }

        @Override
        public final int getIconIndex(ShortcutIcon shortcutIcon) {
            // The index is read before removal, so it is the icon's former position; the removal
            // then refreshes the texts, or ends the uninstall state if that was the last icon.
            int i = indexOfChild(shortcutIcon);
            removeView(shortcutIcon);
            dialog.refreshContent();
            return i;
        }
    }
}
