// Stand-in for the kankan wheel widget's kankan.wheel.widget.WheelView (not served by any registry), built on
// Android's NumberPicker. Listeners hear both user scrolls and setCurrentItem changes.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends NumberPicker {
    private final List<OnWheelChangedListener> listeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(0);
        setOnValueChangedListener((picker, oldVal, newVal) -> notifyChanged(oldVal, newVal));
    }

    /**
     * Ignored here; kankan's WheelView uses it to set how many rows show.
     */
    public void setVisibleItems(int count) {
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        int n = adapter == null ? 0 : adapter.getItemsCount();
        String[] values = new String[Math.max(n, 1)];
        values[0] = "";
        for (int i = 0; i < n; i++) {
            CharSequence s = adapter.getItemText(i);
            values[i] = s == null ? "" : s.toString();
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setWrapSelectorWheel(false);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        int old = getValue();
        // An out-of-range index is clamped to the nearest item here, where kankan's non-cyclic
        // wheel ignores it and keeps the current item.
        int item = Math.max(getMinValue(), Math.min(getMaxValue(), index));
        setValue(item);
        if (item != old) notifyChanged(old, item);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener l : new ArrayList<>(listeners)) l.onChanged(this, oldValue, newValue);
    }
}
