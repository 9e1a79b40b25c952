/*
 * Fronts the ad SDK as a lazily created singleton that hands out banner, interstitial, app-wall
 * and video ads through per-type platform adapters chosen by PlatformManager. Ad types are indexed
 * 0 banner, 1 interstitial, 2 app wall and 3 video, and the arrays activities and pendingCounts
 * use the same indices. Setup goes through initFromJSON or initFromObtabexService into
 * initWithConfig; before that, load calls only set pending flags and banner calls only record
 * BannerState, which ConfigLoadCallback replays. Each load or show asks PlatformManager for the
 * current adapter for its type and keeps it in a field that readiness checks, show calls and
 * AdEventRelay's filter all read.
 */
package com.obtabex.networks;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obtabex.networks.core.ActUtil;
import com.obtabex.networks.core.BannerPlatformAdapter;
import com.obtabex.networks.core.IAdEventListener;
import com.obtabex.networks.core.IAppWallPlatform;
import com.obtabex.networks.core.IBannerPlatform;
import com.obtabex.networks.core.IInterstitialPlatform;
import com.obtabex.networks.core.IVideoPlatform;
import com.obtabex.networks.core.PlatformAdapter;
import com.obtabex.sdk.core.SdkInfo;
import com.obtabex.sdk.core.WebConfig;
import com.obtabex.sdk.util.LogUtil;
import com.obtabex.sdk.util.PluginLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager implements IAppWallPlatform, IBannerPlatform, IInterstitialPlatform, IVideoPlatform {
   public static final int MODEL_PRIORITY = 0;
   public static final int MODEL_WEIGHT = 1;
   public static final String TAG = "com.obtabex.networks";
   private static AdManager instance;
   public static boolean useLiberay = false;
   /**
    * Used by the no-argument overloads and as the fallback activity when AdEventRelay posts a
    * retry.
    */
   protected Activity activity;
   IAdEventListener adListener;
   IAppWallPlatform appWallPlatform;
   private RelativeLayout bannerContainer;
   BannerState bannerState = new BannerState(this);
   IBannerPlatform bannerPlatform;
   private PlatformManager platformManager;
   IInterstitialPlatform interstitialPlatform;
   /**
    * Set from the config's status field; while true, every ready check returns false and every
    * load or show returns at once.
    */
   private boolean paused = false;
   /**
    * Maps a plugin key to a file path that initWithConfig hands to PluginLoader before setting up
    * platforms; only two keys are looked up.
    */
   public HashMap pluginFile = new HashMap();
   /**
    * Number of configured platforms, used as the retry budget per ad type; it stays 4 until
    * initWithConfig sets it to the list size.
    */
   int platformCount = 4;
   /**
    * Remaining retries per ad type: each load or banner show sets its entry to platformCount, and
    * each PendingLoadTask run lowers it by one.
    */
   int[] pendingCounts;
   /**
    * These flags are set by load calls made before the config is ready; ConfigLoadCallback clears
    * them and replays the loads.
    */
   boolean videoLoadPending = false;
   boolean appWallLoadPending = false;
   boolean interstitialLoadPending = false;
   /**
    * Test flag from initFromObtabexService, OR-ed with the JSON value in initFromJSON.
    */
   private boolean testing = false;
   IVideoPlatform videoPlatform;
   /**
    * Activity last used per ad type; retries post to it and load with it.
    */
   Activity[] activities;

   /**
    * Both arrays have one slot per ad type, so adType must be 0 to 3 to index them.
    */
   public AdManager() {
      this.pendingCounts = new int[4];
      this.activities = new Activity[4];
   }


   /**
    * Maps an ad type to the adapter field last filled by its load or show; any other value yields
    * null, so AdEventRelay drops events for it.
    */
   PlatformAdapter getPlatformAdapter(int adType) {
      if(adType == 2) {
         return (PlatformAdapter)this.appWallPlatform;
      } else if(adType == 0) {
         return (PlatformAdapter)this.bannerPlatform;
      } else if(adType == 1) {
         return (PlatformAdapter)this.interstitialPlatform;
      } else {
         return (PlatformAdapter)(adType == 3?this.videoPlatform:null);
      }
   }

   /**
    * The class and priority fields are required, and getString or getInt throws JSONException when
    * one is absent; key1, key2 and param become null when missing.
    */
   private static PlatformConfig parsePlatformConfig(JSONObject itemJson) throws JSONException {
      String key1 = itemJson.has("key1")?itemJson.getString("key1"):null;
      String key2 = itemJson.has("key2")?itemJson.getString("key2"):null;
      String param = itemJson.has("param")?itemJson.getString("param"):null;
      return new PlatformConfig(itemJson.getString("class"), itemJson.getInt("priority"), key1, key2, param);
   }

   /**
    * With a width and height of MATCH_PARENT the container covers the whole content area and
    * banners are positioned inside it.
    */
   private void ensureContainer(Activity activity) {
      // The first call creates the container in the given activity. A later call for the same
      // activity reuses it; for another activity the old container is detached from its parent and
      // a fresh one is added, and activities[0] records the owner.
      if(this.bannerContainer == null) {
         this.bannerContainer = new RelativeLayout(activity);
         activity.addContentView(this.bannerContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         this.activities[0] = activity;
      } else if(activity != this.activities[0]) {
         if(this.bannerContainer.getParent() != null) {
            ((ViewGroup)this.bannerContainer.getParent()).removeView(this.bannerContainer);
         }

         RelativeLayout newContainer = new RelativeLayout(activity);
         activity.addContentView(newContainer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         this.bannerContainer = newContainer;
         this.activities[0] = activity;
      }

   }

   /**
    * Logs everything until platformManager exists, then only when its logEnabled flag is set.
    */
   final void logDebug(String tag, String msg) {
      if(this.platformManager == null || this.platformManager.logEnabled) {
         Log.d(TAG, tag + "  " + msg);
      }

   }

   /**
    * Not synchronized; the instance is created on the first call.
    */
   public static final AdManager getInstance() {
      if(instance == null) {
         instance = new AdManager();
      }

      return instance;
   }

   public static void setEnableLog(Boolean enable) {
      LogUtil.setEnabled(enable);
   }

   /**
    * Asks PlatformManager using the main activity rather than any per-type one; returns null
    * before setup.
    */
   public PlatformAdapter getCurrentPlatform(int adType) {
      return !this.isConfigInited()?null:this.platformManager.getPlatform(adType, this.activity);
   }

   /**
    * Does nothing once configured. Throws on null or empty json, and JSONException when isTesting,
    * rateModel, platforms or an entry's class or priority is missing.
    */
   public void initFromJSON(Activity activity, String json, IAdEventListener adListener) throws Exception {
      if(!this.isConfigInited()) {
         if(json == null || json.equals("")) {
            throw new Exception("json config error format with data " + json);
         }

         this.activity = activity;
         JSONObject jobj = new JSONObject(json);
         boolean isTesting = jobj.getBoolean("isTesting");
         if(jobj.has("status")) {
             int status = jobj.getInt("status");
             // Only status 1 pauses; the rest of the setup still runs, and the adPaused notice
             // goes straight to the passed listener.
             this.paused = status == 1;
             if(this.paused) {
                 adListener.onOtherEvent("adPaused", 2, "ad was paused by developer", null);
             }
         }

         // A testing flag set by initFromObtabexService overrides the JSON value. It can force test
         // mode on but never off.
         boolean useTesting = this.testing || isTesting;
         int rateModel = jobj.getInt("rateModel");
         JSONArray platformsJson = jobj.getJSONArray("platforms");
         ArrayList platforms = new ArrayList();

         // Walks the array from the end, so the list holds entries in reverse JSON order: [A, B,
         // C] becomes [C, B, A].
         for(int i = platformsJson.length() - 1; i >= 0; --i) {
            JSONObject itemJson = platformsJson.getJSONObject(i);
            String key1 = itemJson.has("key1")?itemJson.getString("key1"):null;
            String key2 = itemJson.has("key2")?itemJson.getString("key2"):null;
            String param = itemJson.has("param")?itemJson.getString("param"):null;
            platforms.add(new PlatformConfig(itemJson.getString("class"), itemJson.getInt("priority"), key1, key2, param));
         }

         this.initWithConfig(activity, useTesting, rateModel, platforms, adListener);
      }

   }

   /**
    * Returns before the config arrives; until ConfigLoadCallback finishes setup, isConfigInited
    * stays false and loads and banners are only recorded. The flag passed to loadConfig is the
    * inverse of testing.
    */
   public void initFromObtabexService(Activity activity, String appKey, IAdEventListener adListener, boolean testing) {
      if(!this.isConfigInited()) {
         this.testing = testing;
         this.activity = activity;
         ObtabexService.loadConfig(activity, appKey, new ConfigLoadCallback(this, adListener, activity), !testing);
      }

   }

   /**
    * Runs once, since later calls see platformManager set and return. Plugins load before ActUtil
    * and PlatformManager are set up.
    */
   public void initWithConfig(Activity activity, boolean testing, int rateModel, ArrayList platformsList, IAdEventListener adListener) {
      if(this.platformManager == null) {
         if(this.pluginFile.containsKey("qq")) {
            PluginLoader.load(activity, (String)this.pluginFile.get("qq"));
         }

         if(this.pluginFile.containsKey("baidu")) {
            PluginLoader.load(activity, (String)this.pluginFile.get("baidu"));
         }

         ActUtil.initContext(activity);
         this.activity = activity;
         // Every ad type starts on the setup activity until its own load or show replaces it.
         this.activities[0] = activity;
         this.activities[1] = activity;
         this.activities[2] = activity;
         this.activities[3] = activity;
         // Sets the retry budget, e.g. three platforms give each failure chain three retries.
         this.platformCount = platformsList.size();
         this.platformManager = new PlatformManager();
         // adListener is assigned only after init, so events raised during init see its earlier
         // value, null on first setup, and are not forwarded to the app.
         this.platformManager.init(activity, new AdEventRelay(this), testing, rateModel, platformsList);
         this.adListener = adListener;
         if(platformsList == null || platformsList.size() <= 0) {
            Log.w("com.obtabex.networks.AdManager", "you have not config any ad platform,so you will never see any ad");
         }
      }

   }

   /**
    * Needs a prior loadAppWall, since that call fills appWallPlatform; paused or unconfigured
    * gives false.
    */
   public boolean isAppWallReady() {
      if(this.paused) {
          return false;
      } else if(this.isConfigInited() && this.appWallPlatform != null) {
         this.logDebug(this.appWallPlatform.toString(), "isAppWallReady");
         return this.appWallPlatform.isAppWallReady();
      } else {
         return false;
      }
   }

   public boolean isConfigInited() {
      return this.platformManager != null;
   }

   /**
    * Same rules as isAppWallReady, for the adapter set by loadInterstitial.
    */
   public boolean isInterstitialReady() {
       if(this.paused) {
           return false;
       } else if(this.isConfigInited() && this.interstitialPlatform != null) {
           this.logDebug(this.interstitialPlatform.toString(), "isInterstitialReady");
           return this.interstitialPlatform.isInterstitialReady();
       } else {
           return false;
       }
   }

   /**
    * Same rules as isAppWallReady, for the adapter set by loadVideo.
    */
   public boolean isVideoReady() {
      if(this.paused) {
          return false;
      } else if(this.isConfigInited() && this.videoPlatform != null) {
         this.logDebug(this.videoPlatform.toString(), "isVideoReady");
         return this.videoPlatform.isVideoReady();
      } else {
         return false;
      }
   }

   public void loadAppWall() {
      this.loadAppWall(this.activity);
   }

   /**
    * Before setup this only marks the load pending. After setup it records the activity for
    * retries, refills the retry budget and asks PlatformManager for an adapter, which may be null
    * when none serves the type.
    */
   public void loadAppWall(Activity activity) {
      if (paused) {
          return;
      }
      if(!this.isConfigInited()) {
         this.appWallLoadPending = true;
      } else {
         this.activities[2] = activity;
         this.pendingCounts[2] = this.platformCount;
         this.appWallPlatform = (IAppWallPlatform)this.platformManager.getPlatform(2, activity);
         if(this.appWallPlatform != null) {
            this.logDebug(this.appWallPlatform.toString(), "loadAppWall");
            this.appWallPlatform.loadAppWall();
         }

      }
   }

   public void loadInterstitial() {
      this.loadInterstitial(this.activity);
   }

   /**
    * Same flow as loadAppWall, for ad type 1.
    */
   public void loadInterstitial(Activity activity) {
      if(this.paused){
          return;
      }

      if(!this.isConfigInited()) {
         this.interstitialLoadPending = true;
      } else {
         this.activities[1] = activity;
         this.pendingCounts[1] = this.platformCount;
         this.interstitialPlatform = (IInterstitialPlatform)this.platformManager.getPlatform(1, activity);
         if(this.interstitialPlatform != null) {
            this.logDebug(this.interstitialPlatform.toString(), "loadInterstitial");
            this.interstitialPlatform.loadInterstitial();
         }

      }
   }

   public void loadVideo() {
      this.loadVideo(this.activity);
   }

   /**
    * Same flow as loadAppWall, for ad type 3.
    */
   public void loadVideo(Activity activity) {
      if(this.paused) {return ;}
      if(!this.isConfigInited()) {
         this.videoLoadPending = true;
      } else {
         this.activities[3] = activity;
         this.pendingCounts[3] = this.platformCount;
         this.videoPlatform = (IVideoPlatform)this.platformManager.getPlatform(3, activity);
         if(this.videoPlatform != null) {
            this.logDebug(this.videoPlatform.toString(), "loadVideo");
            this.videoPlatform.loadVideo();
         }

      }
   }

   /**
    * Clears enabled first, even before setup, so a banner recorded for replay by
    * ConfigLoadCallback is cancelled.
    */
   public void removeBanner() {
       this.bannerState.enabled = false;
       if(!this.isConfigInited() || this.bannerPlatform == null) {
           return;
       }
       this.logDebug(this.bannerPlatform.toString(), "removeBanner");
       this.bannerPlatform.removeBanner();
   }

   public void showAppWall() {
      this.showAppWall(null);
   }

   /**
    * A null activity leaves the adapter's context as it was; nothing shows until loadAppWall has
    * picked an adapter.
    */
   public void showAppWall(Activity activity) {
      if(this.paused){return;}
      if(this.isConfigInited() && this.appWallPlatform != null) {
         this.logDebug(this.appWallPlatform.toString(), "showAppWall");
         if(activity != null) {
            ((PlatformAdapter)this.appWallPlatform).setContext(activity);
         }

         this.appWallPlatform.showAppWall();
      }

   }

   public void showBannerABS(int xPos, int yPos, int orientation) {
      this.showBannerABS(xPos, yPos, orientation, this.activity);
   }

   /**
    * removeBanner clears enabled, and setParams sets it again with the new position, so the
    * request is stored even before setup and is what ConfigLoadCallback and PendingLoadTask
    * replay. The container must exist before setContainerLayout hands it to the adapter.
    */
   public void showBannerABS(int xPos, int yPos, int orientation, Activity activity) {
      if(this.paused){return;}
      this.removeBanner();
      this.bannerState.setParams(false, xPos, yPos, orientation);
      if(this.isConfigInited()) {
         // Refills the banner retry budget on every show, including the replays PendingLoadTask
         // makes.
         this.pendingCounts[0] = this.platformCount;
         this.bannerPlatform = (IBannerPlatform)this.platformManager.getPlatform(0, activity);
         if(this.bannerPlatform != null) {
            this.logDebug(this.bannerPlatform.toString(), "showBannerABS");
            this.ensureContainer(activity);
            ((BannerPlatformAdapter)this.bannerPlatform).setContainerLayout(this.bannerContainer);
            this.bannerPlatform.showBannerABS(xPos, yPos, orientation);
         }
      }
   }

   public void showInterstitial() {
      this.showInterstitial(null);
   }

   /**
    * Same rules as showAppWall, for the interstitial adapter.
    */
   public void showInterstitial(Activity activity) {
      if(this.paused) {return;}
      if(this.isConfigInited() && this.interstitialPlatform != null) {
         this.logDebug(this.interstitialPlatform.toString(), "showInterstitial");
         if(activity != null) {
            ((PlatformAdapter)this.interstitialPlatform).setContext(activity);
         }

         this.interstitialPlatform.showInterstitial();
      }

   }

   public void showRelationBanner(int xPos, int yPos, int side) {
      this.showRelationBanner(xPos, yPos, side, this.activity);
   }

   /**
    * Same flow as showBannerABS, but recorded with relation set so replays call this method; side
    * is stored in offsetZ.
    */
   public void showRelationBanner(int xPos, int yPos, int side, Activity activity) {
      if(this.paused){return;}
      this.removeBanner();
      this.bannerState.setParams(true, xPos, yPos, side);
      if(this.isConfigInited()) {
         this.pendingCounts[0] = this.platformCount;
         this.bannerPlatform = (IBannerPlatform)this.platformManager.getPlatform(0, activity);
         if(this.bannerPlatform != null) {
            this.logDebug(this.bannerPlatform.toString(), "showRelationBanner");
            this.ensureContainer(activity);
            ((BannerPlatformAdapter)this.bannerPlatform).setContainerLayout(this.bannerContainer);
            this.bannerPlatform.showRelationBanner(xPos, yPos, side);
         }
      }
   }

   public void showVideo() {
      this.showVideo(null);
   }

   /**
    * Same rules as showAppWall, for the video adapter.
    */
   public void showVideo(Activity currentActivity) {
      if(this.paused) {return;}
      if(this.isConfigInited() && this.videoPlatform != null) {
         this.logDebug(this.videoPlatform.toString(), "showVideo");
         if(currentActivity != null) {
            ((PlatformAdapter)this.videoPlatform).setContext(currentActivity);
         }

         this.videoPlatform.showVideo();
      }

   }

   /**
    * Writes a process-wide value in SdkInfo, not per-manager state.
    */
   public void wsetSDKVersionName(String sdk_version) {
      SdkInfo.versionName = sdk_version;
   }

   public void wsetWebRoot(String url) {
      WebConfig.setWebRoot(url);
   }



}
