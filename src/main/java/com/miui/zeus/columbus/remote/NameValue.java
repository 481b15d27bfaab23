/*
 * An immutable pair of a name and its value, both kept exactly as given.
 */
package com.miui.zeus.columbus.remote;

public class NameValue {
    private final String name;
    private final String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
