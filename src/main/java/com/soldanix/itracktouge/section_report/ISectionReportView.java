/*
 * Receives the section-to-best-time map the presenter hands on after loadFastTime.
 */
package com.soldanix.itracktouge.section_report;

import java.util.HashMap;

public interface ISectionReportView {

    void onUpdateSectionReportList(HashMap<Integer, ISectionReportModel.Data> datas);
}
