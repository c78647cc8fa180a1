// Stand-in for android-wheel (kankan.wheel.widget): a plain scrolling number picker. Five rows
// show, the middle one is the current item; dragging by one row height moves one item (up for
// the next one), and the scrolling listeners hear of the drag's start and end.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private final List<OnWheelScrollListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int row;
    private NumericWheelAdapter adapter;
    private boolean cyclic;
    private int current;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        row = (int) (40 * density);
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(current);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        listeners.add(listener);
    }

    /** Moves are not animated here. */
    public void setInterpolator(Interpolator interpolator) {
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Cyclic wheels wrap the index round; others stop at the first and last item. */
    public void setCurrentItem(int index, boolean animated) {
        int n = adapter == null ? 0 : adapter.getItemsCount();
        // Here the animated flag is ignored, and a non-cyclic index outside the items is clamped
        // to the first or last one. Without an adapter the raw index is kept. android-wheel
        // animates when asked, returns without change for an out-of-range index on a non-cyclic
        // wheel or when there is no adapter, and notifies changing listeners, which this class has
        // none of.
        current = n == 0 ? index : cyclic ? (index % n + n) % n : Math.max(0, Math.min(n - 1, index));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(row * 5, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = -2; i <= 2 && n > 0; i++) {
            int index = cyclic ? ((current + i) % n + n) % n : current + i;
            if (index >= 0 && index < n) {
                paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(adapter.getItemText(index), getWidth() / 2f,
                        getHeight() / 2f + i * row + paint.getTextSize() / 3, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                for (OnWheelScrollListener l : listeners) {
                    l.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((lastY - event.getY()) / row);
                if (steps != 0) {
                    setCurrentItem(current + steps);
                    lastY -= steps * row;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener l : listeners) {
                    l.onScrollingFinished(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
