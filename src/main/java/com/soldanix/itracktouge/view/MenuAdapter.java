/*
 * Supplies a fixed list of three menu rows (register, login and ranking), each showing a drawable
 * and a string resource. getView inflates item_main_menu once per recycled row and keeps its icon
 * and text views in a ViewHandler tag, so scrolling reuses views instead of searching for them
 * again. destroy drops the list and, if it matches, the context.
 */
package com.soldanix.itracktouge.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.itracktouge_car.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

	private static final String TAG = MenuAdapter.class.getSimpleName();

	private final int LAYOUT_RESOURCE = R.layout.item_main_menu;

	private ArrayList<MenuListItem> mListItem;

	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public MenuAdapter(Context context) {

		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		init();
	}

	/**
	 * All three rows use the same launcher icon; only the name resource differs.
	 */
	private void init() {

		mListItem = new ArrayList<MenuListItem>();
		mListItem.add(new MenuListItem(R.drawable.ic_launcher,
				R.string.register));
		mListItem.add(new MenuListItem(R.drawable.ic_launcher, R.string.login));
		mListItem.add(new MenuListItem(R.drawable.ic_launcher,
				R.string.ranking));
	}

	/**
	 * Clears the context only when the caller passes the same one the adapter was built with; call
	 * it only when the list is no longer shown, since getCount and getView read both fields.
	 */
	void destroy(Context context) {
		if (mListItem != null) {
			mListItem = null;
		}
		if (mContext == context) {
			mContext = null;
		}
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return mListItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no ids of their own, so the position serves as the id.
		return position;
	}

	class ViewHandler {
		ImageView mPageIcon;
		TextView mPageName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHandler holder;
		if (convertView == null) {
			// Inflated without a parent, so the row's layout parameters come from the list when
			// the row is attached.
			convertView = mLayoutInflater.inflate(LAYOUT_RESOURCE, null);
			holder = new ViewHandler();
			holder.mPageIcon = (ImageView) convertView
					.findViewById(R.id.item_main_menu_icon);
			holder.mPageName = (TextView) convertView
					.findViewById(R.id.item_main_menu_name);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder from the branch above, so the lookups are
			// skipped.
			holder = (ViewHandler) convertView.getTag();
		}

		// data transfer
		int iconResourceId = mListItem.get(position).getPageIcon();
		int nameResourceId = mListItem.get(position).getPageName();

		holder.mPageIcon.setImageResource(iconResourceId);
		// Names are kept as resource ids and resolved through the context at bind time.
		holder.mPageName.setText(mContext.getString(nameResourceId));

		return convertView;
	}

	class MenuListItem {
		private int mPageIcon;
		private int mPageName;

		public MenuListItem(int pageIcon, int pageName) {
			mPageIcon = pageIcon;
			mPageName = pageName;
		}

		public int getPageIcon() {
			return mPageIcon;
		}

		public int getPageName() {
			return mPageName;
		}

	}
}
