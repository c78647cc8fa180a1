// Stand-in for android-wheel (kankan.wheel.widget): told when a drag on a WheelView starts and ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
