/*
 * Receives event callbacks from the platform adapters and passes them on to the app's listener
 * held by AdManager. It does so only when the reporting adapter is the one AdManager currently
 * holds for that ad type, so callbacks from a replaced adapter are dropped. Clicks, load failures
 * and load successes are also reported to ObtabexService. A load failure posts a PendingLoadTask
 * on the UI thread to request the same ad type again, while a success refills that type's retry
 * budget in AdManager.pendingCounts.
 */
package com.obtabex.networks;

import android.app.Activity;

import com.obtabex.networks.core.IAdEventListener;
import com.obtabex.networks.core.PlatformAdapter;

final class AdEventRelay implements IAdEventListener {
   /**
    * PendingLoadTask reaches AdManager's retry state and banner parameters through this field.
    */
   AdManager manager;

   AdEventRelay(AdManager manager) {
      this.manager = manager;
   }

   /**
    * Prefers the activity last used for this ad type and falls back to the manager's main
    * activity; with neither set, no retry is posted.
    */
   private void retryOnUiThread(int adType) {
      Activity activity = this.manager.activities[adType];
      if(activity == null) {
         activity = this.manager.activity;
      }

      if(activity != null) {
         PendingLoadTask task = new PendingLoadTask(this, adType, activity);
         activity.runOnUiThread(task);
      }

   }

   /**
    * The identity check against getPlatformAdapter drops events from any adapter other than the
    * current one for adType.
    */
   public final void onAdClicked(int adType, Object data, PlatformAdapter adapter) {
      if(this.manager.getPlatformAdapter(adType) == adapter) {
         ObtabexService.reportEvent(adapter.getPlatformName(), adType, "onAdClicked");
         if(this.manager.adListener != null) {
            this.manager.adListener.onAdClicked(adType, data, adapter);
         }
      }

   }

   public final void onAdClosed(int adType, Object data, PlatformAdapter adapter) {
      if(this.manager.getPlatformAdapter(adType) == adapter && this.manager.adListener != null) {
         this.manager.adListener.onAdClosed(adType, data, adapter);
      }

   }

   public final void onAdOpened(int adType, Object data, PlatformAdapter adapter) {
      if(this.manager.getPlatformAdapter(adType) == adapter && this.manager.adListener != null) {
         this.manager.adListener.onAdOpened(adType, data, adapter);
      }

   }

   /**
    * Each failure from the current adapter schedules one retry; PendingLoadTask decides from
    * pendingCounts whether it still runs.
    */
   public final void onLoadedFail(int adType, Object data, PlatformAdapter adapter) {
      if(this.manager.getPlatformAdapter(adType) == adapter) {
         ObtabexService.reportEvent(adapter.getPlatformName(), adType, "onLoadedFail");
         if(this.manager.adListener != null) {
            this.manager.adListener.onLoadedFail(adType, data, adapter);
         }

         Activity activity = this.manager.activities[adType];
         if(activity == null) {
            activity = this.manager.activity;
         }

         if(activity != null) {
            activity.runOnUiThread(new PendingLoadTask(this, adType, activity));
         }
      }

   }

   public final void onLoadedSuccess(int adType, Object data, PlatformAdapter adapter) {
      if(this.manager.getPlatformAdapter(adType) == adapter) {
         // Refills the retry budget so a later failure chain may again retry up to platformCount
         // times, e.g. with three platforms the count goes back to 3.
         this.manager.pendingCounts[adType] = this.manager.platformCount;
         ObtabexService.reportEvent(adapter.getPlatformName(), adType, "onLoadedSuccess");
         if(this.manager.adListener != null) {
            this.manager.adListener.onLoadedSuccess(adType, data, adapter);
         }
      }

   }

   public final void onOtherEvent(String eventName, int adType, Object data, PlatformAdapter adapter) {
      if(this.manager.getPlatformAdapter(adType) == adapter && this.manager.adListener != null) {
         this.manager.adListener.onOtherEvent(eventName, adType, data, adapter);
      }

   }
}
