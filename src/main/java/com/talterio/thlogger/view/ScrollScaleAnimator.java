package com.talterio.thlogger.view;

import android.view.View;

import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.enums.PopupAnimation;

/**
 * ScrollAlphaFromTop: the popup unrolls downwards from its top edge while it fades in, and rolls
 * back up while it fades out.
 */
public class ScrollScaleAnimator extends PopupAnimator {

    public ScrollScaleAnimator(View target, PopupAnimation animation) {
        super(target, animation);
    }

    @Override
    public void initAnimator() {
        targetView.setPivotY(0);
        targetView.setScaleY(0f);
        targetView.setAlpha(0f);
    }

    @Override
    public void animateShow() {
        targetView.animate().scaleY(1f).alpha(1f).setDuration(animationDuration);
    }

    @Override
    public void animateDismiss() {
        targetView.animate().scaleY(0f).alpha(0f).setDuration(animationDuration);
    }
}
