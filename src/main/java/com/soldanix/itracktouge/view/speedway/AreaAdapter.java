/*
 * Binds a list of speedways to item_area rows for the area lists. Callers pass the speedway list
 * and, separately, the ids of completed speedways, and each setter refreshes the list. getView
 * reuses row views through a holder kept in the tag, fills in the name, turns the speedway's
 * report code into a status label and shows the completed mark when the id is in the completed
 * list.
 */
package com.soldanix.itracktouge.view.speedway;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldanix.itracktouge.speedway.ISpeedwayModel;
import com.soldanix.itracktouge.view.more.ReportSpeedwayStatusActivity;
import com.soldanix.itracktouge_car.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter of the area lists: one row per speedway with its name, its reported road status
 * and, when the user has completed it, the completed mark.
 */
public class AreaAdapter extends BaseAdapter {

	private final int LAYOUT_RESOURCE = R.layout.item_area;

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<ISpeedwayModel.Data> mAreaDataList = new ArrayList<ISpeedwayModel.Data>();
	/**
	 * Empty until set, so rows draw without the completed mark until the ids arrive.
	 */
	private List<String> mPerfectionMapIds = new ArrayList<String>();

	public AreaAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's list itself, so the fragment and the adapter index the same rows.
	 */
	public void setAreaData(List<ISpeedwayModel.Data> areaDataList) {
		mAreaDataList = areaDataList;
		notifyDataSetChanged();
	}

	/**
	 * Ids of the speedways the user has completed.
	 */
	public void setPerfectionMapIds(List<String> perfectionMapIds) {
		// The list is kept as given; each bound row runs a linear contains over it.
		mPerfectionMapIds = perfectionMapIds;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAreaDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAreaDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHandler viewHandler;
		// A new row is inflated without being attached to the parent, which the ListView does
		// itself; its three TextViews are looked up once and kept in the tag.
		if (view == null) {
			view = mLayoutInflater.inflate(LAYOUT_RESOURCE, parent, false);

			viewHandler = new ViewHandler();
			viewHandler.mName_txt = (TextView) view.findViewById(R.id.item_area_name);
			viewHandler.mStatus_txt = (TextView) view.findViewById(R.id.item_area_status);
			viewHandler.mPerfection_txt = (TextView) view.findViewById(R.id.item_area_perfection);

			view.setTag(viewHandler);
		} else {
			viewHandler = (ViewHandler) view.getTag();
		}

		ISpeedwayModel.Data data = mAreaDataList.get(position);
		viewHandler.mName_txt.setText(data.getSpeedwayName());

		// Visibility is set on every bind because a recycled row may show another speedway's
		// status or mark.
		String status = getReportStatus(data.getReportCode());
		if (status == null) {
			viewHandler.mStatus_txt.setVisibility(View.GONE);
		} else {
			viewHandler.mStatus_txt.setText(status);
			viewHandler.mStatus_txt.setVisibility(View.VISIBLE);
		}

		// The match uses equals on the id string, so "12" in the list marks only the row whose id
		// is "12".
		boolean isPerfection = mPerfectionMapIds.contains(data.getSpeedwayId());
		viewHandler.mPerfection_txt.setVisibility(isPerfection ? View.VISIBLE : View.GONE);

		return view;
	}

	/**
	 * The words of a report code as sent by ReportSpeedwayStatusActivity; null for a speedway
	 * with no report ("") or an unknown code.
	 */
	private String getReportStatus(String reportCode) {
		// A switch on a null String throws, so null is turned away before it.
		if (reportCode == null) {
			return null;
		}
		switch (reportCode) {
			case ReportSpeedwayStatusActivity.REPORT_OK:
				return mContext.getString(R.string.report_status_ok);
			case ReportSpeedwayStatusActivity.REPORT_RAIN:
				return mContext.getString(R.string.report_status_rain);
			case ReportSpeedwayStatusActivity.REPORT_CONSTRUCTION:
				return mContext.getString(R.string.report_status_construction);
			case ReportSpeedwayStatusActivity.REPORT_ACCIDENT:
				return mContext.getString(R.string.report_status_accident);
			case ReportSpeedwayStatusActivity.REPORT_CAMERA:
				return mContext.getString(R.string.report_status_camera);
			case ReportSpeedwayStatusActivity.REPORT_ROCKFALL:
				return mContext.getString(R.string.report_status_rockfall);
			// An empty code, meaning no report, ends up here too and hides the status.
			default:
				return null;
		}
	}

	/**
	 * Holder kept in each row's tag so a reused row skips findViewById.
	 */
	class ViewHandler {
		TextView mName_txt;
		TextView mStatus_txt;
		TextView mPerfection_txt;
	}
}
