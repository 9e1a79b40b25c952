/*
 * Adapters implementing this serve ad type 3, videos, in PlatformManager.
 */
package com.obtabex.networks.core;

public interface IVideoPlatform {
   void loadVideo();

   boolean isVideoReady();

   void showVideo();
}
