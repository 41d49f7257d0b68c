/*
 * Connects screens to the SectionReport model, creating one model on the first call and forwarding
 * each request to it. The constructor used decides which callback can work. loadFastTime reports
 * through onUpdateData to the ISectionReportView, and loadRecordContent reports through
 * onUpdateRecordContent to the ISectionReportContentView. The model reaches the database through
 * getContext(), so once destroy() clears the Context, every call returns false.
 */
package com.soldanix.itracktouge.section_report;

import android.content.Context;

public class SectionReportPresenter {

    private ISectionReportView mView;
    private ISectionReportModel mModel;
    private ISectionReportContentView mReportContentView;
    private Context mContext;

    /**
     * With no view, only insertFastTime and deleteAllTableData can be used, since both loads call
     * back into a view.
     */
    public SectionReportPresenter(Context context) {
        mContext = context;
    }

    public SectionReportPresenter(Context context, ISectionReportView view) {
        mContext = context;
        mView = view;
    }

    public SectionReportPresenter(Context context, ISectionReportContentView view) {
        mContext = context;
        mReportContentView = view;
    }

    Context getContext() {
        return mContext;
    }

    public boolean loadFastTime(String loginId, String MapId) {

        if (mModel == null) {
            mModel = new SectionReport(this);
        }
        return mModel.loadFastTime(loginId, MapId);
    }

    public boolean insertFastTime(String recordForLapsId,
                               String loginId,
                               String mapId,
                               String section,
                               String sectionTime,
                               String totalTime) {
        if (mModel == null) {
            mModel = new SectionReport(this);
        }
        return mModel.insertFastTime(recordForLapsId, loginId, mapId, section, sectionTime, totalTime);
    }

    public boolean loadRecordContent(String recordForLapsIds, String loginId, String mapId) {
        if (mModel == null) {
            mModel = new SectionReport(this);
        }

        return mModel.loadRecordContent(recordForLapsIds, loginId, mapId);
    }

    public boolean deleteAllTableData() {
        if (mModel == null) {
            mModel = new SectionReport(this);
        }

        return mModel.deleteAllTableData();
    }

    void onUpdateData() {
        mView.onUpdateSectionReportList(mModel.getDatas());
    }

    void onUpdateRecordContent() {
        mReportContentView.onUpdateSectionReportContentList(mModel.getRecordDatas());
    }

    /**
     * The Context is cleared only if the same instance is passed in; the model's map is emptied
     * and dropped.
     */
    public void destroy(Context context) {
        if (mContext == context) {
            mContext = null;
        }

        if (mView != null) {
            mView = null;
        }

        if (mModel != null) {
            mModel.destroy();
        }
    }
}
