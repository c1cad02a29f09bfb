// Stand-in for SmartSwipe (com.billy.android.swipe): only the members this app calls, doing the real work (see README).
package com.billy.android.swipe;

import android.view.MotionEvent;

import com.billy.android.swipe.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeConsumer {

    public static final int DIRECTION_LEFT = 1;

    protected SmartSwipeWrapper wrapper;
    protected int edgeSize;
    private final List<SwipeListener> listeners = new ArrayList<>();

    public SwipeConsumer addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Width in pixels of the strip at the wrapper's edge where a swipe starts.
     */
    public SwipeConsumer setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
        return this;
    }

    public <T extends SwipeConsumer> T as(Class<T> clazz) {
        return clazz.cast(this);
    }

    public abstract boolean isClosed();

    public void smoothClose() {
        close(true);
    }

    public abstract void close(boolean smooth);

    /**
     * Adds this consumer's views to the wrapper.
     */
    protected abstract void onAttachToWrapper(SmartSwipeWrapper wrapper);

    /**
     * Sees every touch event of the wrapper. Returns true to keep a down, or to take over the gesture.
     */
    protected abstract boolean handleTouch(MotionEvent ev);

    protected void notifySwipeOpened(int direction) {
        for (SwipeListener listener : listeners) {
            listener.onSwipeOpened(wrapper, this, direction);
        }
    }

    protected void notifySwipeClosed(int direction) {
        for (SwipeListener listener : listeners) {
            listener.onSwipeClosed(wrapper, this, direction);
        }
    }
}
