// Replacement for the kankan android-wheel WheelViewAdapter, reduced to what this WheelView draws: a count and a label per item.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
