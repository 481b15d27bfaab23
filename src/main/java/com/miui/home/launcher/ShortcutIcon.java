package com.miui.home.launcher;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.miui.home.R;
import com.miui.home.launcher.install.ProgressShortcutInfo;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.launcher.utils.MamlUtils;

/**
 * The view of a shortcut or app: bound to its ShortcutInfo2 (the tag), it shows the item's icon,
 * title, message and install progress, and in the drawer's choosers a check box.
 */
public class ShortcutIcon extends ItemIcon {
    /** Loading dots of recommended apps animate only while a folder is open. */
    public static boolean loadingAnimationEnabled;
    /** Ends the loading dots' chain of animators at the next step. */
    public boolean stopLoading;
    private static final ColorMatrixColorFilter GREY = new ColorMatrixColorFilter(new float[]{
            0.33f, 0.33f, 0.33f, 0, 0, 0.33f, 0.33f, 0.33f, 0, 0, 0.33f, 0.33f, 0.33f, 0, 0, 0, 0, 0, 1, 0});
    private CheckBox checkBox;
    private SetFrameHelper.GhostView ghostView;
    private boolean skipNextAutoLayoutAnimation;
    private boolean editMode;
    private boolean titleDark;
    private boolean titleCustom;
    private int titleColor;

    public ShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = findViewById(R.id.icon_checkbox);
    }

    /** Inflates the layout (rooted in a ShortcutIcon) for the item, bound to it. */
    public static ShortcutIcon fromXml(int layoutId, Launcher launcher, ViewGroup parent, ShortcutInfo2 info) {
        ShortcutIcon icon = (ShortcutIcon) LayoutInflater.from(launcher).inflate(layoutId, parent, false);
        if (layoutId == R.layout.application) {
            icon.applyIconZoom();
        }
        icon.updateInfo(launcher, info);
        return icon;
    }

    public static ShortcutIcon inflate(int layoutId, Launcher launcher, ViewGroup parent, ShortcutInfo2 info) {
        return fromXml(layoutId, launcher, parent, info);
    }

    public static void setEnableLoadingAnim(boolean enabled) {
        loadingAnimationEnabled = enabled;
    }

    /** A loading dot lights up. */
    public static ObjectAnimator highlightAnimator(View dot) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(dot, View.ALPHA, 1.0f);
        animator.setDuration(200);
        return animator;
    }

    /** A loading dot goes back to its resting alpha. */
    public static ObjectAnimator dimAnimator(View dot) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(dot, View.ALPHA, GridUtils.isLightTheme() ? 0.1f : 0.3f);
        animator.setDuration(400);
        return animator;
    }

    /** Shows the item: its tag, title, icon, message and state; the item keeps this view. */
    public void updateInfo(Launcher launcher, ShortcutInfo2 info) {
        setTag(info);
        if (info instanceof AppItemInfo) {
            ((AppItemInfo) info).setIconView(this, (ViewGroup) getParent());
        } else {
            info.setIconView(this);
        }
        setTitle(info.getTitle(getContext()));
        refreshIcon();
        setMessage(info.hideMessage ? null : info.message);
        refreshState();
        if (info instanceof ProgressShortcutInfo) {
            refreshProgress();
        }
    }

    public void bind(Launcher launcher, ShortcutInfo2 info) {
        updateInfo(launcher, info);
    }

    /** A drawer icon: this view follows the app's changes until it is detached. */
    public void bindAppInfo(Launcher launcher, AppInfo app) {
        if (getTag() instanceof AppInfo && getTag() != app) {
            ((AppInfo) getTag()).removeShortcutIcon(this);
        }
        updateInfo(launcher, app);
        app.addShortcutIcon(this);
    }

    /** With showMessage false the app's message bubble stays hidden. */
    public void bindAppInfo(Launcher launcher, AppInfo app, boolean showMessage) {
        bindAppInfo(launcher, app);
        if (!showMessage) {
            setMessage(null);
        }
    }

    public void updateFromAppInfo(Launcher launcher, AppInfo app) {
        updateInfo(launcher, app);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoading = true;
        if (getTag() instanceof AppInfo) {
            ((AppInfo) getTag()).removeShortcutIcon(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getTag() instanceof AppInfo) {
            ((AppInfo) getTag()).addShortcutIcon(this);
        }
    }

    /** Loads the icon of the bound item again. */
    public void refreshIcon() {
        ShortcutInfo2 info = (ShortcutInfo2) getTag();
        Drawable icon;
        if (info instanceof AppItemInfo) {
            AppItemInfo item = (AppItemInfo) info;
            icon = item.getIconDrawable(getContext(), LauncherCore.getInstance(getContext()).widgetModel, item.cachedIcon);
        } else {
            icon = info.getIcon(getContext());
        }
        setIcon(icon, null);
    }

    public void setIcon(Drawable icon, Drawable background) {
        iconImageView.setImageDrawable(icon);
        iconContainer.setBackground(background);
    }

    /** Greys a disabled item and dims one waiting for its install. */
    public void refreshState() {
        ShortcutInfo2 info = (ShortcutInfo2) getTag();
        if (info instanceof AppItemInfo) {
            iconImageView.setColorFilter(((AppItemInfo) info).getColorFilter());
        } else {
            iconImageView.setColorFilter(info.isDisabled() ? GREY : null);
        }
        iconImageView.setImageAlpha(info.isPendingInstall() && !(info instanceof ProgressShortcutInfo) ? 0x80 : 0xff);
    }

    /** An installing app: the progress ring over the greyed icon and the store's text as title. */
    public void refreshProgress() {
        ProgressShortcutInfo info = (ProgressShortcutInfo) getTag();
        Drawable icon = info.getIconDrawable(getContext(), LauncherCore.getInstance(getContext()).widgetModel, info.cachedIcon);
        Bitmap source = LauncherUtils2.drawableToBitmap(icon);
        if (source != null) {
            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            PendingIconRenderer.drawProgress(new Canvas(bitmap), source, info.progressState < 0 ? -1 : info.displayProgress);
            iconImageView.setImageBitmap(bitmap);
        }
        setTitle(info.progressText != null ? info.progressText : info.getTitle(getContext()));
    }

    /** Hides the message bubble (uninstall dialog, edit mode). */
    public void setDecorationsVisible(boolean visible) {
        if (messageView != null) {
            messageView.setVisibility(visible && messageView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setDecorationsVisible(!editMode);
    }

    @Override
    public void setMessage(String message) {
        super.setMessage(message);
        if (editMode) {
            setDecorationsVisible(false);
        }
    }

    public void setIconVisibility(int visibility) {
        iconImageView.setVisibility(visibility);
    }

    /** Hands the command to the icon's animated (fancy) drawable, if it is one. */
    public void sendCommand(String command) {
        Drawable drawable = iconImageView.getDrawable();
        if (MamlUtils.isFancyDrawable(drawable)) {
            MamlUtils.onCommand(drawable, command);
        }
    }

    public void notifyCommand(String command) {
        sendCommand(command);
    }

    /** A selected item of a folder shows its outline while its drag is on. */
    public void setOutLineShortcutIcon(boolean outline) {
        iconContainer.setAlpha(outline ? 0.5f : 1.0f);
    }

    public int getDefaultLayerType() {
        return LauncherUtils2.useHardwareLayer ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE;
    }

    public void resetIconScale() {
        iconContainer.setScaleX(1.0f);
        iconContainer.setScaleY(1.0f);
    }

    /** Back to its resting look before the view is dragged. */
    public void resetForDrag() {
        setPressed(false);
        resetIconScale();
        setAlpha(1.0f);
    }

    /** Title colours: (dark text, own colour, the colour); applied by updateTitleForWorkspace. */
    public void setTitleColorMode(boolean dark, boolean custom, int color) {
        titleDark = dark;
        titleCustom = custom;
        titleColor = color;
    }

    public void updateTitleForWorkspace() {
        int color = titleCustom ? titleColor : getResources().getColor(titleDark
                ? R.color.icon_title_text_dark : R.color.icon_title_text);
        titleView.setTextColor(color);
        setIsHideShadow(titleDark || titleCustom);
    }

    public void updateTitleForFolder() {
        titleView.setTextColor(getResources().getColor(R.color.folder_icon_title_text));
        setIsHideShadow(true);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setBold(boolean bold) {
        titleView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /** Search results show smaller titles. */
    public void setCompactMode(boolean compact) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(compact
                ? R.dimen.icon_title_text_size_compact : R.dimen.icon_title_text_size));
    }

    public void setHighlighted(boolean highlighted) {
        iconContainer.setBackgroundResource(highlighted ? R.drawable.icon_highlight_bg : 0);
    }

    /** The check box of the drawer's choosers (layouts without one, like recommend_icon, ignore it). */
    public void setChecked(boolean checked) {
        if (checkBox == null) {
            return;
        }
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(checked);
    }

    /** A selected icon shows its checked box; unselected, the box goes. */
    public void setSelectState(boolean selected) {
        setChecked(selected);
        if (!selected && checkBox != null) {
            checkBox.setVisibility(View.GONE);
        }
    }

    public void setSkipNextAutoLayoutAnimation(boolean skip) {
        skipNextAutoLayoutAnimation = skip;
    }

    /** The copy that stands in for this view while it moves elsewhere; the view hides meanwhile. */
    public SetFrameHelper.GhostView getGhostView() {
        return ghostView;
    }

    public void setGhostView(SetFrameHelper.GhostView ghostView) {
        this.ghostView = ghostView;
    }
}
