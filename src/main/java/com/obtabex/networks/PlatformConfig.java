package com.obtabex.networks;

/**
 * One configured ad platform: the adapter class, its priority (or weight) and its own settings.
 */
public class PlatformConfig {
   final String className;
   /**
    * Adapters are ordered by it, highest first; in the weight model it is also the adapter's share
    * of picks.
    */
   final int priority;
   final String key1;
   final String key2;
   final String param;

   public PlatformConfig(String className, int priority, String key1, String key2, String param) {
      this.className = className;
      this.priority = priority;
      this.key1 = key1;
      this.key2 = key2;
      this.param = param;
   }
}
