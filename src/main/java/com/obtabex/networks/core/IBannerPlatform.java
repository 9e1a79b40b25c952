/*
 * Adapters implementing this serve ad type 0, banners, in PlatformManager.
 */
package com.obtabex.networks.core;

public interface IBannerPlatform {
   void showBannerABS(int xPos, int yPos, int orientation);

   void showRelationBanner(int xPos, int yPos, int side);

   void removeBanner();
}
