package com.obtabex.sdk.core;

/**
 * Until it is set, versionName is null and config requests send "null".
 */
public final class SdkInfo {
   /** Sent with each config request; set by AdManager.wsetSDKVersionName. */
   public static String versionName;
}
