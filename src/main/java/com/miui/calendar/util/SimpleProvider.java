/*
 * Builds and runs ContentResolver queries, inserts, updates and deletes through a chained builder.
 * connect gives a fresh instance, the with* methods store the URI, selection, arguments,
 * projection, column types, order, limit and values in fields, and a terminal call (query,
 * queryCount, queryFirst, insert, update or delete) reads them. query copies each cursor row into
 * a ResultRow of typed values, converting each column by the class at the same position in the
 * types array, and collects the rows in a Result. Every terminal call needs withUri first, and
 * insert and update also need withValues.
 */
package com.miui.calendar.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

public class SimpleProvider {
    private ContentResolver mResolver;
    private Uri mUri;
    /**
     * -1 means no limit: the row counter in query starts at zero and never reaches a negative
     * value, so every row is read.
     */
    private int mLimit = -1;
    private String[] mSelectionArgs;
    private StringBuilder mSelectionBuilder;
    private String[] mProjections;
    /**
     * When set, query only records the cursor's row count and builds no rows.
     */
    private boolean mQueryCount;
    private String mOrder;
    private ContentValues mValues;
    /**
     * Column classes, matched by position to mProjections. This stays null until withType sets it
     * or the first row-reading query fills it.
     */
    private Class[] mTypes;

    private SimpleProvider(){

    }

    private static void checkUri(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("Uri must be specified!");
        }
    }

    private static void checkValues(ContentValues values) {
        if (values == null) {
            throw new IllegalArgumentException("ContentValues must be specified!");
        }
    }

    public static SimpleProvider connect(ContentResolver resolver) {
        SimpleProvider provider = new SimpleProvider();
        provider.mResolver = resolver;
        return provider;
    }

    public static SimpleProvider connect(Context context) {
        SimpleProvider provider = new SimpleProvider();
        provider.mResolver = context.getContentResolver();
        return provider;
    }

    /**
     * Defaults every column to String only when withType was not called. A types array set earlier
     * is kept as is and must have at least projectionCount entries.
     */
    private void ensureTypes(int projectionCount) {
        if (mTypes != null) {
            return;
        }
        this.mTypes = new Class[projectionCount];
        for (int i = 0; i < projectionCount; i++) {
            this.mTypes[i] = String.class;
        }
    }

    /**
     * Chooses the Cursor getter by identity against the boxed classes. Any other class, including
     * String or a primitive class such as int.class, falls back to getString. The value is boxed
     * so the matching ResultRow getter can cast it back.
     */
    private static Object getCursorValue(Cursor cursor, int columnIndex, Class cl) {
        if (Short.class == cl) {
            return cursor.getShort(columnIndex);
        }
        if (Integer.class == cl) {
            return cursor.getInt(columnIndex);
        }
        if (Long.class == cl) {
            return cursor.getLong(columnIndex);
        }
        if (Float.class == cl) {
            return cursor.getFloat(columnIndex);
        }
        if (Double.class == cl) {
            return cursor.getDouble(columnIndex);
        }
        return cursor.getString(columnIndex);
    }

    private static String getSelection(StringBuilder sb) {
        if (sb == null) {
            return null;
        }
        return sb.toString();
    }

    /**
     * Builds an IN clause to append to a selection. Items 1 and 2 with Integer.class give " IN
     * (1,2)", while "a" and "b'c" with String.class give " IN ('a','b''c')". An empty iterator
     * gives " IN ()".
     */
    public static <T> String getSelectionInString(Iterator<T> it, Class cl) {
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            T item = it.next();
            if (sb.length() > 0) {
                sb.append(",");
            }
            if (String.class == cl) {
                // Single quotes inside the value are doubled so the SQL literal stays intact
                sb.append("'").append(String.valueOf(item).replace("'", "''")).append("'");
            } else {
                sb.append(item);
            }
        }
        return " IN (" + sb.toString() + ")";
    }

    public int delete() {
        checkUri(this.mUri);
        return this.mResolver.delete(this.mUri, getSelection(this.mSelectionBuilder), this.mSelectionArgs);
    }

    public Uri insert() {
        checkUri(this.mUri);
        checkValues(this.mValues);
        return this.mResolver.insert(this.mUri, this.mValues);
    }

    public Result query() {
        checkUri(this.mUri);
        // This is null when withSelection was never called, so the resolver gets no WHERE clause.
        String selection = getSelection(this.mSelectionBuilder);
        Result result = Result.create();
        Cursor cursor = null;
        try {
            cursor = this.mResolver.query(this.mUri,  this.mProjections, selection, this.mSelectionArgs,  this.mOrder);
            if (cursor != null) {
                if (this.mQueryCount) {
                    result.mCount = cursor.getCount();
                } else {
                    // Row values are read by position, so cursor column i is projection i.
                    int projectionCount =  this.mProjections.length;
                    ensureTypes(projectionCount);
                    // Reads rows until the cursor is exhausted or the row count equals mLimit.
                    // With the default -1 the limit check never stops the loop; with a limit of 3
                    // it stops after the third row is added.
                    do {
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        Object[] objArr = new Object[projectionCount];
                        int i = 0;
                        while (i < projectionCount) {
                            objArr[i] = getCursorValue(cursor, i,  this.mTypes[i]);
                            i++;
                        }
                        result.addRow(ResultRow.create(objArr));
                    }  while (result.mCount != mLimit);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when the resolver or a getter throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The Result holds no rows here, only mCount, so the count is taken from mCount rather than
     * size(). mQueryCount stays true on this instance, so a later query() on it also returns only
     * a count.
     */
    public int queryCount() {
        this.mQueryCount = true;
        return query().mCount;
    }

    /**
     * This sets the limit to 1 on the builder itself, so the returned Result holds at most one
     * row. getRow() on it throws if no row matched.
     */
    public Result queryFirst() {
        return withLimit(1).query();
    }

    public int update() {
        checkUri(this.mUri);
        checkValues(this.mValues);
        return this.mResolver.update(this.mUri, this.mValues, getSelection(this.mSelectionBuilder), this.mSelectionArgs);
    }

    /**
     * Each argument becomes String.valueOf(arg), since the resolver takes selection arguments only
     * as strings. A later withArgs call replaces the earlier arguments rather than adding to them.
     */
    public SimpleProvider withArgs(Object... args) {
        int length = args.length;
        this.mSelectionArgs = new String[length];
        for (int i = 0; i < length; i++) {
            this.mSelectionArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public SimpleProvider withArgs(String... args) {
        this.mSelectionArgs = args;
        return this;
    }

    public SimpleProvider withLimit(int limit) {
        this.mLimit = limit;
        return this;
    }

    public SimpleProvider withOrder(String order) {
        this.mOrder = order;
        return this;
    }

    public SimpleProvider withProjection(String... projections) {
        this.mProjections = projections;
        return this;
    }

    /**
     * The first selection is stored unchanged, and later ones are joined with AND in parentheses:
     * withSelection("a=?") then withSelection("b=?") gives "a=? AND (b=?)". Arguments for all
     * parts go in one withArgs call, in placeholder order.
     */
    public SimpleProvider withSelection(String selection) {
        if (this.mSelectionBuilder == null) {
            this.mSelectionBuilder = new StringBuilder();
            this.mSelectionBuilder.append(selection);
        } else {
            this.mSelectionBuilder.append(" AND (").append(selection).append(")");
        }
        return this;
    }

    public SimpleProvider withType(Class... types) {
        this.mTypes = types;
        return this;
    }

    public SimpleProvider withUri(Uri uri) {
        this.mUri = uri;
        return this;
    }

    public SimpleProvider withValues(ContentValues values) {
        this.mValues = values;
        return this;
    }

    /**
     * Holds one row's column values in projection order. Each getter casts the stored object, so
     * it must match the class given to withType for that column (String by default), or a
     * ClassCastException is thrown. The no-argument getters read column 0.
     */
    public static class ResultRow {
        private Object[] mItems;

        private ResultRow(Object[] items) {
            this.mItems = items;
        }

        public static ResultRow create(Object[] items) {
            return new ResultRow(items);
        }

        public String getItem() {
            return (String) this.mItems[0];
        }

        public String getItem(int column) {
            return (String) this.mItems[column];
        }

        public Double getItemAsDouble() {
            return (Double) this.mItems[0];
        }

        public Double getItemAsDouble(int column) {
            return (Double) this.mItems[column];
        }

        public Float getItemAsFloat() {
            return (Float) this.mItems[0];
        }

        public Float getItemAsFloat(int column) {
            return (Float) this.mItems[column];
        }

        public Integer getItemAsInt() {
            return (Integer) this.mItems[0];
        }

        public Integer getItemAsInt(int column) {
            return (Integer) this.mItems[column];
        }

        public Long getItemAsLong() {
            return (Long) this.mItems[0];
        }

        public Long getItemAsLong(int column) {
            return (Long) this.mItems[column];
        }

        public Short getItemAsShort() {
            return (Short) this.mItems[0];
        }

        public Short getItemAsShort(int column) {
            return (Short) this.mItems[column];
        }
    }

    /**
     * mCount counts rows added by addRow. The exception is after queryCount, where query sets it
     * from the cursor and mRows stays empty.
     */
    public static class Result implements Iterable<ResultRow> {
        private int mCount;
        private ArrayList<ResultRow> mRows;

        private Result() {
        }

        public static Result create() {
            Result result = new Result();
            result.mRows = new ArrayList<>(0);
            return result;
        }

        public void addRow(ResultRow row) {
            this.mRows.add(row);
            this.mCount++;
        }

        /**
         * Throws IndexOutOfBoundsException when no rows were added, so check isEmpty first.
         */
        public ResultRow getRow() {
            return this.mRows.get(0);
        }

        public ResultRow getRow(int rowIndex) {
            return this.mRows.get(rowIndex);
        }

        public boolean isEmpty() {
            return this.mRows == null || this.mRows.isEmpty();
        }

        @Override
        public Iterator<ResultRow> iterator() {
            return this.mRows.iterator();
        }

        public int size() {
            return this.mRows.size();
        }
    }
}
