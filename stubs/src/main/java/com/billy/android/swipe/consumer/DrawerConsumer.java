// Stand-in for SmartSwipe (com.billy.android.swipe): only the members this app calls, doing the real work (see README).
package com.billy.android.swipe.consumer;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

/**
 * A drawer on the wrapper's left. While open a scrim covers the content beside it (a tap on it
 * closes) and a shadow runs along the drawer's right edge. While closed all three are GONE.
 */
public class DrawerConsumer extends SwipeConsumer {

    private static final int DURATION = 250;

    private View leftDrawerView;
    private View shadowView;
    private View scrimView;
    private int scrimColor;
    private int shadowColor;
    private int shadowSize;
    private boolean opened;
    private boolean edgeDrag;
    private float downX;
    private float downY;

    public DrawerConsumer setLeftDrawerView(View view) {
        leftDrawerView = view;
        return this;
    }

    public DrawerConsumer setScrimColor(int color) {
        scrimColor = color;
        return this;
    }

    public DrawerConsumer setShadowColor(int color) {
        shadowColor = color;
        return this;
    }

    public DrawerConsumer setShadowSize(int size) {
        shadowSize = size;
        return this;
    }

    @Override
    protected void onAttachToWrapper(SmartSwipeWrapper wrapper) {
        this.wrapper = wrapper;
        scrimView = new View(wrapper.getContext());
        scrimView.setBackgroundColor(scrimColor);
        scrimView.setOnClickListener(v -> smoothClose());
        shadowView = new View(wrapper.getContext());
        shadowView.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{shadowColor, Color.TRANSPARENT}));
        FrameLayout.LayoutParams shadowLp = new FrameLayout.LayoutParams(shadowSize, ViewGroup.LayoutParams.MATCH_PARENT);
        shadowLp.leftMargin = leftDrawerView.getLayoutParams().width;
        // Taps on the drawer's empty parts must not fall through to the scrim.
        leftDrawerView.setClickable(true);
        wrapper.addView(scrimView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.addView(shadowView, shadowLp);
        wrapper.addView(leftDrawerView);
        scrimView.setAlpha(0f);
        for (View view : new View[]{leftDrawerView, shadowView}) {
            view.setTranslationX(closedOffset());
        }
        setVisibility(View.GONE);
    }

    public void smoothLeftOpen() {
        slide(true, true);
    }

    @Override
    public boolean isClosed() {
        return !opened;
    }

    @Override
    public void close(boolean smooth) {
        slide(false, smooth);
    }

    /**
     * A down within edgeSize of the left edge, then a move right past the touch slop, opens the
     * drawer.
     */
    @Override
    protected boolean handleTouch(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            edgeDrag = !opened && downX < edgeSize;
            return edgeDrag;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && edgeDrag) {
            float dx = ev.getX() - downX;
            if (dx > ViewConfiguration.get(wrapper.getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - downY)) {
                edgeDrag = false;
                smoothLeftOpen();
                return true;
            }
        }
        return false;
    }

    private float closedOffset() {
        return -(leftDrawerView.getLayoutParams().width + shadowSize);
    }

    private void setVisibility(int visibility) {
        scrimView.setVisibility(visibility);
        shadowView.setVisibility(visibility);
        leftDrawerView.setVisibility(visibility);
    }

    private void slide(boolean open, boolean smooth) {
        if (opened == open) return;
        opened = open;
        int duration = smooth ? DURATION : 0;
        float translation = open ? 0 : closedOffset();
        setVisibility(View.VISIBLE);
        scrimView.animate().alpha(open ? 1f : 0f).setDuration(duration);
        shadowView.animate().translationX(translation).setDuration(duration);
        leftDrawerView.animate().translationX(translation).setDuration(duration).withEndAction(() -> {
            // A slide the other way that started meanwhile finishes the job.
            if (opened != open) return;
            if (open) {
                notifySwipeOpened(DIRECTION_LEFT);
            } else {
                setVisibility(View.GONE);
                notifySwipeClosed(DIRECTION_LEFT);
            }
        });
    }
}
