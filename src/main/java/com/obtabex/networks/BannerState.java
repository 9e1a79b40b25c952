/*
 * Holds the last banner request so it can be replayed; relation chooses showRelationBanner over
 * showBannerABS, and offsetZ carries orientation or side.
 */
package com.obtabex.networks;

final class BannerState {
   boolean enabled;
   int offsetX;
   int offsetY;
   int offsetZ;
   private AdManager manager;
   boolean relation;

   BannerState(AdManager manager) {
      this.enabled = false;
      this.relation = false;
   }

   public final void setParams(boolean relation, int x, int y, int z) {
      this.relation = relation;
      this.offsetX = x;
      this.offsetY = y;
      this.offsetZ = z;
      this.enabled = true;
   }
}
