/*
 * Turns an ad event record into an analytics action and sends it from a background thread.
 * report() queues work on a shared pool, where fillCommonFields first stamps device, app and
 * config data onto the AdEvent2, createAction then picks a BaseReportAction subclass by event
 * name, and the tracker is called only when a tracker id, an Analytics instance and an action all
 * exist. Each subclass constructor copies its own set of AdEvent2 fields into action params
 * through the add*Param helpers, which drop empty names or missing values. Because the
 * constructors read the record when they are built, the record must be filled before createAction
 * runs.
 */
package com.xiaomi.miglobaladsdk.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.config.ConfigManager;
import com.xiaomi.utils.DeviceInfoUtils2;
import com.xiaomi.utils.advertising.AdvertisingIdHelper;
import com.miui.zeus.logging.Logger;
import com.miui.zeus.common.PackageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance wraps one event record; call report() once it holds the event-specific fields.
 */
final class AdReporter {

    /**
     * Shared by every reporter; a cached pool starts threads as needed, so two reports may run at
     * once and finish in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private AdEvent2 request;
    /**
     * Also passed to fillCommonFields, which checks it for null before the installer and
     * system-package lookups.
     */
    private Context context;
    /**
     * This field, action and trackerId are written by the worker thread inside report(), not by
     * the constructor.
     */
    private Analytics analytics;
    private BaseReportAction action;
    private String trackerId;

    /**
     * Only stores its arguments; no fields are filled and nothing is sent until report() is
     * called.
     */
    AdReporter(Context context, AdEvent2 request) {
        this.context = context;
        this.request = request;
    }

    /**
     * Returns null for a null record, an empty event name or any name not matched below, and
     * report() then sends nothing.
     */
    static BaseReportAction createAction(AdReporter adReporter, AdEvent2 request) {
        if(request == null) {
            return null;
        }

        String eventName = request.event;
        if(TextUtils.isEmpty(eventName)) {
            return null;
        }

        BaseReportAction action = null;
        if(eventName.equals("PAGE_VIEW") ||
                eventName.equals("GET_AD") ||
                eventName.equals("LOAD_AD") ||
                eventName.equals("LOAD_SUCCESS") ||
                eventName.equals("NO_FILL_REASON")) {
            // The subclass constructors copy params straight from the record, so anything not set
            // on it before this point is missing from the action.
            action = adReporter.new LoadAdAction(request);
        } else if(eventName.equals("")) {
            action = adReporter.new EmptyEventAction(request);
        } else if(eventName.equals("VIEW") ||
                eventName.equals("CLICK") ||
                eventName.equals("REWARDED_CALL")) {
            action = adReporter.new ViewAction(request);
        } else if(eventName.equals("CLOSE") ||
                eventName.equals("VIDEO_FINISH")) {
            action = adReporter.new CloseAction(request);
        } else if(eventName.equals("DISLIKE")) {
            action = adReporter.new DislikeAction(request);
        } else if(eventName.equals("UPDATE_CONFIG")) {
            action = adReporter.new UpdateConfigAction(request);
        } else if(eventName.equals("DOWNLOAD_FAILED")) {
            action = adReporter.new DownloadFailedAction(request);
        }

        return action;
    }

    /**
     * Overwrites the shared fields on every call, so values set earlier by the caller in these
     * fields are replaced.
     */
    static void fillCommonFields(Context context, AdEvent2 request) {
        request.deviceType = MiAdManager.getAppId();
        request.channelId = DeviceInfoUtils2.getRomName();
        request.gaid = AdvertisingIdHelper.getInstance().getAdvertisingId();
        request.sdkVersion = "";
        request.buildSdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        String appId = MiAdManager.getSdkKey();
        // clientVersion holds the SDK key when one is set, and falls back to the app version code
        // otherwise.
        request.clientVersion = TextUtils.isEmpty(appId) ? String.valueOf(DeviceInfoUtils2.getVersionCode(context)) : appId;
        request.extra = DeviceInfoUtils2.getPackageName(context);
        request.osVersion = DeviceInfoUtils2.getIncrementalVersion();
        request.buildType = DeviceInfoUtils2.getBuildChannel();
        request.model = DeviceInfoUtils2.getDeviceModel();
        request.region = DeviceInfoUtils2.getRegion();
        String mcc = DeviceInfoUtils2.getMcc(context);
        String mnc = DeviceInfoUtils2.getMnc(context);
        // Both codes must be non-empty; for example, mcc "310" and mnc "260" give "310_260", while
        // an empty mnc leaves operator null and its param is then skipped.
        request.operator = TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc) ? null : mcc + "_" + mnc;
        String lang = DeviceInfoUtils2.getLanguage(context);
        String country = DeviceInfoUtils2.getCountry2(context);
        request.language = String.format("", lang, country);
        // Current time in milliseconds when the record is filled, so each report carries a fresh
        // value.
        request.buildNumber = String.valueOf(System.currentTimeMillis());
        request.doNotTrack = String.valueOf(AdvertisingIdHelper.getInstance().limitAdTracking);
        request.installer = "";
        if(context != null) {
            // The installer lookup can give null or empty, which the next check replaces with
            // "unknown".
            request.installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        }
        if(TextUtils.isEmpty(request.installer)) {
            request.installer = "unknown";
        }
        request.retryCount = 0;
        // retryCount ends up 1 only for a system package and 0 in every other case, including a
        // null context.
        if(context != null && PackageUtils.isSystemPackage(context.getPackageName())) {
            request.retryCount = 1;
        }
        String positionId = request.positionId;
        ConfigManager configManager = ConfigManager.getInstance();
        Logger.debug("ConfigRequest", "" + positionId);
        // priority is 1 only when the config map exists, has an entry for this positionId and that
        // entry has supportPredictPctr set; for example, a missing entry gives 0.
        request.priority = configManager.positionConfigs != null
                && configManager.positionConfigs.get(positionId) != null
                && configManager.positionConfigs.get(positionId).supportPredictPctr ? 1 : 0;
    }

    /**
     * Returns at once; filling, action building and tracking all happen on a pool thread.
     */
    final void report() {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // Must come before createAction because the action constructors read the filled
                // fields.
                AdReporter.fillCommonFields(context, request);
                analytics = Analytics.getInstance(context);
                action = AdReporter.createAction(AdReporter.this, request);
                trackerId = MiAdManager.getCommonAppName();
                // With no tracker id, no Analytics instance or no action, the event is dropped
                // silently.
                if(!TextUtils.isEmpty(trackerId) && analytics != null && action != null) {
                    Logger.debug("AdReportTask", action.request.toString());
                    String event = AdReporter.this.request.event;
                    // events in this list are only reported when the config selects them
                    if(!event.equals("UPDATE_CONFIG") &&
                            !event.equals("LOAD_AD") &&
                            !event.equals("LOAD_SUCCESS") &&
                            !event.equals("NO_FILL_REASON") &&
                            !event.equals("GET_AD") &&
                            !event.equals("DOWNLOAD_FAILED") &&
                            !event.equals("") ||
                            ConfigManager.isLogEventSelected(event)) {

                        // Checked after the event filter, so a disallowed device logs this reason
                        // and sends nothing.
                        if(!DeviceInfoUtils2.isAdPersonalizationAllowed(context)) {
                            Logger.debug("", "In eu region and disabled personalized ad");
                            return;
                        }

                        try{
                            // The first attempt passes the GUID id type; if it throws anything,
                            // the error is logged and the call is repeated without an id type.
                            analytics.getTracker(trackerId).track("", action, LogEvent.IdType.TYPE_GUID);
                        } catch(Throwable e) {
                            Logger.error("AdReportTask", "track exception", e);
                            // This fallback call has no catch of its own, so a throw here ends the
                            // task on the pool thread.
                            analytics.getTracker(trackerId).track("", action);
                        }
                    } else {
                        Logger.debug("AdReportTask", "Reporting is not allowed because LogEvents do not " +
                                "contains " + event);
                    }
                }
            }
        });
    }

    /**
     * Base for every event kind: holds the record and offers param helpers that skip absent data.
     */
    class BaseReportAction extends AdAction {

        /**
         * The filled record this action was built from; report() logs its text before tracking.
         */
        AdEvent2 request;

        BaseReportAction(AdEvent2 request) {
            // The event name becomes the action name, and request must be non-null here;
            // createAction returns early for null before any constructor runs.
            super(request.event);
            this.request = request;
        }

        /**
         * Builds a small JSON text from the record's optional fields; for example, deviceType "m1"
         * and isPreload "true" with the other fields empty give {"mid":"m1","preload":"true"}.
         */
        static String buildExtras(AdEvent2 request) {
            if(request == null) {
                return "";
            }

            try {
                JSONObject jsonObject = new JSONObject();
                if(!TextUtils.isEmpty(request.deviceType)) {
                    jsonObject.put("mid", request.deviceType);
                }
                if(!TextUtils.isEmpty(request.isPreload)) {
                    jsonObject.put("preload", request.isPreload);
                }
                if(!TextUtils.isEmpty(request.customKey)) {
                    // The key itself comes from the record, so a customKey equal to "mid",
                    // "preload" or "blackListAd" is overwritten by the later put or overwrites the
                    // earlier one.
                    jsonObject.put(request.customKey, request.customValue);
                }
                if(!TextUtils.isEmpty(request.adSource)) {
                    jsonObject.put("blackListAd", request.adSource);
                }
                return jsonObject.toString();
            } catch(JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException, so callers get an empty string instead of an
            // exception; addStringParam then skips it.
            return "";
        }

        /**
         * The int is always added when the name is present, so a zero value is still sent.
         */
        final void addIntParam(String name, int value) {
            if(TextUtils.isEmpty(name)) {
                return;
            }

            addParam(name, value);
        }

        /**
         * A null Long is skipped instead of being sent as zero, then unboxed for addParam.
         */
        final void addLongParam(String name, Long value) {
            if(TextUtils.isEmpty(name) || value == null) {
                return;
            }
            addParam(name, value.longValue());
        }

        /**
         * Null or empty values are skipped, so the action never carries an empty string param.
         */
        final void addStringParam(String name, String value) {
            if(TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                return;
            }
            addParam(name, value);
        }
    }

    // UPDATE CONFIG ACTION
    public final class UpdateConfigAction extends BaseReportAction {

        /**
         * Unlike the ad-level actions, carries no tagId or placement, but sends the host package
         * under mediaPackageName and the config result from isSuccess.
         */
        UpdateConfigAction(AdEvent2 request) {
            super(request);
            addStringParam("context", BaseReportAction.buildExtras(request));
            addStringParam("", request.clientVersion);
            addStringParam("", request.channelId);
            addStringParam("", request.operator);
            addStringParam("mediaPackageName", request.extra);
            addStringParam("", request.sdkVersion);
            addStringParam("gaid", request.gaid);
            addStringParam("dcid", request.sequence);
            addStringParam("acctype", request.appId);
            addStringParam("updateConfig", request.isSuccess);
            addStringParam("", request.installer);
            addIntParam("", request.retryCount);
        }
    }

    // DISLIKE ACTION
    public final class DislikeAction extends BaseReportAction {

        /**
         * Adds the ad source as adinfo and the user's reason, and leaves out installer, retryCount
         * and priority.
         */
        DislikeAction(AdEvent2 request) {
            super(request);
            addStringParam("", request.triggerId);
            addStringParam("tagId", request.positionId);
            addStringParam("context", BaseReportAction.buildExtras(request));
            addStringParam("", request.bundleId);
            addStringParam("", request.clientVersion);
            addStringParam("", request.channelId);
            addStringParam("", request.operator);
            addStringParam("", request.sdkVersion);
            addStringParam("gaid", request.gaid);
            addStringParam("", request.requestId);
            addStringParam("placementid", request.placementId);
            addStringParam("dcid", request.sequence);
            addStringParam("acctype", request.appId);
            addStringParam("adinfo", request.source);
            addStringParam("reason", request.reason);
        }
    }

    // CLOSE ACTION
    public final class CloseAction extends BaseReportAction {

        /**
         * Same fields as ViewAction plus elapsed.
         */
        CloseAction(AdEvent2 request) {
            super(request);
            addStringParam("", request.triggerId);
            addStringParam("tagId", request.positionId);
            addStringParam("context", BaseReportAction.buildExtras(request));
            addStringParam("", request.bundleId);
            addStringParam("", request.clientVersion);
            addStringParam("", request.channelId);
            addStringParam("", request.operator);
            addStringParam("", request.sdkVersion);
            addStringParam("gaid", request.gaid);
            addStringParam("", request.requestId);
            addStringParam("placementid", request.placementId);
            addStringParam("dcid", request.sequence);
            addStringParam("acctype", request.appId);
            addStringParam("", request.installer);
            addIntParam("", request.retryCount);
            // An int param, so an unset elapsed of 0 is still sent.
            addIntParam("elapsed", request.elapsed);
            addIntParam("", request.priority);
        }
    }

    // VIEW ACTION
    public final class ViewAction extends BaseReportAction {

        /**
         * Shared by VIEW, CLICK and REWARDED_CALL, so those three events carry an identical param
         * set.
         */
        ViewAction(AdEvent2 request) {
            super(request);
            addStringParam("", request.triggerId);
            addStringParam("tagId", request.positionId);
            addStringParam("context", BaseReportAction.buildExtras(request));
            addStringParam("", request.bundleId);
            addStringParam("", request.clientVersion);
            addStringParam("", request.channelId);
            addStringParam("", request.operator);
            addStringParam("", request.sdkVersion);
            addStringParam("gaid", request.gaid);
            addStringParam("", request.requestId);
            addStringParam("placementid", request.placementId);
            addStringParam("dcid", request.sequence);
            addStringParam("acctype", request.appId);
            addStringParam("", request.installer);
            addIntParam("", request.retryCount);
            addIntParam("", request.priority);
        }
    }

    // DOWNLOAD FAILED ACTION
    public final class DownloadFailedAction extends BaseReportAction {

        /**
         * Sends error code, error info, status and the nullable latency, dspStatus and timestamp,
         * each dropped when null.
         */
        DownloadFailedAction(AdEvent2 request) {
            super(request);
            addStringParam("", request.triggerId);
            addStringParam("tagId", request.positionId);
            addStringParam("context", BaseReportAction.buildExtras(request));
            addStringParam("", request.bundleId);
            addStringParam("", request.clientVersion);
            addStringParam("", request.channelId);
            addStringParam("", request.operator);
            addStringParam("", request.sdkVersion);
            addStringParam("gaid", request.gaid);
            addStringParam("", request.requestId);
            addStringParam("errorCode", request.error);
            addStringParam("errorInfo", request.errorInfo);
            addLongParam("latency", request.loadLatency);
            addStringParam("status", request.status);
            addLongParam("dspStatus", request.dspStatus);
            addLongParam("", request.timestamp);
            addStringParam("placementid", request.placementId);
            addStringParam("dcid", request.sequence);
            addStringParam("acctype", request.appId);
            // The ad resource data is attached only when the config selects the key checked here.
            if(ConfigManager.isLogKeySelected("")) {
                addStringParam("", request.adResourceData);
            }
            addStringParam("", request.installer);
            addIntParam("", request.retryCount);
            addIntParam("", request.priority);
        }
    }

    // LOAD AD ACTION
    public final class LoadAdAction extends BaseReportAction {

        /**
         * Shared by PAGE_VIEW, GET_AD, LOAD_AD, LOAD_SUCCESS and NO_FILL_REASON; unlike the
         * view-type actions, it has no placement id, sequence or request id.
         */
        LoadAdAction(AdEvent2 request) {
            super(request);
            addStringParam("", request.triggerId);
            addStringParam("tagId", request.positionId);
            addStringParam("context", BaseReportAction.buildExtras(request));
            addStringParam("", request.clientVersion);
            addStringParam("", request.channelId);
            addStringParam("", request.operator);
            addStringParam("", request.sdkVersion);
            addStringParam("gaid", request.gaid);
            addStringParam("", request.installer);
            addIntParam("", request.retryCount);
            addStringParam("errorInfo", request.errorInfo);
            addIntParam("", request.priority);
            addLongParam("", request.timestamp);
            addStringParam("reason", request.reason);
            // A null cost is left out instead of being sent as zero.
            addLongParam("cost", request.cost);
        }
    }

    // EMPTY EVENT ACTION
    public final class EmptyEventAction extends BaseReportAction {

        /**
         * Its param set matches DownloadFailedAction line for line, including the config-gated
         * resource data.
         */
        EmptyEventAction(AdEvent2 request) {
            super(request);
            addStringParam("", request.triggerId);
            addStringParam("tagId", request.positionId);
            addStringParam("context", BaseReportAction.buildExtras(request));
            addStringParam("", request.bundleId);
            addStringParam("", request.clientVersion);
            addStringParam("", request.channelId);
            addStringParam("", request.operator);
            addStringParam("", request.sdkVersion);
            addStringParam("gaid", request.gaid);
            addStringParam("", request.requestId);
            addStringParam("errorCode", request.error);
            addStringParam("errorInfo", request.errorInfo);
            addLongParam("latency", request.loadLatency);
            addStringParam("status", request.status);
            addLongParam("dspStatus", request.dspStatus);
            addLongParam("", request.timestamp);
            addStringParam("placementid", request.placementId);
            addStringParam("dcid", request.sequence);
            addStringParam("acctype", request.appId);
            // As in DownloadFailedAction, the resource data depends on the config selecting this
            // key.
            if(ConfigManager.isLogKeySelected("")) {
                addStringParam("", request.adResourceData);
            }
            addStringParam("", request.installer);
            addIntParam("", request.retryCount);
            addIntParam("", request.priority);
        }
    }
}
