package com.xiaomi.analytics;

/**
 * Stand-in for the analytics SDK's event kinds: the id an event is sent under.
 */
public class LogEvent {
    public enum IdType {
        TYPE_GUID
    }
}
