/*
 * Ad placement entry whose fields are copied once from a Builder; only ecpm and the builder link
 * stay assignable after construction. compareTo orders items by ecpm, so sorting a list of them
 * puts the highest value first. hasEcpm reports whether that value is positive. The Builder holds
 * its own copy of every field, and setEcpm also writes into the item it is linked to, if one is
 * set.
 */
package com.xiaomi.miglobaladsdk.config;

public final class ConfigItem implements Comparable {
    public final String placementId;
    public final String network;
    public final String adType;
    public final String sourceName;
    public final int width;
    public final boolean enabled;
    public final int height;
    public final String extra;
    public final int timeout;
    public final boolean active;
    public final int index;
    public final boolean isClose;

    public final boolean hasEcpm() {
        // Unboxes ecpm, so the value must be set; zero and negative values count as having no
        // ecpm.
        return this.ecpm.intValue() > 0;
    }

    public Integer ecpm;
    public ConfigItem.Builder builder;

    // Sorts by ecpm, highest first
    @Override
    public final int compareTo(Object other) {
        ConfigItem it = (ConfigItem) other;
        // The other item's value is compared to this one's, which reverses natural order: this
        // ecpm 5 against another ecpm 3 gives 3.compareTo(5), a negative result, so 5 sorts first.
        return (it.ecpm).compareTo(this.ecpm);
    }

    ConfigItem(ConfigItem.Builder b) {
        super();
        this.index = b.index;
        this.placementId = b.placementId;
        this.network = b.network;
        this.adType = b.adType;
        this.ecpm = b.ecpm;
        this.sourceName = b.sourceName;
        this.width = b.width;
        this.enabled = b.enabled;
        this.height = b.height;
        this.extra = b.extra;
        this.timeout = b.timeout;
        this.active = b.active;
        this.isClose = b.isClose;
        // Keeps a link back to the builder this item was copied from.
        this.builder = b;
    }

    public final static class Builder {

        int index;
        String placementId;
        String network;
        String adType;
        Integer ecpm;
        String sourceName;
        int width;
        boolean enabled;
        int height;
        String extra;
        int timeout;
        boolean active;
        boolean isClose;

        ConfigItem item;

        // Also updates the item already built from this builder
        public final ConfigItem.Builder setEcpm(Integer ecpm) {
            this.ecpm = ecpm;
            // With no linked item, the value only stays in the builder and reaches the next item
            // built from it.
            if (item != null) {
                item.ecpm = this.ecpm;
            }

            return this;
        }
    }
}
