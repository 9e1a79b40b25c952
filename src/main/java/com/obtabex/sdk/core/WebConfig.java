package com.obtabex.sdk.core;

/**
 * Base address of the config service. There is no default: the app sets it with
 * AdManager.wsetWebRoot.
 */
public final class WebConfig {
   private static String webRoot;

   public static void setWebRoot(String url) {
      webRoot = url;
   }

   public static String getWebRoot() {
      // Null until set; every ObtabexService request then fails with an IOException.
      return webRoot;
   }
}
