/*
 * Runs AdManager's JSON setup on the config text the service returns, then reissues the banner and
 * the loads that callers requested while setup was pending. Success and failure are reported to
 * the app listener as other events under ad type 2.
 */
package com.obtabex.networks;

import android.app.Activity;
import android.util.Log;

import com.obtabex.networks.core.IAdEventListener;

/**
 * Finishes initFromObtabexService once the service returns a config, then replays requests made
 * while it was loading.
 */
final class ConfigLoadCallback implements ConfigLoadListener {
   private AdManager manager;
   private final IAdEventListener listener;
   private final Activity activity;

   ConfigLoadCallback(AdManager manager, IAdEventListener listener, Activity activity) {
      this.manager = manager;
      this.listener = listener;
      this.activity = activity;
   }

   @Override
   public final void onConfigLoaded(String config) {
      try {
         this.manager.logDebug("initFromObtabexService", "loadConfigComplete");
         // Null or empty data counts as failure and is reported as initObtabexFailed.
         if(config != null && !"".equals(config)) {
            if(this.listener != null) {
               this.listener.onOtherEvent("initObtabexSuccess", 2, "load config Success", null);
            }

            // Replays run only after this succeeds. If it throws, the catch reports
            // initObtabexFailed and nothing is replayed.
            this.manager.initFromJSON(this.activity, config, this.listener);
            // Before setup the show and load methods only record the request again, so these
            // replays work only after initFromJSON. The banner comes first, then app wall, video
            // and interstitial, each using the manager's main activity.
            if(this.manager.bannerState.enabled) {
               if(this.manager.bannerState.relation) {
                  this.manager.showRelationBanner(this.manager.bannerState.offsetX, this.manager.bannerState.offsetY, this.manager.bannerState.offsetZ);
               } else {
                  this.manager.showBannerABS(this.manager.bannerState.offsetX, this.manager.bannerState.offsetY, this.manager.bannerState.offsetZ);
               }
            }

            if(this.manager.appWallLoadPending) {
               // The flag is cleared before the call; with setup done, loadAppWall does not set it
               // again.
               this.manager.appWallLoadPending = false;
               this.manager.loadAppWall();
            }

            if(this.manager.videoLoadPending) {
               this.manager.videoLoadPending = false;
               this.manager.loadVideo();
            }

            if(this.manager.interstitialLoadPending) {
               this.manager.interstitialLoadPending = false;
               this.manager.loadInterstitial();
            }
         } else {
            Log.e(AdManager.TAG, "load config from keymobservice fail with data result " + config);
            if(this.listener != null) {
               this.listener.onOtherEvent("initObtabexFailed", 2, "load config from obtabex service  fail", null);
            }
         }
      } catch (Exception ex) {
         // Any exception, including one from the listener or a replay, ends up here and skips the
         // remaining replays.
         if(this.listener != null) {
            this.listener.onOtherEvent("initObtabexFailed", 2, ex.getMessage(), null);
         }

         ex.printStackTrace();
      }

   }
}
