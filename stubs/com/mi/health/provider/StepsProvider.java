package com.mi.health.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;

/**
 * Stand-in for the health app's steps provider (authority com.mi.health.provider.main). It counts
 * today's steps from the device's step detector: each event is a step, a gap of up to 2 s between
 * steps is walking time, a step is 0.7 m and 0.04 kcal, and the count starts again on a new day.
 * activity/steps/brief answers one row (steps, goal, duration in ms, distance in km, energy in kcal,
 * action_uri, summary) with the cursor extra code 0 once the user has set a daily goal (preference
 * "goal" in the app's preferences PREFS, written by its setup), else no row, code 1 and the
 * setup_uri of the setup page. Tests and the start register it with Robolectric.
 */
public class StepsProvider extends ContentProvider implements SensorEventListener {
    public static final String AUTHORITY = "com.mi.health.provider.main";
    public static final String PREFS = "health_steps";
    private static final String BRIEF_PATH = "/activity/steps/brief";
    private static final String[] COLUMNS = {"steps", "goal", "duration", "distance", "energy", "action_uri", "summary"};
    private static final long MAX_STEP_GAP_NANOS = 2000000000L;

    private int steps;
    private long walkingMillis;
    private long lastStepNanos;
    private long dayStartMillis;

    @Override
    public boolean onCreate() {
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (detector != null) {
            sensorManager.registerListener(this, detector, SensorManager.SENSOR_DELAY_NORMAL);
        }
        return true;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (!DateUtils.isToday(dayStartMillis)) {
            dayStartMillis = System.currentTimeMillis();
            steps = 0;
            walkingMillis = 0;
            lastStepNanos = 0;
        }
        steps++;
        if (lastStepNanos != 0 && event.timestamp - lastStepNanos <= MAX_STEP_GAP_NANOS) {
            walkingMillis += (event.timestamp - lastStepNanos) / 1000000L;
        }
        lastStepNanos = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!BRIEF_PATH.equals(uri.getPath())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Bundle extras = new Bundle();
        int goal = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("goal", 0);
        if (goal <= 0) {
            extras.putInt("code", 1);
            extras.putString("setup_uri", pageUri("setup"));
        } else {
            int todaySteps = DateUtils.isToday(dayStartMillis) ? steps : 0;
            long duration = DateUtils.isToday(dayStartMillis) ? walkingMillis : 0;
            cursor.addRow(new Object[]{todaySteps, goal, duration, todaySteps * 0.7f / 1000f, todaySteps * 0.04f,
                    pageUri("steps"), (todaySteps * 100 / goal) + "% of today's goal"});
            extras.putInt("code", 0);
        }
        cursor.setExtras(extras);
        return cursor;
    }

    /**
     * An intent URI that opens a page of the health app.
     */
    private static String pageUri(String page) {
        return new Intent(Intent.ACTION_VIEW).setPackage("com.mi.health").putExtra("page", page)
                .toUri(Intent.URI_INTENT_SCHEME);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
