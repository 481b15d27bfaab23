package com.miui.home.launcher.gadget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Xml;

import com.miui.home.launcher.ItemInfo;
import com.miui.home.launcher.LauncherSettings;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A gadget's row (itemType 5; its kind, gadgetId, is kept in the appWidgetId column) and what the
 * picker shows of it. Kinds: 6 and 8 the clocks 2x4 and 3x4 (20 and 22 the theme's), 21 the
 * search bar, 12 the lock button. From a theme file (a zip with description.xml) it reads the
 * theme's settings.
 */
public class GadgetInfo extends ItemInfo {
    public int gadgetId;
    /** The app widget some gadgets keep, -1 for none. */
    public int appWidgetId = -1;
    private int titleRes;
    private int iconRes;
    private int previewRes;
    private int categoryRes;
    private final HashMap<String, String> config = new HashMap<>();

    public GadgetInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_GADGET;
    }

    public GadgetInfo(int gadgetId, int spanX, int spanY, int titleRes, int iconRes, int previewRes, int categoryRes) {
        this();
        this.gadgetId = gadgetId;
        this.spanX = spanX;
        this.spanY = spanY;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.previewRes = previewRes;
        this.categoryRes = categoryRes;
    }

    /** The settings of a theme file: the elements of its description.xml. */
    public GadgetInfo(Uri themeFile) {
        this();
        try (InputStream in = new java.io.FileInputStream(themeFile.getPath());
             ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if ("description.xml".equals(entry.getName())) {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(zip, "UTF-8");
                    String name = null;
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event == XmlPullParser.START_TAG) {
                            name = parser.getName();
                        } else if (event == XmlPullParser.TEXT && name != null) {
                            config.put(name, parser.getText().trim());
                            name = null;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            config.clear();
        }
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(config.get(key));
    }

    public String getTitle(Context context) {
        return titleRes != 0 ? context.getString(titleRes) : "";
    }

    /** The row the picker shows the gadget in; by default its own title. */
    public String getCategoryTitle(Context context) {
        return categoryRes != 0 ? context.getString(categoryRes) : getTitle(context);
    }

    public Drawable getIcon(Context context) {
        return iconRes != 0 ? context.getDrawable(iconRes) : null;
    }

    public Drawable getPreview(Context context) {
        return previewRes != 0 ? context.getDrawable(previewRes) : null;
    }

    @Override
    public void writeToValues(Context context, ContentValues values) {
        super.writeToValues(context, values);
        values.put("appWidgetId", gadgetId);
    }

    @Override
    public void readFromCursor(Context context, Cursor cursor) {
        super.readFromCursor(context, cursor);
        gadgetId = cursor.getInt(LauncherSettings.Favorites.INDEX_APPWIDGET_ID);
    }
}
