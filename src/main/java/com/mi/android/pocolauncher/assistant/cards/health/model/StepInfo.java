package com.mi.android.pocolauncher.assistant.cards.health.model;

import android.support.annotation.Keep;

@Keep
public class StepInfo {
    public String actionUri;
    public float distance;
    public int duration;
    public float energy;
    public int goal;
    public int steps;
    public String summary;

    public String getActionUri() {
        return this.actionUri;
    }

    public float getDistance() {
        return this.distance;
    }

    public int getDuration() {
        return this.duration;
    }

    public float getEnergy() {
        return this.energy;
    }

    public int getGoal() {
        return this.goal;
    }

    public int getSteps() {
        return this.steps;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setActionUri(String str) {
        this.actionUri = str;
    }

    public void setDistance(float f) {
        this.distance = f;
    }

    public void setDuration(int i) {
        this.duration = i;
    }

    public void setEnergy(float f) {
        this.energy = f;
    }

    public void setGoal(int i) {
        this.goal = i;
    }

    public void setSteps(int i) {
        this.steps = i;
    }

    public void setSummary(String str) {
        this.summary = str;
    }

    /**
     * The labels differ from the field names: Duration, Distance, Energy, mActionUri and mSummary.
     * Anything parsing this output must use these labels.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Step{steps=");
        sb.append(this.steps);
        sb.append(", goal=");
        sb.append(this.goal);
        sb.append(", Duration=");
        sb.append(this.duration);
        sb.append(", Distance=");
        sb.append(this.distance);
        sb.append(", Energy=");
        sb.append(this.energy);
        sb.append(", mActionUri=");
        sb.append(this.actionUri);
        sb.append(", mSummary=");
        sb.append(this.summary);
        sb.append("}");
        return sb.toString();
    }
}
