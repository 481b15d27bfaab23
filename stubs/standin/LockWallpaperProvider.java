package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for a lock-screen wallpaper provider: the theme app's carousel (authority
 * com.miui.home.lockwallpaper, or the one Settings.System lock_wallpaper_provider_authority names)
 * or the ad app's (com.xiaomi.ad.LockScreenAdProvider); tests and the start register it under
 * either. It holds COUNT wallpapers content://authority/wallpaper/i, each a solid colour image.
 * call("getNextLockWallpaperUri", request_json) answers result_json from the request: mode 1 the
 * wallpaper after the current one (before it with needLast), mode 2 every wallpaper, the given
 * ones first, with the activities that preview them.
 */
public class LockWallpaperProvider extends ContentProvider {
    public static final int COUNT = 3;
    public static final String PREVIEW_COMPONENT = "com.android.thememanager/com.android.thememanager.LockWallpaperPreviewActivity";
    public static final String DIALOG_COMPONENT = "com.android.thememanager/com.android.thememanager.LockWallpaperDialogActivity";
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private String authority;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(android.content.Context context, android.content.pm.ProviderInfo info) {
        super.attachInfo(context, info);
        authority = info.authority;
    }

    public static String wallpaperUri(String authority, int index) {
        return "content://" + authority + "/wallpaper/" + index;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getNextLockWallpaperUri".equals(method) || extras == null) {
            return null;
        }
        JsonObject request = new JsonParser().parse(extras.getString("request_json", "{}")).getAsJsonObject();
        int current = -1;
        JsonElement info = request.get("currentWallpaperInfo");
        if (info != null && info.isJsonObject() && info.getAsJsonObject().has("wallpaperUri")) {
            String uri = info.getAsJsonObject().get("wallpaperUri").getAsString();
            if (uri.startsWith("content://" + authority + "/wallpaper/")) {
                current = Integer.parseInt(Uri.parse(uri).getLastPathSegment());
            }
        }
        JsonArray wallpapers = new JsonArray();
        JsonObject result = new JsonObject();
        if (request.has("mode") && request.get("mode").getAsInt() == 2) {
            JsonElement given = request.get("wallpaperInfos");
            if (given != null && given.isJsonArray()) {
                wallpapers.addAll(given.getAsJsonArray());
            }
            for (int i = 0; i < COUNT; i++) {
                wallpapers.add(wallpaper(authority, i));
            }
            result.addProperty("previewComponent", PREVIEW_COMPONENT);
            result.addProperty("dialogComponent", DIALOG_COMPONENT);
        } else {
            boolean last = request.has("needLast") && request.get("needLast").getAsBoolean();
            int next = current < 0 ? 0 : (current + (last ? COUNT - 1 : 1)) % COUNT;
            wallpapers.add(wallpaper(authority, next));
        }
        result.add("wallpaperInfos", wallpapers);
        Bundle bundle = new Bundle();
        bundle.putString("result_json", result.toString());
        return bundle;
    }

    private static JsonObject wallpaper(String authority, int index) {
        JsonObject wallpaper = new JsonObject();
        wallpaper.addProperty("wallpaperUri", wallpaperUri(authority, index));
        return wallpaper;
    }

    /** The wallpaper's image: a small PNG in its colour. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        int index = Integer.parseInt(uri.getLastPathSegment());
        File file = new File(getContext().getCacheDir(), uri.getAuthority() + "-wallpaper-" + index + ".png");
        Bitmap bitmap = Bitmap.createBitmap(27, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COLORS[index % COLORS.length]);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new java.io.FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
