package kankan.wheel.widget;

/**
 * Stand-in of the kankan wheel library's OnWheelChangedListener (not the real library): told the
 * old and new index whenever the stand-in WheelView's current item changes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
