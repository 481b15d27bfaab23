/*
 * Carries the details of one clicked ad. The Builder collects them, and AdJumpHandlerUtils in the
 * same package reads the package-private fields directly.
 */
package com.miui.msa.internal.adjump;

/**
 * What AdJumpHandlerUtils needs to know about a clicked ad.
 */
public class AdInfoBean {
    /**
     * Fields that are never set stay at their defaults: null for the strings and 0 for adId and
     * targetType. AdJumpHandlerUtils treats target type 2 as an app ad.
     */
    final String landingPageUrl;
    final String downloadPackageName;
    final String dspName;
    final long adId;
    final int targetType;

    /**
     * The private constructor means instances can only come from Builder.build.
     */
    private AdInfoBean(Builder builder) {
        landingPageUrl = builder.landingPageUrl;
        downloadPackageName = builder.downloadPackageName;
        dspName = builder.dspName;
        adId = builder.adId;
        targetType = builder.targetType;
    }

    public static class Builder {
        private String landingPageUrl;
        private String downloadPackageName;
        private String dspName;
        private long adId;
        private int targetType;

        public Builder setLandingPageUrl(String landingPageUrl) {
            this.landingPageUrl = landingPageUrl;
            return this;
        }

        public Builder setDownloadPackageName(String downloadPackageName) {
            this.downloadPackageName = downloadPackageName;
            return this;
        }

        public Builder setDspName(String dspName) {
            this.dspName = dspName;
            return this;
        }

        public Builder setAdId(long adId) {
            this.adId = adId;
            return this;
        }

        public Builder setTargetType(int targetType) {
            this.targetType = targetType;
            return this;
        }

        /**
         * Each call copies the builder's current values into a new bean, so setting the builder
         * again afterwards does not change beans already built.
         */
        public AdInfoBean build() {
            return new AdInfoBean(this);
        }
    }
}
