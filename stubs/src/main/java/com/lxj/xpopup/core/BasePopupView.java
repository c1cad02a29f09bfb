// Stand-in for XPopup (com.lxj.xpopup): only the members this app calls, doing the real work (see README).
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.XPopup;

/**
 * A full-screen layer over the activity's content. Child 0 is the content container that holds the
 * layout of getImplLayoutId(). A tap on the layer outside the content dismisses the popup.
 */
public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo;
    private final FrameLayout popupContentView;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        popupContentView = new FrameLayout(context);
        // Taps inside the content must not reach the layer below it.
        popupContentView.setClickable(true);
        addView(popupContentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> dismiss());
    }

    /**
     * Called once, on the first show(), after the implementation layout has been inflated.
     */
    protected void onCreate() {
    }

    protected abstract int getImplLayoutId();

    public View getPopupContentView() {
        return popupContentView;
    }

    public void show() {
        if (getParent() != null) return;
        ViewGroup content = ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        setBackgroundColor(XPopup.getShadowBgColor());
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!created) {
            created = true;
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), popupContentView, true);
            onCreate();
        }
        popupInfo.customAnimator.initAnimator();
        popupInfo.customAnimator.animateShow();
    }

    public void dismiss() {
        ViewGroup content = (ViewGroup) getParent();
        if (content == null) return;
        popupInfo.customAnimator.animateDismiss();
        postDelayed(() -> content.removeView(this), popupInfo.customAnimator.animationDuration);
    }
}
