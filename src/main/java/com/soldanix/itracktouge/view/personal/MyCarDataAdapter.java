/*
 * Binds the car list built by MyCarDataActivity to ListView rows, one row per car showing its
 * code, brand and two car types. Rows are recycled through a ViewHandler kept in each row's tag.
 * The default car is drawn in yellow with a current-car label, and the others in white with a
 * set-default label. The two action labels call back into the activity, so the context given to
 * the constructor must be a MyCarDataActivity.
 */
package com.soldanix.itracktouge.view.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldanix.itracktouge.view.personal.MyCarDataReceiver.MyCarData;
import com.soldanix.itracktouge_car.R;

import java.util.ArrayList;
import java.util.List;

public class MyCarDataAdapter extends BaseAdapter {
	private final int LAYOUT_RESOURCE = R.layout.item_my_car_data;
	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 before the first list reply arrives.
	 */
	private List<MyCarData> mMyBrandInfos = new ArrayList<MyCarData>();
	private LayoutInflater mLayoutInflater;
	
	public MyCarDataAdapter(final Context context) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}
	
	public void setData(final List<MyCarData> brandInfos) {
		// The given list is held by reference, not copied; notifyDataSetChanged makes the ListView
		// redraw its rows.
		mMyBrandInfos = brandInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMyBrandInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mMyBrandInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHandler viewHandler;
		
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and cached in the tag.
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(LAYOUT_RESOURCE, parent, false);
			viewHandler = new ViewHandler();
			viewHandler.mCode_txt = (TextView) convertView.findViewById(R.id.code);
			viewHandler.mBrand_txt = (TextView) convertView.findViewById(R.id.brand);
			viewHandler.mCarType1_txt = (TextView) convertView.findViewById(R.id.cartype1);
			viewHandler.mCarType2_txt = (TextView) convertView.findViewById(R.id.cartype2);
			viewHandler.mSetBrand_txt = (TextView) convertView.findViewById(R.id.set_brand);
			viewHandler.mCarInfo_txt = (TextView) convertView.findViewById(R.id.car_info);
			convertView.setTag(viewHandler);
		} else {
			viewHandler = (ViewHandler) convertView.getTag();
		}
		
		String text = "";
		text = mContext.getString(R.string.code) + " " + mMyBrandInfos.get(position).getCode();
		viewHandler.mCode_txt.setText(text);
		
		text = mContext.getString(R.string.personal_brand) + " " + mMyBrandInfos.get(position).getBrand();
		viewHandler.mBrand_txt.setText(text);
		
		text = mContext.getString(R.string.personal_cartype_1) + " " + mMyBrandInfos.get(position).getCarType1();
		viewHandler.mCarType1_txt.setText(text);

		// A second car type of "0" is shown as a fixed word instead of the raw value.
		if("0".equals(mMyBrandInfos.get(position).getCarType2())) {
			text = mContext.getString(R.string.personal_cartype_2) + " 無";
		} else {
			text = mContext.getString(R.string.personal_cartype_2) + " " + mMyBrandInfos.get(position).getCarType2();
		}
		viewHandler.mCarType2_txt.setText(text);
		
		// Colours and the label are set in both branches because a recycled row may still carry
		// the other state.
		if(mMyBrandInfos.get(position).isDefault()) {
			viewHandler.mCode_txt.setTextColor(mContext.getResources().getColor(R.color.yellow));
			viewHandler.mBrand_txt.setTextColor(mContext.getResources().getColor(R.color.yellow));
			viewHandler.mCarType1_txt.setTextColor(mContext.getResources().getColor(R.color.yellow));
			viewHandler.mCarType2_txt.setTextColor(mContext.getResources().getColor(R.color.yellow));
			
			viewHandler.mSetBrand_txt.setTextColor(mContext.getResources().getColor(R.color.yellow));
			viewHandler.mSetBrand_txt.setText(mContext.getString(R.string.current_car));
			viewHandler.mCarInfo_txt.setTextColor(mContext.getResources().getColor(R.color.yellow));
		} else {
			viewHandler.mCode_txt.setTextColor(mContext.getResources().getColor(R.color.white));
			viewHandler.mBrand_txt.setTextColor(mContext.getResources().getColor(R.color.white));
			viewHandler.mCarType1_txt.setTextColor(mContext.getResources().getColor(R.color.white));
			viewHandler.mCarType2_txt.setTextColor(mContext.getResources().getColor(R.color.white));
			
			viewHandler.mSetBrand_txt.setTextColor(mContext.getResources().getColor(R.color.white));
			viewHandler.mSetBrand_txt.setText(mContext.getString(R.string.set_car_data));
			viewHandler.mCarInfo_txt.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		
		// Listeners are replaced on every bind so a recycled row acts on the car at its current
		// position; the cast requires the context to be MyCarDataActivity.
		viewHandler.mSetBrand_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyCarDataActivity) mContext).updateDefaultCarData(mMyBrandInfos.get(position));
			}
		});
		
		viewHandler.mCarInfo_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyCarDataActivity) mContext).showCarInfo(mMyBrandInfos.get(position));
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holder for one row's six text views, stored as that row's tag so getView skips repeated
	 * lookups.
	 */
	class ViewHandler {
		TextView mCode_txt;
		TextView mBrand_txt;
		TextView mCarType1_txt;
		TextView mCarType2_txt;
		TextView mSetBrand_txt;
		TextView mCarInfo_txt;
	}
	
}
