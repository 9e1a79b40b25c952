/*
 * Adapters implementing this serve ad type 2, app walls, in PlatformManager.
 */
package com.obtabex.networks.core;

public interface IAppWallPlatform {
   void loadAppWall();

   boolean isAppWallReady();

   void showAppWall();
}
