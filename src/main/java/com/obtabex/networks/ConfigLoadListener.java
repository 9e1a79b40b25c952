package com.obtabex.networks;

/**
 * Called on the UI thread with the config text, or null when it could not be loaded.
 */
interface ConfigLoadListener {
   /**
    * Null covers every failure, an IO error or any status but 200.
    */
   void onConfigLoaded(String config);
}
