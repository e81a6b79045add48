// Stand-in for the kankan wheel widget's kankan.wheel.widget.adapters.ArrayWheelAdapter (not served by any
// registry). It holds the items a WheelView shows.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    private final T[] items;

    /**
     * The context is ignored here; kankan's adapter keeps it to build item views.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) return null;
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
