/*
 * Turns the configured platform list into live adapters and picks one for each ad request. init
 * sorts the configs by priority, highest first, and creates each class through the plug-in loader
 * when one is set. Each adapter it manages to create is kept at the same index as its config in
 * two parallel lists, and a class that fails is logged and left out. getPlatform keeps the
 * adapters that implement the interface for the ad type, chooses one in turn or by weighted
 * chance, and points it at the calling activity.
 */
package com.obtabex.networks;

import android.app.Activity;

import com.obtabex.networks.core.IAdEventListener;
import com.obtabex.networks.core.IAppWallPlatform;
import com.obtabex.networks.core.IBannerPlatform;
import com.obtabex.networks.core.IInterstitialPlatform;
import com.obtabex.networks.core.IVideoPlatform;
import com.obtabex.networks.core.PlatformAdapter;
import com.obtabex.sdk.util.LogUtil;
import com.obtabex.sdk.util.PluginLoader;

import java.util.ArrayList;
import java.util.Random;

/**
 * Creates the configured adapters and picks the one that serves each request.
 */
final class PlatformManager {
   private static final Class[] AD_TYPES = {IBannerPlatform.class, IInterstitialPlatform.class, IAppWallPlatform.class, IVideoPlatform.class};
   boolean logEnabled = LogUtil.enabled;
   private int rateModel;
   /** Adapters by priority, highest first, each beside its config. */
   private final ArrayList<PlatformAdapter> adapters = new ArrayList<PlatformAdapter>();
   private final ArrayList<PlatformConfig> configs = new ArrayList<PlatformConfig>();
   /** Per ad type, how many requests the priority model has served. */
   private final int[] requests = new int[4];
   private final Random random = new Random();

   void init(Activity activity, IAdEventListener listener, boolean testing, int rateModel, ArrayList platforms) {
      this.rateModel = rateModel;
      ArrayList<PlatformConfig> sorted = new ArrayList<PlatformConfig>(platforms);
      // Descending by priority; List.sort is stable, so equal priorities keep their config order.
      sorted.sort((a, b) -> b.priority - a.priority);
      ClassLoader loader = PluginLoader.classLoader != null?PluginLoader.classLoader:PlatformManager.class.getClassLoader();
      for(PlatformConfig pc : sorted) {
         try {
            PlatformAdapter adapter = (PlatformAdapter)Class.forName(pc.className, true, loader).getDeclaredConstructor().newInstance();
            adapter.init(pc.key1, pc.key2, pc.param, testing, listener);
            adapter.setContext(activity);
            this.adapters.add(adapter);
            this.configs.add(pc);
         } catch (Exception ex) {
            LogUtil.e("com.obtabex.networks.PlatformManager", "can not create platform " + pc.className, ex);
         }
      }
   }

   /**
    * Null when no adapter serves the type. Priority model: the next in order of priority, wrapping
    * round. Weight model: one at random in proportion to its priority.
    */
   PlatformAdapter getPlatform(int adType, Activity activity) {
      ArrayList<Integer> serving = new ArrayList<Integer>();
      int total = 0;
      for(int i = 0; adType >= 0 && adType < 4 && i < this.adapters.size(); ++i) {
         if(AD_TYPES[adType].isInstance(this.adapters.get(i))) {
            serving.add(i);
            total += this.configs.get(i).priority;
         }
      }

      if(serving.isEmpty()) {
         return null;
      }

      // Priority model: with three serving adapters, the counter values 0, 1, 2, 3 pick list
      // positions 0, 1, 2, 0. The counter also advances under the weight model.
      int chosen = serving.get(this.requests[adType]++ % serving.size());
      if(this.rateModel == AdManager.MODEL_WEIGHT) {
         // Weight model: priorities 3 and 1 give a total of 4 and r in 0..3. An r of 0, 1 or 2
         // drops below zero at the first adapter; an r of 3 reaches exactly zero and moves on to
         // the second, so the first wins 3 times in 4.
         int r = this.random.nextInt(total);
         for(int i = 0; r >= 0; ++i) {
            chosen = serving.get(i);
            r -= this.configs.get(chosen).priority;
         }
      }

      PlatformAdapter adapter = this.adapters.get(chosen);
      adapter.setContext(activity);
      return adapter;
   }
}
