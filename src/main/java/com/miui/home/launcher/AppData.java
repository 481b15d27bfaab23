/*
 * Per-app usage record: total drawer clicks, a new-install flag, icon color type, prediction
 * position, and a rolling window of seven daily click counts with the date of its newest slot.
 * setClickCountFromDrawer keeps the window and total in step, bumping today's slot within a day
 * and dropping the oldest slot on a new day.
 */
package com.miui.home.launcher;

import android.support.annotation.Keep;

import com.miui.home.launcher.util.ComponentKey;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

@Keep
public class AppData {
    /**
     * Means no prediction position; the constructor starts predictionPosition at this value.
     */
    public static final int INVALID_POSITION = -1;
    private static final int LIMIT_DAYS = 7;
    private static final String TAG = "AppData";
    private ComponentKey componentKey;
    private Long clickCountFromDrawer;
    private Boolean isNewInstalled;
    private Integer iconColorType;
    /**
     * Seven daily counts, oldest first; the last slot is the day held in mLastClickDate.
     */
    private LinkedList<Integer> mCountsPerDayList;
    private String mLastClickDate;
    private Integer predictionPosition;

    AppData(ComponentKey componentKey) {
        this.componentKey = componentKey;
        this.clickCountFromDrawer = 0L;
        this.isNewInstalled = Boolean.valueOf(false);
        this.iconColorType = 0;
        this.mLastClickDate = getCurrentDate();
        this.predictionPosition = -1;
        initCountsList();
    }

    /**
     * Dates are yyyyMMdd strings in the default time zone and are only compared for equality.
     */
    private String getCurrentDate() {
        return new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
    }

    private void initCountsList() {
        this.mCountsPerDayList = new LinkedList<>();
        for (int i = 0; i < 7; i++) {
            this.mCountsPerDayList.add(0);
        }
    }

    public Long getClickCountFromDrawer() {
        return this.clickCountFromDrawer;
    }

    public ComponentKey getComponentKey() {
        return this.componentKey;
    }

    public Integer getIconColorType() {
        return this.iconColorType;
    }

    public Integer getPredictionPosition() {
        return this.predictionPosition;
    }

    public Boolean isNewInstalled() {
        return this.isNewInstalled;
    }

    public void setClickCountFromDrawer(long count) {
        // A missing window is rebuilt as seven zeros dated today, so the same-day branch below
        // then applies.
        if (this.mCountsPerDayList == null) {
            initCountsList();
            this.mLastClickDate = getCurrentDate();
        }
        String currentDate = getCurrentDate();
        LinkedList<Integer> linkedList = this.mCountsPerDayList;
        if (currentDate.equals(this.mLastClickDate)) {
            // Same day: a nonzero count adds one to today's slot and the total is taken as given,
            // while zero resets only today's slot. E.g. last slot 2 with count 5 leaves slot 3 and
            // total 5.
            linkedList.set(linkedList.size() - 1, Integer.valueOf(count != 0 ? linkedList.getLast().intValue() + 1 : 0));
            this.clickCountFromDrawer = count;
            return;
        }
        if (count == 0) {
            // A zero count on a new day clears every day's slot and the total.
            initCountsList();
            this.clickCountFromDrawer = 0L;
            this.mLastClickDate = currentDate;
            return;
        }
        // A new day: drop the oldest day's count and start a new one
        Integer oldest = linkedList.poll();
        linkedList.addLast(Integer.valueOf(count != 0 ? 1 : 0));
        this.clickCountFromDrawer = Long.valueOf(count - oldest.intValue());
        this.mLastClickDate = getCurrentDate();
    }

    public void setComponentKey(ComponentKey componentKey) {
        this.componentKey = componentKey;
    }

    public void setIconColorType(Integer num) {
        this.iconColorType = num;
    }

    public void setNewInstalled(boolean newInstalled) {
        this.isNewInstalled = Boolean.valueOf(newInstalled);
    }

    public void setPredictionPosition(Integer num) {
        this.predictionPosition = num;
    }

    @Override // java.lang.Object
    public String toString() {
        return "AppData{componentKey=" + this.componentKey + ", clickCountFromDrawer=" + this.clickCountFromDrawer + ", isNewInstalled=" + this.isNewInstalled + ", iconColorType=" + this.iconColorType + '}';
    }
}
