package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Stand-in of the kankan wheel library's WheelView (not the real library): a vertical list that
 * shows the adapter's items around the current one, the current one in the middle at full
 * strength. A touch released on the upper half moves to the previous item, on the lower half to
 * the next; each change tells the changing listeners the old and new index.
 */
public class WheelView extends LinearLayout {

	private AbstractWheelTextAdapter mAdapter;
	private int mCurrentItem = 0;
	private int mVisibleItems = 5;
	private int[] mShadowColors;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		rebuild();
	}

	/**
	 * Colours of the shading drawn over the outermost item at each edge, from the edge inwards.
	 */
	public void setShadowColor(int start, int middle, int end) {
		mShadowColors = new int[] {start, middle, end};
		invalidate();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private void rebuild() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int half = mVisibleItems / 2;
		for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
			View item = mAdapter.getItem(i, null, this);
			if (item == null) {
				// An empty slot the size of an item keeps the current item in the middle near
				// either end of the list.
				item = mAdapter.getItem(mCurrentItem, null, this);
				if (item == null) {
					return;
				}
				item.setVisibility(INVISIBLE);
			}
			item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Each release moves exactly one item and dragging does nothing, unlike the real
			// WheelView, which scrolls with the finger.
			setCurrentItem(event.getY() < getHeight() / 2f ? mCurrentItem - 1 : mCurrentItem + 1);
			performClick();
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowColors == null || mVisibleItems <= 1) {
			return;
		}
		int band = getHeight() / mVisibleItems;
		GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mShadowColors);
		top.setBounds(0, 0, getWidth(), band);
		top.draw(canvas);
		GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, mShadowColors);
		bottom.setBounds(0, getHeight() - band, getWidth(), getHeight());
		bottom.draw(canvas);
	}
}
