/*
 * Picks the home-screen grid and icon sizes for the current display by matching its size in dp
 * against profiles read from an XML resource. The context constructor reads the display's size
 * range, loads every profile and sorts them by distance to this device. It copies the whole-number
 * settings from the nearest profile and blends icon, text and cell sizes from up to three nearest
 * ones, weighted by inverse distance. An installed partner package can then override rows, columns
 * and icon size. Last, it builds portrait and landscape DeviceProfile objects from this one and
 * derives a workspace screen size.
 */
package com.miui.home.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;

import com.miui.home.R;
import com.miui.home.launcher.util.LauncherUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParserException;

final public class DeviceProfile2
{
    private static float minCellSizeDp;
    /**
     * At most this many nearest profiles enter the blend in interpolate.
     */
    private static float nearestCount;
    private static float distancePower;
    private static float distanceScale;
    float heightDp;
    float widthDp;
    public int numColumns;
    int resourceId;
    float cellSize;
    /**
     * Cell size per unit of icon size; the context constructor recomputes it after any partner
     * icon size override, so it follows the final iconSize.
     */
    public float cellRatio;
    public float iconSize;
    public int iconSizePx;
    public float iconTextSize;
    public int hotseatCount;
    public int numRows;
    public int folderRows;
    public int folderColumns;
    @Deprecated
    int legacyCount;
    String name;
    public Point screenSize;
    public DeviceProfile portraitProfile;
    public DeviceProfile landscapeProfile;

    static {
        minCellSizeDp = 60.0f;
        nearestCount = 3.0f;
        distancePower = 5.0f;
        distanceScale = 100000.0f;
    }

    /**
     * Leaves every size at zero, which interpolate relies on when it sums weighted sizes into a
     * fresh instance.
     */
    public DeviceProfile2() {
    }

    /**
     * Throws IndexOutOfBoundsException if the XML yields no profiles, since the nearest profile is
     * read at index 0.
     */
    @TargetApi(23)
    DeviceProfile2(Context context) {
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Point smallestSize = new Point();
        Point largestSize = new Point();
        display.getCurrentSizeRange(smallestSize, largestSize);
        // Both values come from the size range, which covers both rotations, so they do not change
        // with the current rotation.
        this.widthDp = LauncherUtils2.pxToDp(Math.min(smallestSize.x, smallestSize.y), dm);
        this.heightDp = LauncherUtils2.pxToDp(Math.min(largestSize.x, largestSize.y), dm);
        float minWidth = this.widthDp;
        float minHeight = this.heightDp;
        ArrayList<DeviceProfile2> points = loadProfiles(context);
        // Orders profiles nearest first by Euclidean distance in (width, height) dp space; both
        // interpolate and the pick of points.get(0) depend on this order.
        Collections.sort(points, new Comparator() {
            @Override
            public final int compare(Object o1, Object o2) {
                DeviceProfile2 dp1 = (DeviceProfile2) o1;
                DeviceProfile2 dp2 = (DeviceProfile2) o2;
                return Float.compare(distance(minWidth, minHeight, dp1.widthDp, dp1.heightDp),
                        distance(minWidth, minHeight, dp2.widthDp, dp2.heightDp));
            }
        });

        DeviceProfile2 interpolatedProfile = interpolate(this.widthDp, this.heightDp, points);
        // Whole-number settings are not blended: rows, columns, hotseat, folder grid, legacy count
        // and resource id all come from the single nearest profile.
        DeviceProfile2 closestProfile = points.get(0);
        this.numRows = closestProfile.numRows;
        this.numColumns = closestProfile.numColumns;
        this.hotseatCount = closestProfile.hotseatCount;
        this.resourceId = closestProfile.resourceId;
        this.folderRows = closestProfile.folderRows;
        this.folderColumns = closestProfile.folderColumns;
        this.legacyCount = closestProfile.legacyCount;
        this.iconSize = interpolatedProfile.iconSize;
        // The pixel size is fixed here from the blended dp size, so a partner icon size set below
        // changes iconSize but not iconSizePx.
        this.iconSizePx = LauncherUtils2.dpToPx(this.iconSize, dm);
        this.iconTextSize = interpolatedProfile.iconTextSize;
        this.cellSize = interpolatedProfile.cellSize;
        // Partner overrides are optional; a resource name that is absent gives id 0 and leaves its
        // value at -1, so nothing is overridden for it.
        Partner partner = Partner.get(context.getPackageManager());
        if (partner != null) {
            int grid_rows;
            float f = -1.0f;
            float desiredWidth = f;
            int grid_cols = -1;
            try {
                int res_id = partner.resources.getIdentifier("grid_num_rows", "integer", partner.packageName);
                if (res_id > 0) {
                    grid_rows = partner.resources.getInteger(res_id);
                } else {
                    grid_rows = -1;
                }
                res_id = partner.resources.getIdentifier("grid_num_columns", "integer", partner.packageName);
                if (res_id > 0) {
                    grid_cols = partner.resources.getInteger(res_id);
                }
                res_id = partner.resources.getIdentifier("grid_icon_size_dp", "dimen", partner.packageName);
                if (res_id > 0) {
                    desiredWidth = LauncherUtils2.pxToDp(partner.resources.getDimensionPixelSize(res_id), dm);
                }
            } catch (Resources.NotFoundException e) {
                Log.e("Launcher.Partner", "Invalid Partner grid resource!", e);
                // Forcing rows to -1 cancels the grid override; the icon size is read last, so it
                // is set only when no read threw.
                grid_rows = -1;
            }
            if (grid_rows > 0 && grid_cols > 0) {
                this.numRows = grid_rows;
                this.numColumns = grid_cols;
            }
            if (desiredWidth > 0.0f) {
                this.iconSize = desiredWidth;
            }
        }
        this.cellRatio = this.cellSize / this.iconSize;
        Point realSize = new Point();
        display.getRealSize(realSize);
        int smallSide = Math.min(realSize.x, realSize.y);
        int largeSide = Math.max(realSize.x, realSize.y);
        // Portrait gets the real long side before the short one and landscape the reverse; both
        // receive this object for its sizes.
        this.portraitProfile = new DeviceProfile(context, this, smallestSize, largestSize, largeSide, smallSide, true);
        this.landscapeProfile = new DeviceProfile(context, this, smallestSize, largestSize, smallSide, largeSide, false);
        Configuration configuration = context.getResources().getConfiguration();
        // Example: a 2560 x 1600 tablet gives 2560 * (1.6 * 0.30769226 + 1.0076923) = 2560 * 1.5 =
        // 3840 px of width.
        if (configuration.smallestScreenWidthDp >= 720) {
            this.screenSize = new Point((int) (((float) largeSide) * (((float) largeSide) / ((float) smallSide) * 0.30769226f + 1.0076923f)), largeSide);
        } else {
            // Example: a 1080 x 2340 phone gives max(2160, 2340) = 2340, so the width is at least
            // twice the short side and never below the long side.
            this.screenSize = new Point(Math.max(smallSide * 2, largeSide), largeSide);
        }
    }

    /**
     * Copy used by interpolate so that scaling a component leaves the loaded profile in the list
     * untouched.
     */
    private DeviceProfile2(DeviceProfile2 inv) {
        this(inv.name, inv.widthDp, inv.heightDp, inv.numRows, inv.numColumns, inv.folderRows, inv.folderColumns, inv.legacyCount, inv.iconSize, inv.iconTextSize, inv.hotseatCount, inv.cellSize, inv.resourceId);
    }

    /**
     * cellRatio is derived here; float division means an iconSize of 0 gives Infinity or NaN
     * rather than an exception.
     */
    private DeviceProfile2(String n, float w, float h, int r, int c, int fr, int fc, int ln, float is, float its, int hc, float cs, int res) {
        this.name = n;
        this.widthDp = w;
        this.heightDp = h;
        this.numRows = r;
        this.numColumns = c;
        this.folderRows = fr;
        this.folderColumns = fc;
        this.legacyCount = ln;
        this.iconSize = is;
        this.iconTextSize = its;
        this.hotseatCount = hc;
        this.cellSize = cs;
        this.resourceId = res;
        this.cellRatio = this.cellSize / this.iconSize;
    }

    /**
     * Plain Euclidean distance between two (width, height) points in dp.
     */
    static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    /**
     * Scales only the three blended sizes, in place, and returns this for chaining; counts and
     * cellRatio keep their values.
     */
    private DeviceProfile2 scaleBy(float w) {
        this.iconSize *= w;
        this.iconTextSize *= w;
        this.cellSize *= w;
        return this;
    }

    /**
     * Inverse-distance weighted blend of the sizes of the nearest profiles.
     */
    private static DeviceProfile2 interpolate(float x, float y, ArrayList<DeviceProfile2> points) {
        // Expects points sorted nearest first and not empty; an exact match on the nearest profile
        // is returned as it is, neither blended nor copied.
        DeviceProfile2 p = points.get(0);
        if (distance(x, y, p.widthDp, p.heightDp) == 0.0f) {
            return p;
        }
        DeviceProfile2 out = new DeviceProfile2();
        float sum = 0.0f;
        int i = 0;
        // Blends nearestCount profiles, or fewer if the list is shorter.
        while (i < points.size() && ((float) i) < nearestCount) {
            DeviceProfile2 component = new DeviceProfile2(points.get(i));
            float dist = distance(x, y, component.widthDp, component.heightDp);
            // The weight is 100000 / dist^5. At dist = 10 it is 1, and at dist = 20 it is 0.03125, so
            // nearer profiles dominate strongly.
            float weight = Float.compare(dist, 0.0f) == 0 ? Float.POSITIVE_INFINITY : (float) (((double) distanceScale) / Math.pow((double) dist, (double) distancePower));
            sum += weight;
            component.scaleBy(weight);
            // Accumulates weighted sums, and the division by the weight total at the end makes a
            // weighted mean: icon sizes 48 at distance 10 (weight 1) and 60 at distance 20 (weight
            // 0.03125) give (48 + 1.875) / 1.03125, about 48.36.
            out.iconSize += component.iconSize;
            out.iconTextSize += component.iconTextSize;
            out.cellSize += component.cellSize;
            i++;
        }
        // Only iconSize, iconTextSize and cellSize are set on the result; its counts stay zero,
        // and the constructor reads only those three sizes from it.
        return out.scaleBy(1.0f / sum);
    }

    /**
     * Reads every profile element of R.xml.device_profiles in document order; try-with-resources
     * closes the parser even when parsing throws.
     */
    private static ArrayList<DeviceProfile2> loadProfiles(Context context) {
        int eventType;
        ArrayList<DeviceProfile2> points = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.device_profiles)) {
            int depth = parser.getDepth();
            // In XmlPullParser 3 is END_TAG and 1 is END_DOCUMENT, so the loop stops at the
            // closing tag of the starting depth or at the end of input.
            while (((eventType = parser.next()) != 3 || parser.getDepth() > depth) && eventType != 1) {
                // 2 is START_TAG; elements with any other name are skipped.
                if (eventType == 2 && "profile".equals(parser.getName())) {
                    TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.InvariantDeviceProfile);
                    int numRows = a.getInt(12, 0);
                    int numColumns = a.getInt(8, 0);
                    float is = a.getFloat(2, 0.0f);
                    // Optional attributes fall back to other values: folder rows to numRows;
                    // folder columns, legacy count and hotseat count to numColumns; cell size to
                    // the icon size, so a profile without a cell size gets cellRatio 1.
                    points.add(new DeviceProfile2(a.getString(7), a.getFloat(6, 0.0f), a.getFloat(5, 0.0f), numRows,
                            numColumns, a.getInt(10, numRows), a.getInt(9, numColumns), a.getInt(4, numColumns), is,
                            a.getFloat(3, 0.0f), a.getInt(11, numColumns), a.getFloat(1, is), a.getResourceId(0, 0)));
                    // Recycling returns the TypedArray to the framework's pool, so it must not be
                    // read afterwards.
                    a.recycle();
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // Parse failures become unchecked, so they propagate out of the context constructor.
            throw new RuntimeException(e);
        }
        return points;
    }
}
