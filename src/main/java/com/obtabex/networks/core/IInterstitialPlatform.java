/*
 * Adapters implementing this serve ad type 1, interstitials, in PlatformManager.
 */
package com.obtabex.networks.core;

public interface IInterstitialPlatform {
   void loadInterstitial();

   boolean isInterstitialReady();

   void showInterstitial();
}
