/*
 * Gates the library's Android log output on one static flag, true by default; d and e write to Log
 * only while it is set.
 */
package com.obtabex.sdk.util;

import android.util.Log;

/**
 * The library's logging switch, set by AdManager.setEnableLog.
 */
public final class LogUtil {
   public static boolean enabled = true;

   public static void setEnabled(boolean enable) {
      enabled = enable;
   }

   public static void d(String tag, String msg) {
      if(enabled) {
         Log.d(tag, msg);
      }
   }

   public static void e(String tag, String msg, Throwable tr) {
      if(enabled) {
         Log.e(tag, msg, tr);
      }
   }
}
