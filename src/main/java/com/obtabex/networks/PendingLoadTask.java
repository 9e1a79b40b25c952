/*
 * Reruns one ad type's request on the UI thread after a load failure. It draws on the retry budget
 * in AdManager.pendingCounts, so a chain of failures stops after platformCount tries.
 */
package com.obtabex.networks;

import android.app.Activity;

final class PendingLoadTask implements Runnable {
   private final Activity activity;
   private final int index;
   private AdEventRelay relay;

   PendingLoadTask(AdEventRelay relay, int index, Activity activity) {
      this.relay = relay;
      this.index = index;
      this.activity = activity;
   }

   public final void run() {
      if(this.relay.manager.pendingCounts[this.index] > 0) {
         // remaining is read first because the load or show call resets the count to
         // platformCount; the last line then writes remaining - 1. With three platforms, 3 becomes
         // 2, then 1, then 0, and the next run does nothing.
         int remaining = this.relay.manager.pendingCounts[this.index];
         if(this.index == 2) {
            this.relay.manager.loadAppWall(this.activity);
         }

         if(this.index == 0) {
            if(this.relay.manager.bannerState.relation) {
               this.relay.manager.showRelationBanner(this.relay.manager.bannerState.offsetX, this.relay.manager.bannerState.offsetY, this.relay.manager.bannerState.offsetZ, this.activity);
            } else {
               this.relay.manager.showBannerABS(this.relay.manager.bannerState.offsetX, this.relay.manager.bannerState.offsetY, this.relay.manager.bannerState.offsetZ, this.activity);
            }
         }

         if(this.index == 1) {
            this.relay.manager.loadInterstitial(this.activity);
         }

         if(this.index == 3) {
            this.relay.manager.loadVideo(this.activity);
         }

         // The count drops even if the call returned early because ads are paused.
         this.relay.manager.pendingCounts[this.index] = remaining - 1;
      }

   }
}
