/*
 * Receives the profile after each load, which is null when no row is stored.
 */
package com.soldanix.itracktouge.personal;

public interface IPersonalView {

    void onUpdatePersonal(IPersonalModel.Data data);
}
