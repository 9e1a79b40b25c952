/*
 * Stand-in for a real ad network, for the tests and the example only: it shows no real ads. A load
 * succeeds when key1 (the ad unit id) is set and fails when it is empty or missing, answering on
 * the UI thread. Its banner is a plain coloured view naming the platform (param, else "standin").
 */
package com.obtabex.stubs;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtabex.networks.core.BannerPlatformAdapter;
import com.obtabex.networks.core.IAppWallPlatform;
import com.obtabex.networks.core.IInterstitialPlatform;
import com.obtabex.networks.core.IVideoPlatform;

public class StandInAdapter extends BannerPlatformAdapter implements IInterstitialPlatform, IAppWallPlatform, IVideoPlatform {
   private final Handler handler = new Handler(Looper.getMainLooper());
   private final boolean[] ready = new boolean[4];
   private TextView banner;

   public String getPlatformName() {
      return param != null ? param : "standin";
   }

   private boolean hasAdUnit() {
      return key1 != null && !key1.isEmpty();
   }

   private void load(int adType) {
      handler.post(() -> {
         ready[adType] = hasAdUnit();
         if (ready[adType]) {
            listener.onLoadedSuccess(adType, null, this);
         } else {
            listener.onLoadedFail(adType, "no ad unit id", this);
         }
      });
   }

   private void show(int adType) {
      if (ready[adType]) {
         ready[adType] = false;
         listener.onAdOpened(adType, null, this);
      }
   }

   /** Puts the banner in AdManager's container, then reports the load. */
   private void showBanner(RelativeLayout.LayoutParams params, int x, int y) {
      if (hasAdUnit()) {
         banner = new TextView(context);
         banner.setText("Ad " + getPlatformName());
         banner.setTextColor(Color.WHITE);
         banner.setBackgroundColor(Color.rgb(0, 90, 160));
         banner.setOnClickListener(v -> listener.onAdClicked(0, null, this));
         params.setMargins(x, y, x, y);
         containerLayout.addView(banner, params);
      }
      load(0);
   }

   public void showBannerABS(int xPos, int yPos, int orientation) {
      showBanner(new RelativeLayout.LayoutParams(-2, -2), xPos, yPos);
   }

   /** side is a RelativeLayout rule, such as RelativeLayout.ALIGN_PARENT_BOTTOM. */
   public void showRelationBanner(int xPos, int yPos, int side) {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
      params.addRule(side);
      showBanner(params, xPos, yPos);
   }

   public void removeBanner() {
      if (banner != null) {
         containerLayout.removeView(banner);
         banner = null;
      }
   }

   public void loadInterstitial() { load(1); }
   public boolean isInterstitialReady() { return ready[1]; }
   public void showInterstitial() { show(1); }
   public void loadAppWall() { load(2); }
   public boolean isAppWallReady() { return ready[2]; }
   public void showAppWall() { show(2); }
   public void loadVideo() { load(3); }
   public boolean isVideoReady() { return ready[3]; }
   public void showVideo() { show(3); }
}
