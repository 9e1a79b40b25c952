package com.obtabex.networks.core;

/**
 * Ad events of every type; the app implements it, and adapters report to it through AdManager.
 */
public interface IAdEventListener {
   void onAdClicked(int adType, Object data, PlatformAdapter adapter);

   void onAdClosed(int adType, Object data, PlatformAdapter adapter);

   void onAdOpened(int adType, Object data, PlatformAdapter adapter);

   void onLoadedFail(int adType, Object data, PlatformAdapter adapter);

   void onLoadedSuccess(int adType, Object data, PlatformAdapter adapter);

   /**
    * For events without a method of their own; the tests see adPaused and initObtabexSuccess, with
    * a null adapter.
    */
   void onOtherEvent(String eventName, int adType, Object data, PlatformAdapter adapter);
}
