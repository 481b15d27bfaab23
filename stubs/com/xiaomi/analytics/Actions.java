package com.xiaomi.analytics;

/**
 * Stand-in for the analytics SDK's action factory.
 */
public class Actions {
    /**
     * An ad event of a category (e.g. "nativeAd"); the category is its first value.
     */
    public static AdAction newAdAction(String category, String event) {
        AdAction action = new AdAction(event);
        action.addParam("category", category);
        return action;
    }

    public static CustomAction newCustomAction() {
        return new CustomAction();
    }
}
