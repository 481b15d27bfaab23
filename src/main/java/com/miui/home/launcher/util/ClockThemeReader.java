/*
 * Finds installed clock themes by reading every JSON meta file in a fixed external-storage
 * directory. listClockThemes walks that directory and calls readThemeMeta for each file.
 * readThemeMeta streams the top-level object, maps each key to a small integer through getKeyType,
 * and passes nested "titles" objects to readTitles and "parentResources" arrays to readResources.
 * The clock path comes from the top-level localId and the preview path from the first parent
 * resource's localId. A meta is kept only when both files exist, and unreadable or incomplete
 * files are dropped instead of failing the scan.
 */
package com.miui.home.launcher.util;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClockThemeReader {
    /**
     * Maps each recognised JSON key to the case number used by the switch statements.
     * readResources acts only on 3, so inside a resource "title" and the other keys are skipped.
     */
    private static Map<String, Integer> KEY_TYPES = new HashMap<>();
    static {
        KEY_TYPES.put("title", 1);
        KEY_TYPES.put("titles", 2);
        KEY_TYPES.put("localId", 3);
        KEY_TYPES.put("parentResources", 4);
    }

    /**
     * Unknown keys yield 0, which reaches the default branch and skips the whole value, nested
     * objects and arrays included.
     */
    private static int getKeyType(String key) {
        Integer keyType = KEY_TYPES.get(key);
        if (null != keyType) {
            return keyType;
        }
        return 0;
    }

    /**
     * Parses one meta file. It returns null when an IOException occurs (malformed JSON included),
     * when a value has an unexpected JSON type, or when the clock file or preview file is missing
     * on disk. Any other throwable is rethrown
     * after the reader is closed.
     */
    private static ClockThemeMeta readThemeMeta(File file) {
        JsonReader reader = null;
        try {
            ClockThemeMeta meta = new ClockThemeMeta();
            reader = new JsonReader(new BufferedReader(new FileReader(file)));
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // A JSON null is skipped before dispatch because nextString, beginObject and
                // beginArray would throw on it, so the matching field keeps its default null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    switch (getKeyType(key)) {
                        case 1:
                            meta.title = reader.nextString();
                            break;
                        case 2:
                            meta.titles = readTitles(reader);
                            break;
                        case 3:
                            // For localId "abc" this names the file abc.mrc inside the clock
                            // content directory; the file is checked for existence only after the
                            // whole object is read.
                            meta.clockPath = "/sdcard/MIUI/theme/.data/content/clock_2x4/" + reader.nextString() + ".mrc";
                            break;
                        case 4:
                            List<LocalResource> resources = readResources(reader);
                            // An empty array leaves previewPath null, so the existence check below
                            // rejects the meta. Only the first resource's localId is used.
                            if (!resources.isEmpty()) {
                                meta.previewPath = "/sdcard/MIUI/theme/.data/preview/theme/" + resources.get(0).localId + "/preview_clock_2x4_0.png";
                                break;
                            }
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
            }
            reader.endObject();
            // Both paths must be set and point at existing files. Otherwise the meta is discarded
            // here, even though parsing succeeded.
            if (TextUtils.isEmpty(meta.clockPath) || !new File(meta.clockPath).exists()
                    || TextUtils.isEmpty(meta.previewPath) || !new File(meta.previewPath).exists()) {
                meta = null;
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return meta;
        } catch (IOException | IllegalStateException e2) {
            if (reader != null) {
                try {
                    reader.close();
                    return null;
                } catch (IOException e3) {
                    e3.printStackTrace();
                    return null;
                }
            }
            return null;
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
    }

    static final class LocalResource {
        public String localId;

        private LocalResource() {
        }
    }

    /**
     * Returns an empty list when the directory is missing, is not a directory or cannot be listed.
     * The order follows listFiles, which is unspecified. Every entry, subdirectories included,
     * goes to readThemeMeta, and entries it cannot read come back as null and are skipped.
     */
    public static List<ClockThemeMeta> listClockThemes() {
        List<ClockThemeMeta> results = new ArrayList<>();
        File metaDir = new File("/sdcard/MIUI/theme/.data/meta/clock_2x4/");
        if (metaDir.isDirectory()) {
            File[] metaFiles = metaDir.listFiles();
            if (metaFiles != null) {
                for (File metaFile : metaFiles) {
                    ClockThemeMeta meta = readThemeMeta(metaFile);
                    if (meta != null) {
                        results.add(meta);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Reads a locale-to-title object and leaves out entries whose value is null. A nested object
     * or array as a value makes nextString throw IllegalStateException, which readThemeMeta turns
     * into a null result.
     */
    private static Map<String, String> readTitles(JsonReader reader) throws IOException {
        Map<String, String> titles = new HashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String localeName = reader.nextName();
            if (reader.peek() != JsonToken.NULL) {
                titles.put(localeName, reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return titles;
    }

    /**
     * Expects an array of objects. Each object becomes one LocalResource even when it has no
     * localId, so the list length always equals the array length.
     */
    private static List<LocalResource> readResources(JsonReader reader) throws IOException {
        List<LocalResource> local = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            LocalResource resource = new LocalResource();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    switch (getKeyType(key)) {
                        case 3:
                            resource.localId = reader.nextString();
                            break;
                        default:
                            reader.skipValue();
                            break;
                    }
                }
            }
            local.add(resource);
            reader.endObject();
        }
        reader.endArray();
        return local;
    }

    /**
     * Result holder: title is the single title and titles maps locale names to titles. Either one
     * stays null when its key is absent or null.
     */
    public static final class ClockThemeMeta {
        public String clockPath;
        public String previewPath;
        public String title;
        public Map<String, String> titles;
    }
}
