/*
 * Holds the section-report state shared with the presenter: a map from section number to best
 * times, and a list of per-lap section times. The base methods do no database work. The two load
 * methods only ask the presenter to forward the matching field to a view, so a subclass fills that
 * field and calls super last. Every base method returns true.
 */
package com.soldanix.itracktouge.section_report;

import java.util.HashMap;
import java.util.List;

public abstract class ISectionReportModel {

    /**
     * Keyed by section number, so each section appears at most once.
     */
    protected HashMap<Integer, Data> mDatas;
    protected List<RecordLpasSectionData> mRecordDatas;
    protected SectionReportPresenter mPresenter;

    public ISectionReportModel(SectionReportPresenter presenter) {
        mPresenter = presenter;
    }

    public boolean loadFastTime(String loginId, String MapId) {

        mPresenter.onUpdateData();
        return true;
    }

    public boolean insertFastTime(String recordForLapsId, String loginId, String mapId, String section, String sectionTime, String totalTime) {

        return true;
    }

    public boolean loadRecordContent(String recordForLapsIds, String loginId, String mapId) {

        mPresenter.onUpdateRecordContent();
        return true;
    }

    public boolean deleteAllTableData() {

        return true;
    }

    public HashMap<Integer, Data> getDatas() {
        return mDatas;
    }

    public List<RecordLpasSectionData> getRecordDatas() {
        return mRecordDatas;
    }

    /**
     * Empties and drops the map, after which getDatas() returns null.
     */
    public void destroy() {
        if (mDatas != null) {
            mDatas.clear();
            mDatas = null;
        }
    }

    /**
     * One stored section time for one lap, identified by its recordForLapsId.
     */
    public class RecordLpasSectionData {

        private int mRecordForLapsId;
        private int mSection;
        private long mTime;

        public RecordLpasSectionData(int recordForLapsId,int section, long time) {
            mRecordForLapsId = recordForLapsId;
            mSection = section;
            mTime = time;
        }

        public int getRecordForLapsId() {
            return mRecordForLapsId;
        }

        public int getSection() {
            return mSection;
        }

        public long getTime() {
            return mTime;
        }
    }

    public class Data {
        private long mFastSectionTime;
        private long mFastTotalTime;

        public Data(long fastSectionTime, long fastTotalTime) {
            mFastSectionTime = fastSectionTime;
            mFastTotalTime = fastTotalTime;
        }

        public long getFastSectionTime() {
            return mFastSectionTime;
        }

        public long getFastTotalTime() {
            return mFastTotalTime;
        }
    }
}
