// Stand-in for XPopup (com.lxj.xpopup): only the members this app calls, doing the real work (see README).
package com.lxj.xpopup.animator;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Animates a popup's target view in show() and dismiss(); the popup is removed animationDuration
 * ms after animateDismiss.
 */
public abstract class PopupAnimator {
    public int animationDuration = 250;
    protected View targetView;
    protected PopupAnimation popupAnimation;

    public PopupAnimator(View target, PopupAnimation popupAnimation) {
        this.targetView = target;
        this.popupAnimation = popupAnimation;
    }

    /**
     * Puts the target into its hidden start state.
     */
    public abstract void initAnimator();

    public abstract void animateShow();

    public abstract void animateDismiss();
}
