package com.xiaomi.analytics;

/**
 * Stand-in for the analytics SDK's custom action: an event made only of the caller's values.
 */
public class CustomAction extends Action {
}
