/*
 * Forwards a feedback result from this IAdFeedbackListener binder stub to the listener stored
 * under the current key in the shared map, and does nothing when no listener is found.
 */
package com.xiaomi.miglobaladsdk.nativead;

import com.xiaomi.ad.feedback.IAdFeedbackListener;

import java.util.HashMap;
import java.util.Map;

public final class FeedbackListenerHolder extends IAdFeedbackListener.Stub {
   private String listenerKey;
   final Map<String, IAdFeedbackListener> listeners = new HashMap();

   @Override
   public final void onFeedbackResult(int result) {
      IAdFeedbackListener listener = this.listeners.get(this.listenerKey);
      if(listener != null) {
         listener.onFeedbackResult(result);
      }

   }
}
