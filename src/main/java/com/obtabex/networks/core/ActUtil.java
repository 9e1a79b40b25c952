/*
 * Holds one activity in a static field, replaced by each initContext.
 */
package com.obtabex.networks.core;

import android.app.Activity;

public final class ActUtil {
   public static Activity context;

   public static void initContext(Activity activity) {
      context = activity;
   }
}
