/*
 * Fetches the ad config and sends ad event reports as HTTP GETs below the address WebConfig holds,
 * each on a new thread so the caller never blocks on the network. loadConfig stores the app key in
 * a static field, and each later reportEvent puts that key into its query. The config text, or
 * null on failure, goes to the listener through the activity's UI thread. Event reports get no
 * answer, and their failures are only logged.
 */
package com.obtabex.networks;

import android.app.Activity;

import com.obtabex.sdk.core.SdkInfo;
import com.obtabex.sdk.core.WebConfig;
import com.obtabex.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the config service at WebConfig's web root over plain HTTP, off the UI thread.
 */
final class ObtabexService {
   private static final String TAG = "com.obtabex.networks.ObtabexService";
   private static String appKey;

   /** Answers on the activity's UI thread with the config text, or null on any failure. */
   static void loadConfig(final Activity activity, final String appKey, final ConfigLoadListener listener, final boolean release) {
      ObtabexService.appKey = appKey;
      new Thread(() -> {
         String config = null;
         // With no web root set, the URL begins with null and throws MalformedURLException, which
         // is an IOException, so the listener still gets its null answer.
         try {
            config = get("config?appkey=" + encode(appKey) + "&sdk=" + encode(SdkInfo.versionName) + "&release=" + release);
         } catch (IOException ex) {
            LogUtil.e(TAG, "load config failed", ex);
         }

         final String result = config;
         activity.runOnUiThread(() -> listener.onConfigLoaded(result));
      }).start();
   }

   static void reportEvent(final String platformName, final int adType, final String eventName) {
      new Thread(() -> {
         try {
            get("event?appkey=" + encode(appKey) + "&platform=" + encode(platformName) + "&adtype=" + adType + "&event=" + encode(eventName));
         } catch (IOException ex) {
            LogUtil.e(TAG, "report " + eventName + " failed", ex);
         }
      }).start();
   }

   private static String encode(String value) throws IOException {
      // String.valueOf turns a null value into the text null, so a missing key or name is sent as
      // that text instead of throwing.
      return URLEncoder.encode(String.valueOf(value), "UTF-8");
   }

   private static String get(String path) throws IOException {
      HttpURLConnection conn = (HttpURLConnection)new URL(WebConfig.getWebRoot() + "/" + path).openConnection();
      try {
         if(conn.getResponseCode() != 200) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
         }

         InputStream in = conn.getInputStream();
         ByteArrayOutputStream body = new ByteArrayOutputStream();
         byte[] buf = new byte[4096];
         for(int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
         }

         return body.toString("UTF-8");
      } finally {
         conn.disconnect();
      }
   }
}
