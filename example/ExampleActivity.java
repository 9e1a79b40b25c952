/*
 * Shows the app side of the ad library. On creation the activity initialises the AdManager
 * singleton from a fixed JSON config, with itself as listener, then shows a banner at 0,0 and asks
 * for an interstitial. Every ad event comes back through the listener methods, which print the
 * event name, ad type and platform name. The interstitial is shown from onLoadedSuccess, once a
 * type 1 load reports and isInterstitialReady agrees, not straight after loadInterstitial.
 */
package com.obtabex.example;

import android.app.Activity;
import android.os.Bundle;

import com.obtabex.networks.AdManager;
import com.obtabex.networks.core.IAdEventListener;
import com.obtabex.networks.core.PlatformAdapter;

/**
 * What an app does: it prints the ad events, inits from a config naming two stand-in platforms,
 * shows a banner, and loads an interstitial that it shows once ready.
 */
public class ExampleActivity extends Activity implements IAdEventListener {
   /**
    * PlatformManager sorts entries by priority, highest first, so the priority 2 entry (param
    * standin-a) goes ahead of standin-b; StandInAdapter returns param as its platform name.
    */
   static final String CONFIG = "{\"isTesting\":true,\"rateModel\":0,\"platforms\":["
         + "{\"class\":\"com.obtabex.stubs.StandInAdapter\",\"priority\":2,\"key1\":\"unit-a\",\"param\":\"standin-a\"},"
         + "{\"class\":\"com.obtabex.stubs.StandInAdapter\",\"priority\":1,\"key1\":\"unit-b\",\"param\":\"standin-b\"}]}";

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AdManager ads = AdManager.getInstance();
      try {
         ads.initFromJSON(this, CONFIG, this);
      } catch (Exception ex) {
         throw new RuntimeException(ex);
      }
      ads.showBannerABS(0, 0, 0);
      ads.loadInterstitial();
   }

   private void print(String event, int adType, PlatformAdapter adapter) {
      System.out.println(event + " type " + adType + (adapter != null ? " from " + adapter.getPlatformName() : ""));
   }

   public void onLoadedSuccess(int adType, Object data, PlatformAdapter adapter) {
      print("onLoadedSuccess", adType, adapter);
      if (adType == 1 && AdManager.getInstance().isInterstitialReady()) {
         AdManager.getInstance().showInterstitial();
      }
   }

   public void onLoadedFail(int adType, Object data, PlatformAdapter adapter) { print("onLoadedFail", adType, adapter); }
   public void onAdOpened(int adType, Object data, PlatformAdapter adapter) { print("onAdOpened", adType, adapter); }
   public void onAdClosed(int adType, Object data, PlatformAdapter adapter) { print("onAdClosed", adType, adapter); }
   public void onAdClicked(int adType, Object data, PlatformAdapter adapter) { print("onAdClicked", adType, adapter); }
   public void onOtherEvent(String eventName, int adType, Object data, PlatformAdapter adapter) { print(eventName, adType, adapter); }
}
