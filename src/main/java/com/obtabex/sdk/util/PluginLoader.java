package com.obtabex.sdk.util;

import android.content.Context;

import dalvik.system.DexClassLoader;

/**
 * Opens plug-in files that ship ad-network adapters. PlatformManager creates adapters through the
 * kept loader; each plug-in's parent is the one loaded before it, the first's the app's loader.
 */
public final class PluginLoader {
   public static ClassLoader classLoader;

   public static void load(Context context, String file) {
      ClassLoader parent = classLoader != null?classLoader:context.getClassLoader();
      // Each call chains onto the previous loader, so earlier plug-ins' classes stay reachable;
      // optimized code goes to the code cache dir.
      classLoader = new DexClassLoader(file, context.getCodeCacheDir().getAbsolutePath(), null, parent);
      LogUtil.d("com.obtabex.sdk.util.PluginLoader", "loaded plugin " + file);
   }
}
