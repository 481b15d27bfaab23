/*
 * Models one shortcut item and its storage. The constructors fill intent, component, package, user
 * and title from an AppInfo, a launcher activity or a deep shortcut. getIcon and loadIcon resolve
 * the icon in a fixed order and cache it in icon and iconDrawable. writeToValues and
 * readFromCursor map the item to database columns and back, so the two must stay in step. While a
 * ShortcutIcon is bound (iconView, set through ShortcutIcon.updateInfo and cleared in onRemoved),
 * updateIcon, setMessage, onLaunched and updateStatus push each change to it; three of them rebind
 * it with updateInfo and the launcher from MainApplication.getLauncher().
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.miui.home.launcher.shortcuts.DeepShortcutInfo;
import com.miui.home.launcher.util.CheckStateSaver;
import com.miui.home.launcher.util.ComponentKey;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;

/**
 * A shortcut on the home screen, in a folder or in the drawer: an app (itemType 0), an intent
 * shortcut (1), a deep shortcut (14) or a placeholder of an app being installed (15). It holds the
 * intent it starts, its title and icon, and the view that shows it while bound.
 */
public class ShortcutInfo2 extends ItemInfo {
    public Intent intent;
    public String packageName;
    public Drawable icon;
    public Bitmap iconBitmap;
    public Drawable iconDrawable;
    public Drawable customIcon;
    /** The icon's resource (iconPackage/iconResource columns) for icons that are not stored. */
    public Intent.ShortcutIconResource iconInfo;
    public String badgeText;
    public int contentType;
    public boolean createdFromAppInfo;
    public DeepShortcutInfo deepShortcut;
    public LauncherActivityInfo launcherActivityInfo;
    public boolean hideMessage;
    public String message;
    /** 4: the app was just (re)installed. */
    public int installState;
    public int installStatus;
    public int status;
    public Object installTask;
    /**
     * Starts at -5, the same value clearProgress restores.
     */
    public int progress = -5;
    public String progressTag;
    public boolean isDragging;
    public boolean isRestored;
    public boolean isUnremovable;
    public boolean nonRemovable;
    public boolean isUpdating;
    public boolean needsNotificationTip;
    public boolean hidden;
    public long newInstallTime;
    public String ownerPackage;
    public String shortcutPackage;
    /**
     * Position inside a folder. When container > 0 it is written to and read from the cellX column
     * instead of the cell coordinate.
     */
    public int rank;
    /** Bit 1: suspended or disabled while running, never stored. */
    public int runtimeStatusFlags;
    public int level;
    public final CheckStateSaver checkState = new CheckStateSaver();
    public final SelectInfo selectInfo = new SelectInfo();
    /**
     * The view showing this item. ShortcutIcon.updateInfo sets it for items that are not
     * AppItemInfo, and onRemoved clears it. While it is null, changes only update the fields.
     */
    protected ShortcutIcon iconView;

    /** Selection in the hidden-apps chooser. */
    public static final class SelectInfo {
        public boolean selected;
    }

    public ShortcutInfo2() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;
    }

    public ShortcutInfo2(AppInfo info) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        title = info.title;
        // The intent is copied with new Intent, so later changes to this item's intent leave the
        // AppInfo's intent alone. The icon objects, however, are the same references.
        intent = info.intent != null ? new Intent(info.intent) : null;
        componentName = info.componentName;
        packageName = info.packageName;
        user = info.user;
        icon = info.icon;
        iconBitmap = info.iconBitmap;
        iconDrawable = info.iconDrawable;
        launcherActivityInfo = info.launcherActivityInfo;
        flags = info.flags;
    }

    public ShortcutInfo2(LauncherActivityInfo info, UserHandle user) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        this.user = user;
        // With a non-null info, setActivityInfo replaces user with info.getUser(), so the user
        // argument only stays when info is null.
        setActivityInfo(info);
    }

    public ShortcutInfo2(DeepShortcutInfo shortcut, Context context) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
        deepShortcut = shortcut;
        user = shortcut.shortcutInfo.getUserHandle();
        intent = shortcut.getIntent();
        packageName = shortcut.shortcutInfo.getPackage();
        componentName = shortcut.shortcutInfo.getActivity();
        CharSequence label = shortcut.shortcutInfo.getShortLabel();
        if (TextUtils.isEmpty(label)) {
            label = shortcut.shortcutInfo.getLongLabel();
        }
        title = label;
        // Bit 1 of runtimeStatusFlags makes isDisabled true without touching the stored flags.
        if (!shortcut.shortcutInfo.isEnabled()) {
            runtimeStatusFlags |= 1;
        }
    }

    /** Takes component, intent and title of a launcher activity; null keeps the current ones. */
    public void setActivityInfo(LauncherActivityInfo info) {
        launcherActivityInfo = info;
        if (info == null) {
            return;
        }
        componentName = info.getComponentName();
        packageName = componentName.getPackageName();
        // A fresh launcher intent replaces any previous one, so extras of an older intent are
        // lost.
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        title = info.getLabel();
        user = info.getUser();
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public String getPackageName() {
        // Lookup order: the stored packageName, then the intent's component, then the intent's
        // package, then componentName, else null. Example: packageName empty and an intent with
        // component p/.Main gives "p".
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        if (intent != null) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getPackageName();
            }
            if (intent.getPackage() != null) {
                return intent.getPackage();
            }
        }
        return componentName != null ? componentName.getPackageName() : null;
    }

    public String getPackageName(Context context) {
        return getPackageName();
    }

    /** Same as getPackageName. */
    public String getPackage() {
        return getPackageName();
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageName(String packageName, Context context) {
        setPackageName(packageName);
    }

    public int getUserId() {
        return getUser().hashCode();
    }

    public long getId() {
        return id;
    }

    public ComponentKey getComponentKey() {
        return new ComponentKey(getTargetComponent(), getUser());
    }

    public String getIntentUri() {
        // toUri(0) is the same form writeToValues stores in the intent column and readFromCursor
        // parses back with Intent.parseUri(uri, 0).
        return intent != null ? intent.toUri(0) : null;
    }

    public CharSequence getTitle(Context context) {
        return title;
    }

    /** The title as text, "" when there is none. */
    public String getTitle() {
        return title != null ? title.toString() : "";
    }

    /** Same as getTitle(). */
    public String getLabel() {
        return getTitle();
    }

    public String getLabel(Context context) {
        return getTitle();
    }

    public void setTitle(CharSequence title, Context context) {
        this.title = title;
    }

    /** Same as setTitle. */
    public void setLabel(CharSequence label, Context context) {
        setTitle(label, context);
    }

    @Override
    public CharSequence loadLabel(Context context) {
        // Order: the activity's live label, then the deep shortcut's short label (or long label
        // when the short one is empty), then a PackageManager lookup for app items. Any exception,
        // including a null component, falls back to the stored title.
        if (launcherActivityInfo != null) {
            return launcherActivityInfo.getLabel();
        }
        if (deepShortcut != null) {
            CharSequence label = deepShortcut.shortcutInfo.getShortLabel();
            return TextUtils.isEmpty(label) ? deepShortcut.shortcutInfo.getLongLabel() : label;
        }
        if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && intent != null) {
            try {
                PackageManager pm = context.getPackageManager();
                return pm.getActivityInfo(intent.getComponent(), 0).loadLabel(pm);
            } catch (Exception e) {
                return title;
            }
        }
        return title;
    }

    public String getShortcutId() {
        // The deep shortcut's id wins. Otherwise the "shortcut_id" extra of the intent is used,
        // and null when there is no intent.
        return deepShortcut != null ? deepShortcut.getId()
                : intent != null ? intent.getStringExtra("shortcut_id") : null;
    }

    /** Key of a deep shortcut: its package, id and user. */
    public String getDeepShortcutId() {
        // Example: package "p", shortcut id "s" and user id 0 give "p/s/0". A null package or id
        // appears as the text "null".
        return getPackageName() + "/" + getShortcutId() + "/" + getUserId();
    }

    public ShortcutIcon getIconView() {
        return iconView;
    }

    /** Same as getIconView. */
    public ShortcutIcon getShortcutIcon() {
        return iconView;
    }

    /** Same as getIconView. */
    public ShortcutIcon getIcon() {
        return iconView;
    }

    public void setIconView(ShortcutIcon iconView) {
        this.iconView = iconView;
    }

    public Drawable getIcon(Context context) {
        // A cached icon is returned as is. Otherwise loadIcon also caches what it finds, so later
        // calls skip the lookup.
        return icon != null ? icon : loadIcon(context);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        // icon and iconDrawable stay equal. iconBitmap changes only for a BitmapDrawable; any
        // other drawable leaves the previous bitmap in place.
        this.iconDrawable = icon;
        if (icon instanceof BitmapDrawable) {
            iconBitmap = ((BitmapDrawable) icon).getBitmap();
        }
    }

    public void setIcon(Bitmap bitmap) {
        setIconBitmap(bitmap);
    }

    public void setIconBitmap(Bitmap bitmap) {
        iconBitmap = bitmap;
        // A null bitmap clears iconBitmap but keeps the current drawables.
        if (bitmap != null) {
            icon = new BitmapDrawable(Resources.getSystem(), bitmap);
            iconDrawable = icon;
        }
    }

    /** The icon with the icon loader of the running core. */
    public Drawable loadIcon(Context context) {
        return loadIcon(context, LauncherCore.getInstance(context).widgetModel, null);
    }

    /**
     * Loads the icon once: a custom or stored bitmap first, else the app's icon for the user,
     * else the icon resource, else the loader's default.
     */
    public Drawable loadIcon(Context context, IconLoader iconLoader, Object source) {
        // customIcon replaces even an already cached icon. The bitmap and source branches apply
        // only while icon is null, and at most one of them runs.
        if (customIcon != null) {
            icon = customIcon;
        } else if (icon == null && iconBitmap != null) {
            icon = new BitmapDrawable(context.getResources(), iconBitmap);
        } else if (icon == null && source instanceof LauncherActivityInfo) {
            icon = ((LauncherActivityInfo) source).getIcon(0);
        } else if (icon == null && source instanceof Drawable) {
            icon = (Drawable) source;
        }
        if (icon == null && iconInfo != null) {
            icon = loadIconResource(context, iconInfo);
        }
        // The loader is the last step. An app item with a target component is looked up by
        // component and user, any other item by its intent, and then the loader's default icon is
        // used. With a null loader the result can stay null.
        if (icon == null && iconLoader != null) {
            ComponentName target = getTargetComponent();
            if (itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && target != null) {
                icon = iconLoader.loadAppIcon(target, getUser());
            } else if (intent != null) {
                icon = iconLoader.loadShortcutIcon(intent, 0, getUser());
            }
            if (icon == null) {
                icon = iconLoader.defaultActivityIcon;
            }
        }
        iconDrawable = icon;
        return icon;
    }

    private static Drawable loadIconResource(Context context, Intent.ShortcutIconResource res) {
        try {
            // The resource is looked up by its full name in the owning app. An id of 0 or any
            // exception gives null, so loadIcon falls through to the loader.
            Resources resources = context.getPackageManager().getResourcesForApplication(res.packageName);
            int id = resources.getIdentifier(res.resourceName, null, null);
            return id != 0 ? resources.getDrawable(id, null) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reloads the icon from its resource. */
    public void updateIcon(Intent.ShortcutIconResource iconResource, Context context) {
        iconInfo = iconResource;
        // The cached icon, bitmap and custom icon must be cleared first, since loadIcon prefers
        // each of them over iconInfo.
        icon = null;
        iconBitmap = null;
        customIcon = null;
        loadIcon(context);
        if (iconView != null) {
            iconView.updateInfo(MainApplication.getLauncher(), this);
        }
    }

    public void setMessage(String message, boolean animate) {
        // The message is kept even without a view. ShortcutIcon.updateInfo shows it on the next
        // bind unless hideMessage is set.
        this.message = message;
        if (iconView != null) {
            iconView.setMessage(message);
        }
    }

    public void setBadge(String badge, boolean animate) {
        badgeText = badge;
        // The badge is shown through the same message text.
        setMessage(badge, animate);
    }

    public boolean isDisabled() {
        // True when either the stored flags or the runtime flags have bit 1 set.
        return (flags & 1) != 0 || (runtimeStatusFlags & 1) != 0;
    }

    /** The stored disabled bit (flags bit 1). */
    public boolean isFlagSet() {
        return (flags & 1) != 0;
    }

    public void setPending(boolean pending) {
        if (pending) {
            // Bit 8 of flags marks a pending install. isPendingInstall is also true for itemType
            // 15, whatever this bit says.
            flags |= 8;
        } else {
            flags &= ~8;
        }
    }

    public boolean isPendingInstall() {
        return (flags & 8) != 0 || itemType == 15;
    }

    public boolean isPlaceholder() {
        return itemType == 15;
    }

    public boolean isAppShortcut() {
        return itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    /** An app shortcut that the default layout put there. */
    public boolean isPresetApp() {
        // False for items built from an AppInfo and for items with a positive newInstallTime.
        return itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && !createdFromAppInfo && !isNewInstalled();
    }

    public boolean isNewInstalled() {
        return newInstallTime > 0;
    }

    public boolean isInFolder() {
        // Any positive container counts as a folder.
        return container > 0;
    }

    @Override
    public boolean isDeepShortcut() {
        return itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
    }

    @Override
    public boolean needsSyncOnDrop() {
        return isDeepShortcut() && deepShortcut != null;
    }

    public void onLaunched() {
        // Clearing newInstallTime makes isNewInstalled false, and the rebind refreshes the view.
        newInstallTime = 0;
        if (iconView != null) {
            iconView.updateInfo(MainApplication.getLauncher(), this);
        }
    }

    public void onLongClicked() {
        onLaunched();
    }

    /** Items put in a new folder leave their cell. */
    public void prepareForGroup() {
        // All three are set to -1 so the item holds no cell or screen of its own.
        cellX = -1;
        cellY = -1;
        screenId = -1;
    }

    public void updateStatus() {
        if (iconView != null) {
            iconView.updateInfo(MainApplication.getLauncher(), this);
        }
    }

    public void updateInDb() {
        LauncherModel.updateItemInDatabase(MainApplication.getInstance(), this);
    }

    public void clearProgress() {
        // Leaves the item with no progress tag, progress -5 and installStatus 0.
        progressTag = null;
        progress = -5;
        installStatus = 0;
    }

    /** Drops the cached icon and title so the next bind loads them again. */
    public void reset() {
        // With icon null, the next getIcon call loads it again. The title is refreshed only when
        // the activity info is known; otherwise the old title stays.
        icon = null;
        iconDrawable = null;
        if (launcherActivityInfo != null) {
            title = launcherActivityInfo.getLabel();
        }
    }

    /** A tap opens what the shortcut points at, from its view; an install placeholder's tap is its own. */
    public boolean handleClick(Launcher launcher, View view) {
        if (isPlaceholder()) {
            // Returning false leaves the tap to the caller. Any other item starts its intent
            // through the launcher and reports the click as handled.
            return false;
        }
        launcher.startItemActivity(intent, this, view);
        return true;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Dropping the view keeps later setMessage or updateStatus calls from touching a view that
        // no longer shows this item.
        iconView = null;
    }

    public void onAddToDatabase(Context context, ContentValues values) {
        writeToValues(context, values);
    }

    @Override
    public void writeToValues(Context context, ContentValues values) {
        super.writeToValues(context, values);
        if (container > 0) {
            // Inside a folder the rank is stored in the cellX column, replacing what the base
            // class wrote there; readFromCursor does the reverse.
            values.put("cellX", rank);
        }
        values.put("title", title != null ? title.toString() : null);
        values.put("intent", intent != null ? intent.toUri(0) : null);
        // The user is stored as its serial number, which readFromCursor maps back to a UserHandle.
        values.put("profileId", ((UserManager) context.getSystemService(Context.USER_SERVICE)).getSerialNumberForUser(getUser()));
        // Non-app items with an icon resource store iconType 0 plus package and resource name.
        // Other non-app, non-deep items with a bitmap store iconType 1 and the PNG bytes. Any
        // other item stores only its package as iconPackage. Example: an intent shortcut holding
        // only a bitmap gets iconType 1 and a PNG blob.
        if (itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && iconInfo != null) {
            values.put("iconType", 0);
            values.put("iconPackage", iconInfo.packageName);
            values.put("iconResource", iconInfo.resourceName);
        } else if (itemType != LauncherSettings.Favorites.ITEM_TYPE_APPLICATION && itemType != LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT && iconBitmap != null) {
            values.put("iconType", 1);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        } else if (getPackageName() != null) {
            values.put("iconPackage", getPackageName());
        }
    }

    @Override
    public void readFromCursor(Context context, Cursor cursor) {
        super.readFromCursor(context, cursor);
        // This runs after the base read, so it uses the container and cellX that read left behind.
        if (container > 0) {
            rank = cellX;
        }
        title = cursor.getString(LauncherSettings.Favorites.INDEX_TITLE);
        String uri = cursor.getString(LauncherSettings.Favorites.INDEX_INTENT);
        if (uri != null) {
            try {
                // A malformed URI is only logged, and intent and componentName keep their previous
                // values.
                intent = Intent.parseUri(uri, 0);
                componentName = intent.getComponent();
            } catch (URISyntaxException e) {
                Log.w("ShortcutInfo2", "bad intent " + uri);
            }
        }
        // A null profile column gives -1 and no handle. A serial with no matching user also gives
        // null, and both fall back to the current process's user.
        long serial = cursor.isNull(LauncherSettings.Favorites.INDEX_PROFILE_ID) ? -1
                : cursor.getLong(LauncherSettings.Favorites.INDEX_PROFILE_ID);
        UserHandle handle = serial < 0 ? null
                : ((UserManager) context.getSystemService(Context.USER_SERVICE)).getUserForSerialNumber(serial);
        user = handle != null ? handle : Process.myUserHandle();
        // iconType 1 decodes the stored PNG through setIconBitmap. Otherwise an icon resource is
        // rebuilt only when both package and resource are non-empty, so rows holding only
        // iconPackage leave iconInfo unset.
        if (cursor.getInt(LauncherSettings.Favorites.INDEX_ICON_TYPE) == 1) {
            byte[] data = cursor.getBlob(LauncherSettings.Favorites.INDEX_ICON);
            if (data != null) {
                setIconBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        } else {
            String iconPackage = cursor.getString(LauncherSettings.Favorites.INDEX_ICON_PACKAGE);
            String iconResource = cursor.getString(LauncherSettings.Favorites.INDEX_ICON_RESOURCE);
            if (!TextUtils.isEmpty(iconPackage) && !TextUtils.isEmpty(iconResource)) {
                iconInfo = new Intent.ShortcutIconResource();
                iconInfo.packageName = iconPackage;
                iconInfo.resourceName = iconResource;
            }
        }
    }

    @Override
    public String toString() {
        return "ShortcutInfo2(title=" + title + " " + super.toString() + ")";
    }
}
