/*
 * Caches one AdLoader per network name, created through NativeAdLoaderFactory, and reuses the
 * loaders across config updates. updateConfigs compares the new config list with the previous one
 * position by position. Any change replaces the stored list and empties the cache, and then every
 * item is resolved through obtainLoader. Networks that yield no loader are recorded in
 * failedPositions, while findLoader only reads the cache.
 */
package com.xiaomi.miglobaladsdk.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.logging.ZeusLog;
import com.xiaomi.miglobaladsdk.config.ConfigItem;
import com.xiaomi.miglobaladsdk.nativeloader.AdLoader;
import com.xiaomi.miglobaladsdk.nativeloader.NativeAdLoaderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NativeAdLoaderMap {
   final Map<String, AdLoader> loaderMap = new HashMap();
   private List<ConfigItem> configBeans = new ArrayList();
   final List<String> failedPositions = new ArrayList();

   final AdLoader obtainLoader(Context context, ConfigItem item) {
      // Returns null for a null item, an empty network, or an item without eCPM; for example, two
      // items with the same network share one loader, because the second finds the cached entry.
      if(item != null && !TextUtils.isEmpty(item.network) && item.hasEcpm()) {
         if(this.loaderMap.containsKey(item.network)) {
            return this.loaderMap.get(item.network);
         } else {
            AdLoader loader = (AdLoader)NativeAdLoaderFactory.getInstance().createLoader(context, item);
            if(loader != null) {
               // A null from the factory is not cached, so the same item will ask the factory
               // again on a later call.
               this.loaderMap.put(item.network, loader);
            }

            return loader;
         }
      } else {
         return null;
      }
   }

   public final AdLoader findLoader(String network) {
      return this.loaderMap.containsKey(network)?this.loaderMap.get(network):null;
   }

   final void updateConfigs(Context context, List<ConfigItem> items) {
      List current = this.configBeans;
      boolean unchanged;
      // The cached loaders are kept only if networks and sources match in the same order
      if(items.size() == current.size()) {
         int index = 0;

         while(true) {
            if(index >= current.size()) {
               unchanged = true;
               break;
            }

            ConfigItem updated = items.get(index);
            ConfigItem previous = (ConfigItem)current.get(index);
            // A null network or source name in the new item counts as a change. Order matters too:
            // [fb, admob] against [admob, fb] is treated as changed, even though the two lists
            // hold the same networks.
            if(updated.network == null || updated.sourceName == null || !updated.network.equalsIgnoreCase(previous.network) || !updated.sourceName.equalsIgnoreCase(previous.sourceName)) {
               unchanged = false;
               break;
            }

            ++index;
         }
      } else {
         unchanged = false;
      }

      // When nothing changed, the previous list stays stored and the cached loaders are reused.
      if(!unchanged) {
         this.configBeans = items;
         this.loaderMap.clear();
      }

      // The failure list is rebuilt on every update, so it names only the networks that failed in
      // this round.
      this.failedPositions.clear();
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         ConfigItem item = (ConfigItem)iterator.next();
         AdLoader loader = this.obtainLoader(context, item);
         // A failed network is not cached, so obtainLoader tries to create its loader again
         // on the next update.
         if(loader == null) {
            this.failedPositions.add(item.network);
         } else {
            this.loaderMap.put(item.network, loader);
         }
      }

      StringBuilder message = (new StringBuilder("mConfigBeans size: ")).append(items.size()).append(" ,mLoaderCacheMap size: ");
      int cacheSize = this.loaderMap.size();
      ZeusLog.d("NativeAdLoaderMap", message.append(cacheSize).toString());
   }
}
