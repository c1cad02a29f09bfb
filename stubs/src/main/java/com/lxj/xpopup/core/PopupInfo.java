// Stand-in for XPopup (com.lxj.xpopup): only the members this app calls, doing the real work (see README).
package com.lxj.xpopup.core;

import android.graphics.Rect;
import android.view.View;

import com.lxj.xpopup.animator.PopupAnimator;

/**
 * What XPopup.Builder collects for one popup.
 */
public class PopupInfo {
    public View atView;
    public int offsetY;
    public PopupAnimator customAnimator;

    /**
     * The anchor view's bounds on screen.
     */
    public Rect getAtViewRect() {
        int[] location = new int[2];
        atView.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + atView.getWidth(), location[1] + atView.getHeight());
    }
}
