/*
 * Turns the workspace section of a default-layout XML resource into rows inserted through the
 * callback into the parser's table. The handler maps send each tag name to a TagParser, and each
 * parser returns the new row id or -1 when the entry is skipped or its insert fails. Every parser
 * fills the same shared values set before insert. Gadget tags and gadget-style widgets resolve
 * their names through toGadgetType and GadgetManager. Other app widgets are checked against the
 * package manager, bound through WidgetBinder, and have their allocated id deleted again if the
 * row cannot be stored.
 */
package com.miui.home.launcher.layout;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.GridUtils;
import com.miui.home.launcher.LauncherSettings;
import com.miui.home.launcher.data.pref.DefaultPrefManager;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.gadget.GadgetManager;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.platform.WidgetBinder;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class WorkspaceLayoutParser extends BaseLayoutParser {
    /**
     * Passes "workspace" to the base parser, alongside the default layout resource id and the
     * widget host that later allocates widget ids.
     */
    public WorkspaceLayoutParser(Context context, AppWidgetHost appWidgetHost, LayoutParserCallback infoContext, Resources resources, int defaultResId) {
        super(context, appWidgetHost, infoContext, resources, defaultResId, "workspace");
    }

    @Override
    protected final HashMap<String, BaseLayoutParser.TagParser> createPrimaryHandlers() {
        Resources resources = this.resources;
        HashMap hashMap = new HashMap();
        hashMap.put("appicon", new BaseLayoutParser.AppIconParser());
        hashMap.put("shortcut", new ShortcutParser(resources));
        hashMap.put("resolve", new FallbackGroupParser());
        hashMap.put("autoinstall", new BaseLayoutParser.AutoInstallParser());
        return hashMap;
    }

    @Override
    protected final HashMap<String, TagParser> createExtendedHandlers() {
        HashMap<String, TagParser> parsers = new HashMap();
        parsers.put("appicon", new AppIconParser());
        parsers.put("appwidget", new AppWidgetItemParser());
        parsers.put("shortcut", new ShortcutParser(this.resources));
        parsers.put("resolve", new FallbackGroupParser());
        parsers.put("folder", new FolderParser());
        parsers.put("gadget", new GadgetParser());
        parsers.put("global_search_widget", new DefaultGadgetParser());
        parsers.put("autoinstall", new AutoInstallParser());
        return parsers;
    }

    // Maps a gadget name from the layout XML to a gadget type id, -1 if unknown.
    private static int toGadgetType(String gadgetName) {
        char c = '\uffff';
        switch (gadgetName.hashCode()) {
            case -1253600828:
                if (gadgetName.equals("global_search")) {
                    c = 2;
                    break;
                }
                break;
            case -357683868:
                if (gadgetName.equals("clear_button")) {
                    c = 3;
                    break;
                }
                break;
            case 1078184864:
                if (gadgetName.equals("clock2x4")) {
                    c = 0;
                    break;
                }
                break;
            case 1078185825:
                if (gadgetName.equals("clock3x4")) {
                    c = 1;
                    break;
                }
                break;
        }
        // Example: "clock3x4" returns 8 only when alternative gadgets are on and the 3x4
        // alternative clock is supported, otherwise 22; "clock2x4" needs only the first flag to
        // return 6; any unmatched name returns -1.
        switch (c) {
            case 0:
                if (LauncherUtils2.useAlternativeGadgets()) {
                    return 6;
                }
                return 20;
            case 1:
                if (LauncherUtils2.useAlternativeGadgets() && LauncherUtils2.supportsAlternativeClock3x4()) {
                    return 8;
                }
                return 22;
            case 2:
                return 21;
            case 3:
                return 12;
            default:
                return -1;
        }
    }

    @Override
    protected final boolean matchesWorkspaceTag(XmlResourceParser parser) {
        // Accepts a tag if the base class accepts it, if it is any "resolve" group, or if it is a
        // "gadget" whose resolved GadgetInfo spans exactly 1x1. Example: gadgetName "clear_button"
        // maps to type 12 and passes only if that info reports spanX 1 and spanY 1; a gadget with
        // no gadgetName or no info fails this test.
        boolean z;
        String name = parser.getName();
        if ("gadget".equals(name)) {
            String gadgetName = getAttributeValue(parser, "gadgetName");
            GadgetInfo info = gadgetName == null ? null : GadgetManager.getGadgetInfo(toGadgetType(gadgetName));
            if (info != null && info.spanX == 1 && info.spanY == 1) {
                z = true;
                return super.matchesWorkspaceTag(parser) || "resolve".equals(name) || z;
            }
        }
        z = false;
        return super.matchesWorkspaceTag(parser) || "resolve".equals(name) || z;
    }

    protected final long insertGadget(GadgetInfo info) {
        // The item id is generated before the insert, so an id is consumed even when
        // insertAndCheck fails and -1 is returned.
        long id = this.callback.generateNewItemId();
        // Only the span, item type, gadget id and _id are set here; any other keys already in the
        // shared values set, such as position fields, go into the same insert.
        ContentValues contentValues = this.values;
        contentValues.put("spanX", Integer.valueOf(info.spanX));
        contentValues.put("spanY", Integer.valueOf(info.spanY));
        contentValues.put("itemType", Integer.valueOf(LauncherSettings.Favorites.ITEM_TYPE_GADGET));
        contentValues.put("appWidgetId", Integer.valueOf(info.gadgetId));
        contentValues.put("_id", Long.valueOf(id));
        if (this.callback.insertAndCheck(this.tableName, this.values) < 0) {
            return -1;
        }
        return id;
    }

    @Override
    protected final void parseWorkspaceAttributes(XmlResourceParser parser) {
        // The base attributes are read first, then the optional defaultScreen.
        super.parseWorkspaceAttributes(parser);
        String defaultScreen = getAttributeValue(parser, "defaultScreen");
        // A non-empty defaultScreen must be a decimal number, because Long.valueOf throws
        // NumberFormatException on anything else; the value is committed to the default-screen
        // preference at once rather than applied later.
        if (!TextUtils.isEmpty(defaultScreen)) {
            DefaultPrefManager.sInstance.putLongWithCommit("pref_default_screen", Long.valueOf(defaultScreen));
        }
    }

    final class FolderParser extends FolderTagParser {
        private FolderParser() {
        }

        @Override
        public final long parseAndAdd(XmlResourceParser xmlResourceParser) throws IOException, XmlPullParserException {
            // A zero resource id means the tag has no folderItems reference, so its children are
            // read inline.
            int folderItemsResId = getAttributeResourceValue(xmlResourceParser, "folderItems");
            if (folderItemsResId != 0) {
                // The referenced XML must have a root "folder" element, which beginDocument
                // checks; its children are then parsed as the folder's items in place of the tag's
                // own children.
                XmlResourceParser folderItemsParser = WorkspaceLayoutParser.this.resources.getXml(folderItemsResId);
                try {
                    BaseLayoutParser.beginDocument(folderItemsParser, "folder");
                    return super.parseAndAdd(folderItemsParser);
                } finally {
                    // The separate parser is closed in finally, so an exception during parsing
                    // does not leave the resource parser open.
                    folderItemsParser.close();
                }
            }
            return super.parseAndAdd(xmlResourceParser);
        }
    }

    public final class FallbackGroupParser implements TagParser {
        /**
         * Only app icons and shortcuts can act as alternatives inside a fallback group; any other
         * child tag is logged and skipped.
         */
        private final HashMap<String, TagParser> childParsers;

        public FallbackGroupParser() {
            this.childParsers = new HashMap();
            this.childParsers.put("appicon", new AppIconParser());
            this.childParsers.put("shortcut", new ShortcutParser(WorkspaceLayoutParser.this.resources));
        }

        private FallbackGroupParser(HashMap<String, TagParser> childParsers) {
            this.childParsers = childParsers;
        }

        @Override
        public final long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException {
            long id = -1;
            // The group's own depth marks where it ends: the loop returns when it reaches an
            // END_TAG (3) at or above this depth, so nested children are consumed without ending
            // the group.
            int depth = parser.getDepth();
            while (true) {
                int next = parser.next();
                if (next != 3 || parser.getDepth() > depth) {
                    // A START_TAG (2) is tried only while no child has yet produced a non-negative
                    // id, so the first child that succeeds wins. Example: an appicon that returns
                    // -1 is followed by a shortcut that returns 42, so the group returns 42 and
                    // any later children are read past without being inserted.
                    if (next == 2 && id <= -1) {
                        String name = parser.getName();
                        TagParser childParser = this.childParsers.get(name);
                        if (childParser != null) {
                            id = childParser.parseAndAdd(parser);
                        } else {
                            Log.e("DefaultLayoutParser", "Fallback groups can contain only favorites, found " + name);
                        }
                    }
                } else {
                    return id;
                }
            }
        }
    }

    protected final class ShortcutParser implements TagParser {
        private final Resources resources;

        public ShortcutParser(Resources resources) {
            this.resources = resources;
        }

        @Override
        public final long parseAndAdd(XmlResourceParser parser) {
            // All four of title, iconResource, packageName and className are required; if any is
            // null or empty the shortcut is skipped with -1 before anything is written to values.
            String title = BaseLayoutParser.getAttributeValue(parser, "title");
            String iconResource = BaseLayoutParser.getAttributeValue(parser, "iconResource");
            String packageName = BaseLayoutParser.getAttributeValue(parser, "packageName");
            String className = BaseLayoutParser.getAttributeValue(parser, "className");
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(iconResource) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                Log.d("DefaultLayoutParser", "Ignoring shortcut");
                return -1;
            }
            Intent intent = new Intent();
            // The intent names an explicit component; the action is copied from the "action"
            // attribute as is, so it stays null when the attribute is missing.
            intent.setClassName(packageName, className);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setAction(BaseLayoutParser.getAttributeValue(parser, "action"));
            String uri = BaseLayoutParser.getAttributeValue(parser, "uri");
            if (uri != null) {
                intent.setData(Uri.parse(uri));
            }
            WorkspaceLayoutParser.this.values.put("iconResource", iconResource);
            // iconResource must contain a colon (58 is ':'); the text before the first colon
            // becomes iconPackage. Example: "com.example:drawable/ic" gives "com.example".
            WorkspaceLayoutParser.this.values.put("iconPackage", iconResource.substring(0, iconResource.indexOf(58)));
            WorkspaceLayoutParser.this.values.put("iconType", Integer.valueOf(0));
            // isShortcut is written only when retained is exactly "true"; otherwise the key is
            // left as it already is in values.
            if ("true".equals(BaseLayoutParser.getAttributeValue(parser, "retained"))) {
                WorkspaceLayoutParser.this.values.put("isShortcut", Integer.valueOf(1));
            }
            return WorkspaceLayoutParser.this.addShortcut(title, intent, LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT);
        }
    }

    protected final class GadgetParser implements TagParser {
        @Override
        public final long parseAndAdd(XmlResourceParser parser) {
            // An empty name returns -1 without touching values, and a name that yields no
            // GadgetInfo also returns -1.
            String gadgetName = BaseLayoutParser.getAttributeValue(parser, "gadgetName");
            if (TextUtils.isEmpty(gadgetName)) {
                return -1;
            }
            GadgetInfo info = GadgetManager.getGadgetInfo(WorkspaceLayoutParser.toGadgetType(gadgetName));
            if (info == null) {
                return -1;
            }
            return WorkspaceLayoutParser.this.insertGadget(info);
        }
    }

    protected final class DefaultGadgetParser extends AppWidgetItemParser {
        @Override
        public final long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException {
            // When alternative gadgets are enabled, the tag is first tried as an app widget from
            // its packageName and className attributes; only if that returns -1 does it fall back
            // to gadget type 21.
            if (LauncherUtils2.useAlternativeGadgets()) {
                long id = super.parseAndAdd(parser);
                if (-1 != id) {
                    return id;
                }
            }
            // Type 21 is the same type toGadgetType gives "global_search", and the insert below
            // sets the same fields as insertGadget.
            GadgetInfo info = GadgetManager.getGadgetInfo(21);
            if (info == null) {
                Log.d("DefaultLayoutParser", "Ignoring this gadget");
                return -1;
            }
            long id2 = WorkspaceLayoutParser.this.callback.generateNewItemId();
            ContentValues contentValues = WorkspaceLayoutParser.this.values;
            contentValues.put("spanX", Integer.valueOf(info.spanX));
            contentValues.put("spanY", Integer.valueOf(info.spanY));
            contentValues.put("itemType", Integer.valueOf(LauncherSettings.Favorites.ITEM_TYPE_GADGET));
            contentValues.put("appWidgetId", Integer.valueOf(info.gadgetId));
            contentValues.put("_id", Long.valueOf(id2));
            if (WorkspaceLayoutParser.this.callback.insertAndCheck(WorkspaceLayoutParser.this.tableName, WorkspaceLayoutParser.this.values) < 0) {
                return -1;
            }
            return id2;
        }
    }

    protected class AppWidgetItemParser extends AppWidgetTagParser {
        @Override
        public long parseAndAdd(XmlResourceParser parser) throws IOException, XmlPullParserException {
            String packageName = BaseLayoutParser.getAttributeValue(parser, "packageName");
            String className = BaseLayoutParser.getAttributeValue(parser, "className");
            // Both packageName and className must be non-empty, or the tag is skipped with -1.
            if (!TextUtils.isEmpty(packageName)) {
                if (!TextUtils.isEmpty(className)) {
                    // For the launcher's own package, className is treated as a gadget name and
                    // resolved through toGadgetType; every other package goes to the base widget
                    // parser.
                    if (TextUtils.equals(packageName, WorkspaceLayoutParser.this.context.getPackageName())) {
                        if (TextUtils.isEmpty(className)) {
                            Log.d("DefaultLayoutParser", "className empty.. Ignoring gadget");
                            return -1;
                        }
                        GadgetInfo info = GadgetManager.getGadgetInfo(WorkspaceLayoutParser.toGadgetType(className));
                        if (info == null) {
                            Log.d("DefaultLayoutParser", "info null.. Ignoring gadget");
                            return -1;
                        }
                        return WorkspaceLayoutParser.this.insertGadget(info);
                    }
                    return super.parseAndAdd(parser);
                }
            }
            return -1;
        }

        @Override
        protected final long bindAppWidget(ComponentName componentName, Bundle configParams) {
            // When the provider package is not installed, the widget is not bound. An id is still
            // allocated and the row is stored with item flag 8 and an intent URI that carries the
            // component and the config extras.
            if (!LauncherUtils2.isPackageInstalled(componentName.getPackageName(), WorkspaceLayoutParser.this.context)) {
                // Store the widget entry with its target intent instead of binding it.
                int appWidgetId = WorkspaceLayoutParser.this.appWidgetHost.allocateAppWidgetId();
                Log.d("DefaultLayoutParser", " pai process : appwidget id:  " + appWidgetId);
                WorkspaceLayoutParser.this.values.put("itemFlags", Integer.valueOf(8));
                try {
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.putExtras(configParams);
                    WorkspaceLayoutParser.this.values.put("_id", Long.valueOf(WorkspaceLayoutParser.this.callback.generateNewItemId()));
                    WorkspaceLayoutParser.this.values.put("appWidgetId", Integer.valueOf(appWidgetId));
                    WorkspaceLayoutParser.this.values.put("intent", intent.toUri(0));
                    WorkspaceLayoutParser.this.values.put("itemFlags", Integer.valueOf(8));
                    long id = WorkspaceLayoutParser.this.callback.insertAndCheck(WorkspaceLayoutParser.this.tableName, WorkspaceLayoutParser.this.values);
                    // A failed insert releases the allocated widget id so it is not left unused in
                    // the host.
                    if (id < 0) {
                        WorkspaceLayoutParser.this.appWidgetHost.deleteAppWidgetId(appWidgetId);
                        return id;
                    }
                    return id;
                } catch (RuntimeException ex) {
                    Log.e("DefaultLayoutParser", "pai : Problem allocating appWidgetId", ex);
                }
                return -1;
            }
            try {
                // getReceiverInfo is used only as an existence check for the provider. If it
                // throws, the package name is mapped to its canonical name and the lookup is
                // retried; on success that component replaces the original.
                WorkspaceLayoutParser.this.packageManager.getReceiverInfo(componentName, 0);
            } catch (Exception e) {
                String[] packageNames = WorkspaceLayoutParser.this.packageManager.currentToCanonicalPackageNames(new String[]{componentName.getPackageName()});
                ComponentName component = new ComponentName(packageNames[0], componentName.getClassName());
                try {
                    WorkspaceLayoutParser.this.packageManager.getReceiverInfo(component, 0);
                    componentName = component;
                } catch (Exception e2) {
                    Log.d("DefaultLayoutParser", "Can't find widget provider: " + component.getClassName());
                    return -1;
                }
            }
            long result = -1;
            try {
                // Allocation, binding and insert happen in this order, and each failure after
                // allocation deletes the widget id again. The catch returns result, so an
                // exception thrown after a successful insert, for example from sendBroadcast,
                // still returns the stored row id.
                int appWidgetId = WorkspaceLayoutParser.this.appWidgetHost.allocateAppWidgetId();
                if (WidgetBinder.bindWidget(WorkspaceLayoutParser.this.context, appWidgetId, componentName)) {
                    WorkspaceLayoutParser.this.values.put("appWidgetId", Integer.valueOf(appWidgetId));
                    WorkspaceLayoutParser.this.values.put("appWidgetProvider", componentName.flattenToString());
                    WorkspaceLayoutParser.this.values.put("_id", Long.valueOf(WorkspaceLayoutParser.this.callback.generateNewItemId()));

                    // Spans already in values from the layout are kept. If either is missing, they
                    // are derived from the bound provider's minimum width and height through
                    // GridUtils; when no provider info is available, the spans stay unset.
                    if (TextUtils.isEmpty(WorkspaceLayoutParser.this.values.getAsString("spanX")) ||
                            TextUtils.isEmpty(WorkspaceLayoutParser.this.values.getAsString("spanY"))) {
                        AppWidgetProviderInfo awpi = AppWidgetManager.getInstance(WorkspaceLayoutParser.this.context).getAppWidgetInfo(appWidgetId);
                        if (awpi != null) {
                            Point spans = GridUtils.getWidgetSpans(awpi.minWidth, awpi.minHeight);
                            WorkspaceLayoutParser.this.values.put("spanX", Integer.valueOf(spans.x));
                            WorkspaceLayoutParser.this.values.put("spanY", Integer.valueOf(spans.y));
                        }
                    }
                    result = WorkspaceLayoutParser.this.callback.insertAndCheck(WorkspaceLayoutParser.this.tableName, WorkspaceLayoutParser.this.values);
                    if (result < 0) {
                        WorkspaceLayoutParser.this.appWidgetHost.deleteAppWidgetId(appWidgetId);
                        return result;
                    } else if (!configParams.isEmpty()) {
                        Intent intent = new Intent("com.android.launcher.action.APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE");
                        intent.setComponent(componentName);
                        intent.putExtras(configParams);
                        intent.putExtra("appWidgetId", appWidgetId);
                        WorkspaceLayoutParser.this.context.sendBroadcast(intent);
                        return result;
                    } else {
                        return result;
                    }
                }
                Log.d("DefaultLayoutParser", " Unable to bind app widget id,  cn: " + componentName);
                WorkspaceLayoutParser.this.appWidgetHost.deleteAppWidgetId(appWidgetId);
                return -1;
            } catch (RuntimeException ex2) {
                Log.e("DefaultLayoutParser", "Problem allocating appWidgetId", ex2);
                return result;
            }
        }
    }
}
