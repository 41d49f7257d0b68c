package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in of the kankan wheel library's AbstractWheelTextAdapter (not the real library), with
 * only what the app uses: each item is the given layout with the item's text put into the given
 * TextView (or into the layout itself when that is a TextView).
 */
public abstract class AbstractWheelTextAdapter {

	/** No resource id given. */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns null for an index outside the items.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView;
		if (view == null) {
			view = inflater.inflate(itemResourceId, parent, false);
		}
		// Unlike the real adapter, which skips the text when it finds no TextView, this cast
		// throws.
		TextView text = itemTextResourceId == NO_RESOURCE
				? (TextView) view : (TextView) view.findViewById(itemTextResourceId);
		text.setText(getItemText(index));
		return view;
	}
}
