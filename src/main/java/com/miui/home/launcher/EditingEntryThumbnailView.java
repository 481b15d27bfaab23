/*
 * Builds a row of entry tiles for edit mode from the string arrays editing_mode_entries and
 * editing_mode_values. Each tile is tagged with the number parsed from its value string. That tag
 * selects both the tile's icon row and its click action: 0 opens wallpaper settings, 1 shows
 * widget thumbnails, and 2 opens the settings menu and logs a page view. Icons and backgrounds
 * come from two-column tables indexed by ThumbnailView.themeIndex. rebuildItems creates the tiles,
 * and updateIcons repaints them when the theme changes.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mi.launcher.analytics.AnalyticsEvent;
import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;
import com.miui.home.launcher.util.NavigationUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class EditingEntryThumbnailView extends ThumbnailView implements View.OnClickListener {
    /**
     * Static, so every instance shares the last arrays loaded by a constructor or by rebuildItems.
     */
    private static String[] entryLabels;
    private static String[] entryValues;
    /**
     * Indexed by ThumbnailView.themeIndex, which therefore must be 0 or 1.
     */
    private static final int[] entryBackgrounds = new int[]{R.drawable.thumbnail_entry_background, R.drawable.thumbnail_entry_background_dark};
    private Context context;
    private LayoutInflater inflater;
    private Launcher launcher;
    /**
     * Positions in the resource arrays to show, fixed at 0, 1 and 2 by the constructor.
     */
    private ArrayList<Integer> entryIndexes;
    /**
     * Rows are indexed by a tile's tag, columns by theme index.
     */
    private int[][] iconResIds;

    public EditingEntryThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditingEntryThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.iconResIds = null;
        this.entryIndexes = new ArrayList<>();
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.entryIndexes.add(0);
        this.entryIndexes.add(1);
        this.entryIndexes.add(2);
        entryLabels = this.context.getResources().getStringArray(R.array.editing_mode_entries);
        // An entryLabels.length x 2 int table. The assignments below need at least three labels,
        // or they index past the end.
        this.iconResIds = (int[][]) Array.newInstance(Integer.TYPE, new int[]{entryLabels.length, 2});
        this.iconResIds[1][0] = R.drawable.thumbnail_entry_tools;
        this.iconResIds[1][1] = R.drawable.thumbnail_entry_tools_dark;
        this.iconResIds[0][0] = R.drawable.thumbnail_entry_set_wallpaper;
        this.iconResIds[0][1] = R.drawable.thumbnail_entry_set_wallpaper_dark;
        this.iconResIds[2][0] = R.drawable.thumbnail_entry_setting;
        this.iconResIds[2][1] = R.drawable.thumbnail_entry_setting_dark;
        setMaxScreenCount(10);
        setScrollWholeScreen(false);
        setScreenLayoutMode(0);
        setFixedGap(getResources().getDimensionPixelSize(R.dimen.editing_entry_thumbnail_view_gap));
        updateTopPadding();
        setScreenLayoutMode(3);
    }

    private void setIconDrawable(View item) {
        int i = ThumbnailView.themeIndex;
        ImageView background = (ImageView) item.findViewById(R.id.background);
        if (background != null) {
            background.setImageDrawable(this.context.getResources().getDrawable(entryBackgrounds[i]));
        }
        // The tag is the parsed value string, not the loop position. A value string "2" makes the
        // icon iconResIds[2][themeIndex].
        int entry = ((Integer) item.getTag()).intValue();
        ((ImageView) item.findViewById(R.id.icon)).setImageDrawable(this.context.getResources().getDrawable(this.iconResIds[entry][i]));
    }

    @Override
    protected final void updateIcons() {
        for (int i = 0; i < getScreenCount(); i++) {
            setIconDrawable(getScreenView(i));
        }
    }

    @Override
    protected final boolean showsPreview() {
        return false;
    }

    public final void updateTopPadding() {
        int topPadding = LauncherUtils2.getTopInset(getContext());
        // Padding is set only when it differs, which avoids a layout pass when the inset has not
        // changed.
        if (getPaddingTop() != topPadding) {
            setPadding(getPaddingLeft(), topPadding, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    public final void rebuildItems() {
        removeAllViews();
        // Both arrays are reloaded on every rebuild before any tile reads them.
        entryLabels = this.context.getResources().getStringArray(R.array.editing_mode_entries);
        entryValues = this.context.getResources().getStringArray(R.array.editing_mode_values);
        for (int i = 0; i < this.entryIndexes.size(); i++) {
            int entry = this.entryIndexes.get(i).intValue();
            AutoLayoutThumbnailItem item = (AutoLayoutThumbnailItem) this.inflater.inflate(R.layout.thumbnail_item, this, false);
            // Integer.valueOf throws NumberFormatException if a value string is not a number.
            item.setTag(Integer.valueOf(Integer.valueOf(entryValues[entry]).intValue()));
            item.setOnClickListener(this);
            ThumbnailIcon icon = (ThumbnailIcon) item.findViewById(R.id.icon);
            // Mask off and wrap_content sizing let the icon draw at its drawable's own size.
            icon.maskEnabled = false;
            ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
            iconParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            iconParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setIconDrawable(item);
            ((TextView) item.findViewById(R.id.title)).setText(entryLabels[entry]);
            ThemeUtils.applyTheme(item, true);
            addView(item);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks on a view that is not shown do nothing, though the analytics tracking call still
        // runs. Tags other than 0, 1 and 2 have no action. setLauncher must have been called
        // first.
        if (isShown()) {
            switch ((Integer) v.getTag()) {
                case 0:
                    NavigationUtils.openWallpaperSettings(this.launcher);
                    break;
                case 1:
                    this.launcher.showWidgetThumbnails(true);
                    break;
                case 2:
                    this.launcher.setMenuShowing(true);
                    AnalyticsEvent.create("Page_View").addParam("page_name", "setting_menu").send();
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }
}
