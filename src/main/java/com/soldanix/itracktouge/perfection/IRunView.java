/*
 * Receives the run map id list each time a load finishes.
 */
package com.soldanix.itracktouge.perfection;

import java.util.List;

public interface IRunView {
    
    void onUpdateRunMapId(List<String> runMapIdList);
}
