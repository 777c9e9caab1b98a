// Replacement for the kankan android-wheel ArrayWheelAdapter, in the modified (Context, ArrayList) form the app calls.
package kankan.wheel.widget.adapters;

import java.lang.reflect.Method;
import java.util.ArrayList;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final ArrayList<T> mItems;

	public ArrayWheelAdapter(Context context, ArrayList<T> items) {
		mItems = items;
	}

	public int getItemsCount() {
		return mItems.size();
	}

	/**
	 * Text is shown as is. Other items are labelled by their public no-argument String getter (a bean
	 * with one name field, such as getState() or getCity()); an item without one shows toString().
	 */
	public CharSequence getItemText(int index) {
		T item = mItems.get(index);
		if (item == null) {
			return "";
		}
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		for (Method m : item.getClass().getMethods()) {
			if (m.getName().startsWith("get") && m.getParameterTypes().length == 0 && m.getReturnType() == String.class) {
				try {
					return (String) m.invoke(item);
				} catch (Exception e) {
					break;
				}
			}
		}
		return item.toString();
	}
}
