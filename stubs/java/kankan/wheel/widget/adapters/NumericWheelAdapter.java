// Stand-in for android-wheel (kankan.wheel.widget.adapters): the numbers min..max as wheel items.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter {

    private final int min, max;

    public NumericWheelAdapter(Context context, int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    public String getItemText(int index) {
        return String.valueOf(min + index);
    }
}
