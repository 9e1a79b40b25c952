package com.obtabex.networks.core;

import android.widget.RelativeLayout;

/**
 * An adapter that shows banners puts its banner view in the container AdManager hands it.
 */
public abstract class BannerPlatformAdapter extends PlatformAdapter implements IBannerPlatform {
   protected RelativeLayout containerLayout;

   /**
    * StandInAdapter adds its banner view here, so this must be set before a show call.
    */
   public void setContainerLayout(RelativeLayout containerLayout) {
      this.containerLayout = containerLayout;
   }
}
