/*
 * Plain data holder for one step-count record: steps, goal, duration, distance, energy, a summary
 * text and an action URI. StepInfoLoader gets instances from StepsUtil.parseStepInfo and passes
 * them to its callback. The fields are public and also have getters and setters. @Keep stops code
 * shrinking from removing or renaming the class and its members. No units are defined here for
 * distance, duration or energy.
 */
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

    public void setActionUri(String actionUri) {
        this.actionUri = actionUri;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEnergy(float energy) {
        this.energy = energy;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Produces text such as "Step{steps=100, goal=6000, Duration=..., ...}"; the labels mix cases,
     * and the action URI and summary are labelled with an "m" prefix.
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
