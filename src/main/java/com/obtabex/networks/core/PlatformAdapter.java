package com.obtabex.networks.core;

import android.app.Activity;

/**
 * Base of every ad-network adapter. PlatformManager sets it up from its config; the adapter
 * reports each event to listener with its ad type and itself.
 */
public abstract class PlatformAdapter {
   protected Activity context;
   protected String key1;
   protected String key2;
   protected String param;
   protected boolean testing;
   protected IAdEventListener listener;

   /**
    * PlatformManager calls this before setContext, so context is still null here; key1, key2 and
    * param may be null.
    */
   public void init(String key1, String key2, String param, boolean testing, IAdEventListener listener) {
      this.key1 = key1;
      this.key2 = key2;
      this.param = param;
      this.testing = testing;
      this.listener = listener;
   }

   public void setContext(Activity context) {
      this.context = context;
   }

   public abstract String getPlatformName();
}
