/*
 * Receives the loaded entry, which is null when the location had no row.
 */
package com.soldanix.itracktouge.advertising;

public interface IAdvertisingView {
    public void onUpdateAdvertising(IAdvertisingModel.Data data);
}
