/*
 * Answers queries from provision.json, read on every query: the dotinfo table gives one row,
 * appdata one row per app with className null where absent, and any other table or a failed read
 * gives null.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * Stand-in for the setup wizard's provision provider (authority com.android.provision.provider),
 * read-only: /dotinfo answers one row (color, folderDot, configId) with the new-install dot
 * settings and /appdata one row per preinstalled app (package, className, folderId, dot), both
 * from stubs/data/provision.json. Tests and the start register it with Robolectric.
 */
public class ProvisionProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.provision.provider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        JsonObject data;
        try {
            data = new JsonParser().parse(StandInServer.dataText("provision.json")).getAsJsonObject();
        } catch (IOException e) {
            return null;
        }
        String table = uri.getLastPathSegment();
        if ("dotinfo".equals(table)) {
            JsonObject dot = data.getAsJsonObject("dotinfo");
            MatrixCursor cursor = new MatrixCursor(new String[]{"color", "folderDot", "configId"});
            cursor.addRow(new Object[]{dot.get("color").getAsString(), dot.get("folderDot").getAsInt(), dot.get("configId").getAsString()});
            return cursor;
        }
        if ("appdata".equals(table)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"package", "className", "folderId", "dot"});
            JsonArray apps = data.getAsJsonArray("appdata");
            for (JsonElement element : apps) {
                JsonObject app = element.getAsJsonObject();
                cursor.addRow(new Object[]{app.get("package").getAsString(),
                        app.has("className") ? app.get("className").getAsString() : null,
                        app.get("folderId").getAsString(), app.get("dot").getAsInt()});
            }
            return cursor;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
