// Stand-in for XPopup (com.lxj.xpopup): only the members this app calls, doing the real work (see README).
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * A popup whose content sits left-aligned under the anchor view (popupInfo.atView), offsetY lower.
 */
public abstract class AttachPopupView extends BasePopupView {

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The layer is attached to the content view by now; margins are relative to it.
        int[] origin = new int[2];
        ((View) getParent()).getLocationOnScreen(origin);
        Rect rect = popupInfo.getAtViewRect();
        LayoutParams lp = (LayoutParams) getPopupContentView().getLayoutParams();
        lp.width = getPopupWidth();
        lp.leftMargin = rect.left - origin[0];
        lp.topMargin = rect.bottom + popupInfo.offsetY - origin[1];
        getPopupContentView().setLayoutParams(lp);
    }

    protected int getPopupWidth() {
        return LayoutParams.WRAP_CONTENT;
    }
}
