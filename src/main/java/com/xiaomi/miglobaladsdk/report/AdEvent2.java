/*
 * Report event record: callers fill the Builder's fields or setters, build() copies them into a
 * new AdEvent2, and toString renders the event as a JSON object string. The constructor copies
 * only the builder's fields; the record's other fields start as null or 0. AdReportHelper builds
 * such records for page views and passes them on for reporting.
 */
package com.xiaomi.miglobaladsdk.report;

import com.xiaomi.miglobaladsdk.config.ConfigManager;

import org.json.JSONObject;

public final class AdEvent2 {
    String appId;
    String bundleId;
    String error;
    String errorInfo;
    String placementId;
    String installer;
    String extra;
    String requestId;
    String reason;
    String triggerId;
    String adResourceData;
    String adSource;
    String channelId;
    String clientVersion;
    String customKey;
    String customValue;
    String deviceType;
    String event;
    String gaid;
    String isPreload;
    String isSuccess;
    String operator;
    String osVersion;
    String positionId;
    String region;
    String sdkVersion;
    String sequence;
    String status;
    String buildSdkVersion;
    String buildNumber;
    String doNotTrack;
    String buildType;
    String model;
    String source;
    String language;
    /**
     * Boxed Longs can be null, which toString uses to leave their keys out.
     */
    Long loadLatency;
    Long dspStatus;
    Long timestamp;
    Long cost;
    /**
     * int fields default to 0 and, unlike the boxed fields, cannot be absent from the JSON.
     */
    int elapsed;
    int priority;
    int retryCount;

    /**
     * Private, so instances come only from Builder.build(); values are copied, so later builder
     * changes do not alter a built event.
     */
    private AdEvent2(Builder builder) {
        event = builder.event;
        positionId = builder.positionId;
        requestId = builder.requestId;
        error = builder.error;
        errorInfo = builder.errorInfo;
        adResourceData = builder.adResourceData;
        triggerId = builder.triggerId;
        isPreload = builder.isPreload;
        loadLatency = builder.loadLatency;
        status = builder.status;
        dspStatus = builder.dspStatus;
        timestamp = builder.timestamp;
        placementId = builder.placementId;
        sequence = builder.sequence;
        appId = builder.appId;
        customKey = builder.customKey;
        customValue = builder.customValue;
        isSuccess = builder.isSuccess;
        extra = builder.extra;
        adSource = builder.adSource;
        elapsed = builder.elapsed;
        source = builder.source;
        reason = builder.reason;
        priority = builder.priority;
        cost = builder.cost;
    }

    @Override
    public final String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("mEvent", this.event);
            jsonObject.putOpt("mPositionId", this.positionId);
            jsonObject.putOpt("", this.requestId);
            jsonObject.putOpt("", this.deviceType);
            jsonObject.putOpt("mChannelId", this.channelId);
            jsonObject.putOpt("mOperator", this.operator);
            jsonObject.putOpt("mClientVersion", this.clientVersion);
            jsonObject.putOpt("mSdkVersion", this.sdkVersion);
            jsonObject.putOpt("", this.buildNumber);
            jsonObject.putOpt("mModel", this.model);
            jsonObject.putOpt("mGaid", this.gaid);
            jsonObject.putOpt("mLanguage", this.language);
            jsonObject.putOpt("mBuildSdkVersion", this.buildSdkVersion);
            jsonObject.putOpt("mDoNotTrack", this.doNotTrack);
            jsonObject.putOpt("mBuildType", this.buildType);
            jsonObject.putOpt("", this.osVersion);
            jsonObject.putOpt("mRegion", this.region);
            // adResourceData is written only when this config check passes.
            if (ConfigManager.isLogKeySelected("")) {
                jsonObject.putOpt("mAdResourceData", this.adResourceData);
            }
            jsonObject.putOpt("mTriggerId", this.triggerId);
            jsonObject.putOpt("mIsPreload", this.isPreload);
            jsonObject.putOpt("mLoadLatency", this.loadLatency);
            jsonObject.putOpt("mStatus", this.status);
            jsonObject.putOpt("mDspStatus", this.dspStatus);
            jsonObject.putOpt("", this.timestamp);
            jsonObject.putOpt("mPlacementId", this.placementId);
            jsonObject.putOpt("", this.sequence);
            jsonObject.putOpt("", this.appId);
            jsonObject.putOpt("", this.bundleId);
            jsonObject.putOpt("mError", this.error);
            jsonObject.putOpt("mErrorInfo", this.errorInfo);
            jsonObject.putOpt("mCustomKey", this.customKey);
            jsonObject.putOpt("mCustomValue", this.customValue);
            jsonObject.putOpt("mIsSuccess", this.isSuccess);
            jsonObject.putOpt("mInstaller", this.installer);
            jsonObject.putOpt("", this.retryCount);
            jsonObject.putOpt("mElapsed", this.elapsed);
            jsonObject.putOpt("", this.source);
            jsonObject.putOpt("mReason", this.reason);
            jsonObject.putOpt("", this.priority);
            jsonObject.putOpt("mCost", this.cost);
        } catch (Exception e) {
        }
        // A failure while filling is swallowed, so the keys added before it are still returned.
        return jsonObject.toString();
    }

    /**
     * Mutable and reusable: each build() snapshots the current values into a new event.
     */
    public static final class Builder {
        public String event;
        public String positionId;
        public String requestId;
        public String error;
        public String errorInfo;
        public String adResourceData;
        public String triggerId;
        /**
         * Package-private fields are set through the setters below or by classes in this package.
         */
        String isPreload;
        Long loadLatency;
        /**
         * Public fields are assigned directly, as the page-view report does for event, positionId,
         * triggerId and cost.
         */
        public Long timestamp;
        public String placementId;
        public String sequence;
        public String appId;
        String status;
        Long dspStatus;
        public String customKey;
        public String customValue;
        String isSuccess;
        String adSource;
        public int elapsed;
        public String extra;
        public String source;
        public String reason;
        int priority;
        public Long cost;

        /**
         * Boxes the primitive into the Long field; when never called the field stays null and
         * mLoadLatency is dropped from the JSON.
         */
        public final Builder setLoadLatency(long loadLatency) {
            this.loadLatency = loadLatency;
            return this;
        }

        /**
         * Stored as the text "true" or "false", since the event keeps it as a String.
         */
        public final Builder setPreload(boolean preload) {
            isPreload = String.valueOf(preload);
            return this;
        }

        public final AdEvent2 build() {
            return new AdEvent2(this);
        }
    }
}
