package com.miui.home.launcher;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.io.InputStream;

/**
 * A shortcut whose icon comes from outside: a recommended or preinstall ad app (icon at iconUrl,
 * fetched to iconUri) or an app being installed. cachedIcon keeps the icon once it is read.
 */
public class AppItemInfo extends ShortcutInfo2 {
    public String appId;
    public String label;
    public Uri iconUri;
    public String iconUrl;
    public Drawable cachedIcon;
    public long cellId;
    public int orderIndex;
    public IconHolder holder;

    /** The view an item is bound to, with the parent that lays it out. */
    public static final class IconHolder {
        public ShortcutIcon icon;
        public ViewGroup parent;
        public boolean isAdItem;
    }

    public AppItemInfo() {
    }

    public AppItemInfo(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public void setTitle(CharSequence title, Context context) {
        super.setTitle(title, context);
        label = title != null ? title.toString() : null;
    }

    /** The icon is still being fetched: its URL is known, its file not yet. */
    public boolean isLoading() {
        return iconUri == null && !TextUtils.isEmpty(iconUrl);
    }

    public void setIconView(ShortcutIcon icon, ViewGroup parent) {
        iconView = icon;
        if (icon == null) {
            holder = null;
        } else {
            if (holder == null) {
                holder = new IconHolder();
            }
            holder.icon = icon;
            holder.parent = parent;
        }
    }

    public void bindIcon(ShortcutIcon icon, ViewGroup parent) {
        setIconView(icon, parent);
        if (icon != null) {
            icon.updateInfo(MainApplication.getLauncher(), this);
        }
    }

    /** The cached icon, else the one read from iconUri, else the launcher's icon for the item. */
    public Drawable getIconDrawable(Context context, IconLoader iconLoader, Drawable cached) {
        if (cached != null) {
            return cached;
        }
        if (iconUri != null) {
            try (InputStream in = context.getContentResolver().openInputStream(iconUri)) {
                cachedIcon = Drawable.createFromStream(in, iconUri.toString());
            } catch (Exception e) {
                cachedIcon = null;
            }
            if (cachedIcon != null) {
                return cachedIcon;
            }
        }
        return loadIcon(context, iconLoader, null);
    }

    /** Grey while the app is disabled, else none. */
    public ColorFilter getColorFilter() {
        if (!isDisabled()) {
            return null;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    @Override
    public void reset() {
        super.reset();
        cachedIcon = null;
        setIconView(null, null);
    }
}
