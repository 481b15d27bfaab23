/*
 * Wraps a network-specific AbstractNativeAd. The wrapper copies the ad's display fields and reads
 * optional settings from a config map. It registers itself as the wrapped ad's listener, so
 * callbacks pass through it. Each callback goes first to the outer listener given at construction,
 * then to a second listener set through the setters. The callback is then reported through
 * AdReportHelper with this ad's position, placement, trigger and sequence ids. A feedback stub
 * turns negative-feedback results into error callbacks and a DISLIKE report, and destroy releases
 * the wrapped ad and removes the trigger's feedback entry.
 */
package com.xiaomi.miglobaladsdk.nativead;

import android.text.TextUtils;
import android.view.View;

import com.miui.zeus.logging.ZeusLog;
import com.xiaomi.ad.feedback.IAdFeedbackListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd.AdClickListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd.AdCloseListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd.AdErrorListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd.AdImpressionListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd.AdLoadListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd.AdShowListener;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd.AdStateListener;
import com.xiaomi.miglobaladsdk.nativead.api.AbstractNativeAd;
import com.xiaomi.miglobaladsdk.report.AdEvent2;
import com.xiaomi.miglobaladsdk.report.AdJson;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NativeAd2 extends AbstractNativeAd implements INativeAd, AdLoadListener, AdShowListener, AdErrorListener, AdCloseListener, AdImpressionListener, AdClickListener, Comparable {
   private String positionId;
   private int reportResult;
   private String reportPackageName;
   private String placementId;
   public int sortOrder;
   public String triggerId;
   boolean feedbackOnly = false;
   public String dcId;
   AdErrorListener dislikeListener;
   String dislikeInfo;
   String dislikeCode;
   int sdkVersion;
   private FeedbackListenerHolder feedbackHolder = new FeedbackListenerHolder();
   /**
    * A result of -1 means "no result": it reaches no error listener and, because the -2 branch is
    * tested separately, it never produces a report.
    */
   private IAdFeedbackListener feedbackListener = new IAdFeedbackListener.Stub() {
      @Override
      public final void onFeedbackResult(int result) {
         NativeAd2 ad = NativeAd2.this;
         INativeAd source = NativeAd2.this.nativeAd;
         // The outer error listener from the constructor is notified before the dislike listener,
         // and both receive the wrapper itself as the source ad.
         if(result != -1) {
            if(ad.adErrorListener != null) {
               ad.adErrorListener.onError(source, result);
            }

            if(ad.dislikeListener != null) {
               ad.dislikeListener.onError(source, result);
            }
         }

         boolean newSdk;
         if(ad.sdkVersion >= 2018110602) {
            newSdk = true;
         } else {
            newSdk = false;
         }

         boolean hasResult;
         if(result != -1) {
            hasResult = true;
         } else {
            hasResult = false;
         }

         boolean resultIsMinusTwo;
         if(result == -2) {
            resultIsMinusTwo = true;
         } else {
            resultIsMinusTwo = false;
         }

         // In feedback-only mode any result counts only from version 2018110602 on, while -2 always counts
         if((!ad.feedbackOnly || newSdk) && hasResult || ad.feedbackOnly && resultIsMinusTwo) {
            List<INativeAd> ads = new ArrayList<>();
            ads.add(source);
            // These two fields must be set before reportEvent runs, because it copies them into
            // the event only when its second argument is true; the info holds a JSON array
            // containing just this ad.
            ad.dislikeInfo = AdJson.toJsonArray(ads);
            ad.dislikeCode = String.valueOf(result);
            ad.reportEvent("DISLIKE", true);
         }

      }
   };
   private String adTypeName;
   private final AbstractNativeAd baseAd;
   private long impressionTime;
   private AdLoadListener clickListenerOuter;
   private AdClickListener initialImpressionListener;
   AdErrorListener adErrorListener;
   private AdLoadListener clickListener2;
   private AdShowListener errorListener;
   private AdCloseListener renderListener;
   private AdImpressionListener stateListener;
   private AdClickListener impressionListener2;
   private AdStateListener mediaListener;
   private INativeAd nativeAd;

   /**
    * Each config key is read only when present, so absent keys leave field defaults; a value of a
    * different type throws ClassCastException at its cast.
    */
   public NativeAd2(Map<String, Object> config, AbstractNativeAd source, AdLoadListener outerLoadListener, AdClickListener outerClickListener, AdErrorListener outerErrorListener) {
      this.baseAd = source;
      this.nativeAd = this;
      this.clickListenerOuter = outerLoadListener;
      this.initialImpressionListener = outerClickListener;
      this.adErrorListener = outerErrorListener;
      if(config.containsKey("cache_time")) {
         this.baseAd.ttlMillis = (Long)config.get("cache_time");
         this.ttlMillis = (Long)config.get("cache_time");
      }

      if(config.containsKey("positionid")) {
         this.positionId = (String)config.get("positionid");
      }

      if(config.containsKey("rcv_report_res")) {
         this.reportResult = (Integer)config.get("rcv_report_res");
      }

      if(config.containsKey("report_pkg_name")) {
         this.reportPackageName = (String)config.get("report_pkg_name");
      }

      if(config.containsKey("placementid")) {
         this.placementId = (String)config.get("placementid");
      }

      if(config.containsKey("ad_type_name")) {
         this.adTypeName = (String)config.get("ad_type_name");
      }

      // The display fields are copied once here, so reassigning them on the source afterwards is
      // not seen by the wrapper.
      this.title = source.title;
      this.description = source.description;
      this.iconUrl = source.iconUrl;
      this.coverUrl = source.coverUrl;
      this.callToAction = source.callToAction;
      this.body = source.body;
      this.advertiser = source.advertiser;
      this.rating = source.rating;
      this.requested = source.requested;
      this.ready = source.ready;
      this.tags = source.tags;
      this.priority = source.priority;
      this.intExtras = source.intExtras;
      // The rendered flag is set to true when the type name contains "fbb", "abb" or "mib" (for
      // example "fbb_native") and to false otherwise; an empty or missing name leaves the
      // inherited value unchanged.
      if(!TextUtils.isEmpty(this.adTypeName)) {
         boolean isRendered;
         if(!this.adTypeName.contains("fbb") && !this.adTypeName.contains("abb") && !this.adTypeName.contains("mib")) {
            isRendered = false;
         } else {
            isRendered = true;
         }

         this.rendered = isRendered;
      }

      // With this registration the wrapped ad's clicks reach onClick below before isVisibleIn
      // rebinds the other listeners.
      if(this.baseAd != null) {
         this.baseAd.setClickListener(this);
      }

   }

   @Override
   public final String getAdId() {
      // A non-empty ad_type_name from the config takes precedence over the wrapped ad's own id.
      return !TextUtils.isEmpty(this.adTypeName)?this.adTypeName:this.baseAd.getAdId();
   }

   /**
    * Each setter stores a second listener, and the matching callback notifies it after the
    * listener passed to the constructor.
    */
   @Override
   public final void setLoadListener(AdLoadListener listener) {
      this.clickListener2 = listener;
   }

   @Override
   public final void setShowListener(AdShowListener listener) {
      this.errorListener = listener;
   }

   @Override
   public final void setCloseListener(AdCloseListener listener) {
      this.renderListener = listener;
   }

   @Override
   public final void setImpressionListener(AdImpressionListener listener) {
      this.stateListener = listener;
   }

   @Override
   public final void setStateListener(AdStateListener listener) {
      this.mediaListener = listener;
   }

   @Override
   public final void setClickListener(AdClickListener listener) {
      this.impressionListener2 = listener;
   }

   @Override
   public final void onError(INativeAd ad, int code) {
   }

   @Override
   public final void onLoaded(INativeAd ad) {
      // The wrapper, not the wrapped ad, is passed on, so listeners always see the same object
      // that they registered with.
      if(this.clickListenerOuter != null) {
         this.clickListenerOuter.onLoaded(this);
      }

      if(this.clickListener2 != null) {
         this.clickListener2.onLoaded(this);
      }

      this.reportEvent("CLICK", false);
   }

   /**
    * The package name goes into the request id and the ready flag is sent as the text "true" or
    * "false" in the app id; the dislike source and reason are attached only when withDislike is
    * true.
    */
   final void reportEvent(String event, boolean withDislike) {
      AdEvent2.Builder builder = new AdEvent2.Builder();
      builder.event = event;
      builder.positionId = this.positionId;
      builder.requestId = this.reportPackageName;
      builder.triggerId = this.triggerId;
      builder.placementId = this.placementId;
      builder.sequence = this.dcId;
      builder.appId = Boolean.toString(this.ready);
      if(withDislike) {
         builder.source = this.dislikeInfo;
         builder.reason = this.dislikeCode;
      }

      AdReportHelper.reportEvent(builder.build());
   }

   @Override
   public final boolean isVisibleIn(View view) {
      // Extras are cleared on both objects before the visibility check. When the wrapped ad
      // reports itself visible, this wrapper is attached as each of its listeners, but the state
      // listener is passed through directly. The method returns true even when the wrapped ad does
      // not report itself visible.
      this.extras = null;
      this.baseAd.clearExtras();
      if(this.baseAd.isVisibleIn(view)) {
         this.baseAd.setClickListener(this);
         this.baseAd.setLoadListener(this);
         this.baseAd.setImpressionListener(this);
         this.baseAd.setShowListener(this);
         this.baseAd.setCloseListener(this);
         this.baseAd.setStateListener(this.mediaListener);
      }

      return true;
   }

   @Override
   public final void onClick(INativeAd ad) {
      if(this.initialImpressionListener != null) {
         this.initialImpressionListener.onClick(ad);
      }

      if(this.impressionListener2 != null) {
         this.impressionListener2.onClick(ad);
      }

      ZeusLog.d("NativeAd", "recordImpression() mTriggerId is: " + this.triggerId + ", mDCId is: " + this.dcId);
      // The impression time is stamped before the VIEW report is sent.
      this.impressionTime = System.currentTimeMillis();
      this.reportEvent("VIEW", false);
   }

   @Override
   public final void destroy() {
      // The wrapped ad is destroyed first, and then its click, load, impression and show listeners
      // are detached.
      if(this.baseAd != null) {
         this.baseAd.destroy();
         this.baseAd.setClickListener((AdClickListener)null);
         this.baseAd.setLoadListener((AdLoadListener)null);
         this.baseAd.setImpressionListener((AdImpressionListener)null);
         this.baseAd.setShowListener((AdShowListener)null);
      }

      // The feedback entry is keyed by trigger id, so an ad whose trigger id is null removes the
      // null key.
      this.feedbackHolder.listeners.remove(this.triggerId);
   }

   @Override
   public final boolean isExpired() {
      return this.baseAd.isExpired();
   }

   @Override
   public final int compareTo(Object other) {
      // Ads sort by ascending sortOrder: 2 against 5 gives -3, so the first ad comes first;
      // comparing with any other type throws ClassCastException.
      NativeAd2 that = (NativeAd2)other;
      return this.sortOrder - that.sortOrder;
   }
}
