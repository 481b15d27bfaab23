/*
 * Turns a layout XML resource into favorites rows, and reports how many rows were written and
 * which desktop screens they landed on. parseLayout walks the root's children. parseAndAddNode
 * puts each item's position into the shared values, and a TagParser looked up by tag name adds its
 * own columns and inserts the row through the callback. Subclasses supply both handler maps and
 * bindAppWidget. The primary map must exist before any item is read, because the hotseat check and
 * folder contents both depend on it.
 */
package com.miui.home.launcher.layout;

import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.HomeIntentFactory;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.launcher.LauncherSettings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a layout XML (root tag rootTag) into rows of the favorites table. Each child of the root
 * is one item; its attributes container ("hotseat" or the desktop), screen, x and y place it, and
 * the tag names the parser that writes the row through the callback. Tags that fit one cell
 * (matchesWorkspaceTag) use the primary parsers, the others (widgets, folders, gadgets) the
 * extended ones; the hotseat takes one-cell items only.
 */
public abstract class BaseLayoutParser {
    private static final String TAG = "BaseLayoutParser";
    protected final Context context;
    protected final AppWidgetHost appWidgetHost;
    protected final LayoutParserCallback callback;
    protected final Resources resources;
    protected final int layoutId;
    protected final String rootTag;
    protected final PackageManager packageManager;
    /**
     * One row buffer reused for every item. Each item, and each folder child, clears it before
     * setting its own position, so columns from the previous row don't carry over.
     */
    protected final ContentValues values = new ContentValues();
    protected final String tableName = "favorites";
    /**
     * Null until parseLayout builds it. Until then matchesWorkspaceTag returns false for every
     * tag, and FolderTagParser relies on it to look up folder children.
     */
    private HashMap<String, TagParser> primaryHandlers;

    /** Writes one item; returns its row id, or -1 when nothing was written. */
    public interface TagParser {
        /**
         * Called with the parser on the item's start tag and values already holding its container,
         * screen and cell. A parser that reads child tags must stop on its own end tag, so the
         * caller's loop resumes at the next sibling.
         */
        long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException;
    }

    protected BaseLayoutParser(Context context, AppWidgetHost appWidgetHost, LayoutParserCallback callback,
                               Resources resources, int layoutId, String rootTag) {
        this.context = context;
        this.appWidgetHost = appWidgetHost;
        this.callback = callback;
        this.resources = resources;
        this.layoutId = layoutId;
        this.rootTag = rootTag;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Maps tag names to parsers for one-cell items. Its keys decide matchesWorkspaceTag, which
     * tags the hotseat accepts and which children a folder accepts.
     */
    protected abstract HashMap<String, TagParser> createPrimaryHandlers();

    /**
     * Maps tag names to parsers for everything else. It is consulted when a tag is not one cell,
     * or when its primary entry is null, and is built once per parseLayout call.
     */
    protected abstract HashMap<String, TagParser> createExtendedHandlers();

    /** Reads the layout; the desktop screens it uses are added to screenIds. Returns the items written. */
    public int parseLayout(ArrayList<Long> screenIds) {
        int count = 0;
        // try-with-resources closes the XML parser whether the walk ends normally or by an
        // exception.
        try (XmlResourceParser parser = resources.getXml(layoutId)) {
            beginDocument(parser, rootTag);
            parseWorkspaceAttributes(parser);
            // Assigned to the field before any child is read, because parseAndAddNode and folder
            // parsing look tags up in it.
            primaryHandlers = createPrimaryHandlers();
            HashMap<String, TagParser> extendedHandlers = createExtendedHandlers();
            // Depth of the root tag. The loop runs until the root's own end tag, or until the end
            // of the document if the XML is cut short.
            int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    // Folder and widget parsers consume their children up to their own end tag, so
                    // those nested tags do not come back to this loop as items.
                    count += parseAndAddNode(parser, extendedHandlers, screenIds);
                }
            }
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            // A malformed layout or a failing parser stops the walk. The count of rows written
            // before the error is still returned, and nothing here removes those rows.
            Log.e(TAG, "Error parsing layout", e);
        }
        return count;
    }

    private int parseAndAddNode(XmlResourceParser parser, HashMap<String, TagParser> extendedHandlers,
                                ArrayList<Long> screenIds) throws IOException, XmlPullParserException {
        values.clear();
        boolean hotseat = "hotseat".equals(getAttributeValue(parser, "container"));
        // A missing or non-numeric screen, x or y falls back to 0 through parseLong, so an item
        // without them lands on screen 0 at cell (0, 0).
        long screen = parseLong(getAttributeValue(parser, "screen"), 0);
        int x = (int) parseLong(getAttributeValue(parser, "x"), 0);
        int y = (int) parseLong(getAttributeValue(parser, "y"), 0);
        values.put("container", hotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT : LauncherSettings.Favorites.CONTAINER_DESKTOP);
        // In the hotseat the x attribute doubles as the screen. For example, a hotseat item at
        // x=2, y=0 gets screen 2, cellX 2 and cellY 0, and its screen attribute goes unused.
        values.put("screen", hotseat ? x : screen);
        values.put("cellX", x);
        values.put("cellY", y);
        boolean oneCell = matchesWorkspaceTag(parser);
        // A widget or folder placed in the hotseat is dropped before any tag parser runs, so
        // nothing is written for it.
        if (hotseat && !oneCell) {
            Log.w(TAG, "Ignoring " + parser.getName() + " in the hotseat");
            return 0;
        }
        // A one-cell tag tries the primary map first and falls back to the extended map only if
        // its primary entry is null. Any other tag goes straight to the extended map.
        TagParser tagParser = oneCell ? primaryHandlers.get(parser.getName()) : null;
        if (tagParser == null) {
            tagParser = extendedHandlers.get(parser.getName());
        }
        if (tagParser == null) {
            Log.w(TAG, "Ignoring unknown element " + parser.getName());
            return 0;
        }
        long id = tagParser.parseAndAdd(parser);
        // A negative id means the tag parser wrote nothing, so the item is not counted and its
        // screen is not recorded.
        if (id < 0) {
            return 0;
        }
        // Desktop screens are recorded once each, and only after a row was written. For example,
        // items written on screens 0, 0 and 2 add 0 and 2 to an empty list. Hotseat items add
        // nothing, since their screen is a hotseat position.
        if (!hotseat && !screenIds.contains(screen)) {
            screenIds.add(screen);
        }
        return 1;
    }

    /** Whether the tag is an item of one cell, written by a primary parser. */
    protected boolean matchesWorkspaceTag(XmlResourceParser parser) {
        // Subclasses may override this check.
        return primaryHandlers != null && primaryHandlers.containsKey(parser.getName());
    }

    /** Attributes of the root tag. */
    protected void parseWorkspaceAttributes(XmlResourceParser parser) {
    }

    /** Writes a shortcut row with the values already set for its position. */
    protected long addShortcut(String title, Intent intent, int type) {
        // The id is taken before the insert, so a failed insert still uses up an id while the
        // method returns -1.
        long id = callback.generateNewItemId();
        // The intent is stored as its URI string. It sits next to the position set by
        // parseAndAddNode or FolderTagParser and any columns the caller added, such as iconPackage
        // or itemFlags.
        values.put("intent", intent.toUri(0));
        values.put("title", title);
        values.put("itemType", type);
        values.put("spanX", 1);
        values.put("spanY", 1);
        values.put("_id", id);
        // profileId records the serial number of the user this process runs as.
        values.put("profileId", ((UserManager) context.getSystemService(Context.USER_SERVICE))
                .getSerialNumberForUser(Process.myUserHandle()));
        if (callback.insertAndCheck(tableName, values) < 0) {
            return -1;
        }
        return id;
    }

    public static String getAttributeValue(XmlResourceParser parser, String attribute) {
        // An attribute in the app's res-auto namespace wins over the namespace-less one of the
        // same name. The result is null when neither is present.
        String value = parser.getAttributeValue("http://schemas.android.com/apk/res-auto/com.miui.home", attribute);
        return value != null ? value : parser.getAttributeValue(null, attribute);
    }

    public static int getAttributeResourceValue(XmlResourceParser parser, String attribute) {
        // 0 stands for no resource here. The namespace-less attribute is tried next, and 0 comes
        // back when neither yields a resource.
        int value = parser.getAttributeResourceValue("http://schemas.android.com/apk/res-auto/com.miui.home", attribute, 0);
        return value != 0 ? value : parser.getAttributeResourceValue(null, attribute, 0);
    }

    /** Moves to the first tag and checks that it is the expected root. */
    public static void beginDocument(XmlPullParser parser, String rootTag) throws XmlPullParserException, IOException {
        int type;
        // Text, comments and other events before the first tag are skipped.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // skip to the first tag
        }
        // A document without any tag, or whose first tag is not rootTag, throws here. parseLayout
        // then logs the error and writes nothing.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        if (!parser.getName().equals(rootTag)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + rootTag);
        }
    }

    private static long parseLong(String value, long fallback) {
        // Null or empty input gives the fallback, as does anything Long.parseLong rejects, such as
        // "1.5" or "abc".
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The activity's info under this name, or under the package's canonical name; null when absent. */
    private ActivityInfo findActivity(ComponentName component) {
        try {
            return packageManager.getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the package part is mapped, and the class name is reused unchanged. Any failure
            // of the second lookup returns null.
            String[] names = packageManager.currentToCanonicalPackageNames(new String[]{component.getPackageName()});
            try {
                return packageManager.getActivityInfo(new ComponentName(names[0], component.getClassName()), 0);
            } catch (PackageManager.NameNotFoundException e2) {
                return null;
            }
        }
    }

    /** An installed app: packageName and className. */
    public class AppIconParser implements TagParser {
        @Override
        public long parseAndAdd(XmlResourceParser parser) {
            String packageName = getAttributeValue(parser, "packageName");
            String className = getAttributeValue(parser, "className");
            // Both names are required; without either one the tag writes nothing.
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                return -1;
            }
            ActivityInfo info = findActivity(new ComponentName(packageName, className));
            // An app that is not installed is skipped rather than written as pending, unlike in
            // AutoInstallParser.
            if (info == null) {
                Log.d(TAG, "Ignoring absent app " + packageName + "/" + className);
                return -1;
            }
            // The component and iconPackage come from the resolved ActivityInfo, so a package
            // found under its canonical name is stored under that name. The title is the
            // activity's label, not a tag attribute.
            Intent intent = HomeIntentFactory.create().setComponent(new ComponentName(info.packageName, info.name));
            values.put("iconPackage", info.packageName);
            return addShortcut(info.loadLabel(packageManager).toString(), intent, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        }
    }

    /** An app the store installs later: a pending icon (itemFlags 8) while it is absent. */
    public class AutoInstallParser implements TagParser {
        @Override
        public long parseAndAdd(XmlResourceParser parser) {
            String packageName = getAttributeValue(parser, "packageName");
            String className = getAttributeValue(parser, "className");
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                return -1;
            }
            // Unlike AppIconParser, an absent activity still produces a row, and its component
            // then uses the tag's own names.
            ActivityInfo info = findActivity(new ComponentName(packageName, className));
            Intent intent = HomeIntentFactory.create().setComponent(info != null
                    ? new ComponentName(info.packageName, info.name) : new ComponentName(packageName, className));
            // The title is the installed activity's label, else the tag's title attribute, else
            // the package name.
            String title = info != null ? info.loadLabel(packageManager).toString() : getAttributeValue(parser, "title");
            // iconPackage is the tag's package name, even when the activity resolved under a
            // canonical name.
            values.put("iconPackage", packageName);
            if (info == null) {
                values.put("itemFlags", 8);
            }
            return addShortcut(title != null ? title : packageName, intent, LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        }
    }

    /**
     * A folder: its title (a string resource, or a key "package:string/name" kept as the folder's
     * label) and its items, one cell each, in order. A folder may start empty (recommendations fill it).
     */
    public class FolderTagParser implements TagParser {
        @Override
        public long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException {
            String title;
            String titleKey = null;
            int titleRes = getAttributeResourceValue(parser, "title");
            if (titleRes != 0) {
                // For a resource reference, the text comes from these resources, and titleKey
                // becomes the resource's full name in package:type/entry form.
                title = resources.getString(titleRes);
                titleKey = resources.getResourceName(titleRes);
            } else {
                String value = getAttributeValue(parser, "title");
                if (value != null && value.contains(":string/")) {
                    titleKey = value;
                    // If resolveTitle yields null, the raw key itself becomes the title. A value
                    // without ":string/" is used as the title with no key, so label stays null.
                    CharSequence resolved = LauncherModel.resolveTitle(context, value);
                    title = resolved != null ? resolved.toString() : value;
                } else {
                    title = value;
                }
            }
            // Copies the folder's own position now, because each child below clears and refills
            // the shared values.
            ContentValues folderValues = new ContentValues(values);
            // The folder id is taken before the children are read, so each child row can name it
            // as its container. The children are therefore inserted before the folder row.
            long folderId = callback.generateNewItemId();
            int rank = 0;
            int depth = parser.getDepth();
            int type;
            // Reads up to the folder's own end tag and leaves the parser there for parseLayout.
            while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                values.clear();
                // Each child sits at screen 0 and cellY 0, with cellX equal to its rank in the
                // folder.
                values.put("container", folderId);
                values.put("screen", 0);
                values.put("cellX", rank);
                values.put("cellY", 0);
                // A tag with no primary parser writes nothing. rank grows only for written
                // children, so skipped ones leave no gap: children A, absent B and C get cellX 0
                // and 1.
                TagParser child = primaryHandlers.get(parser.getName());
                if (child != null && child.parseAndAdd(parser) >= 0) {
                    rank++;
                }
            }
            values.clear();
            // The saved folder position replaces whatever the last child left in values, before
            // the folder's own columns are added.
            values.putAll(folderValues);
            values.put("_id", folderId);
            values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_FOLDER);
            values.put("title", title);
            values.put("label", titleKey);
            values.put("spanX", 1);
            values.put("spanY", 1);
            return callback.insertAndCheck(tableName, values) < 0 ? -1 : folderId;
        }
    }

    /**
     * A widget of packageName/className with its spanX and spanY; <extra key value> children go
     * to the widget as its options. bindAppWidget allocates, binds and writes it.
     */
    public abstract class AppWidgetTagParser implements TagParser {
        @Override
        public long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException {
            String packageName = getAttributeValue(parser, "packageName");
            String className = getAttributeValue(parser, "className");
            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                return -1;
            }
            // itemType, together with the position from parseAndAddNode, is in the shared values
            // before bindAppWidget runs.
            values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET);
            String spanX = getAttributeValue(parser, "spanX");
            String spanY = getAttributeValue(parser, "spanY");
            // Spans are set only when both are given, and they stay as the attribute strings. If
            // either is missing, neither column is set here.
            if (!TextUtils.isEmpty(spanX) && !TextUtils.isEmpty(spanY)) {
                values.put("spanX", spanX);
                values.put("spanY", spanY);
            }
            Bundle extras = new Bundle();
            int depth = parser.getDepth();
            int type;
            // Reads up to the widget's own end tag and leaves the parser there. An extra without
            // both a key and a value is dropped, and every other child tag is ignored.
            while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (type == XmlPullParser.START_TAG && "extra".equals(parser.getName())) {
                    String key = getAttributeValue(parser, "key");
                    String value = getAttributeValue(parser, "value");
                    if (key != null && value != null) {
                        extras.putString(key, value);
                    }
                }
            }
            // The component is built from the tag's names as given; no installed-activity lookup
            // is done for widgets.
            return bindAppWidget(new ComponentName(packageName, className), extras);
        }

        /**
         * Must return the row id, or a negative value when nothing was written, since
         * parseAndAddNode treats anything below 0 as skipped.
         */
        protected abstract long bindAppWidget(ComponentName componentName, Bundle configParams);
    }
}
