/*
 * Receives the per-lap section times the presenter hands on after loadRecordContent.
 */
package com.soldanix.itracktouge.section_report;

import java.util.List;

public interface ISectionReportContentView {

    void onUpdateSectionReportContentList(List<ISectionReportModel.RecordLpasSectionData> recordDatas);
}
