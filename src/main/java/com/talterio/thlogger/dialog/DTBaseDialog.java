package com.talterio.thlogger.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;

import com.talterio.thlogger.R;

/**
 * A DialogFragment whose content is a ViewBinding. Subclasses supply the binding and may override
 * the style, gravity, dim and cancel settings, which are applied to the dialog window.
 */
public abstract class DTBaseDialog<VB extends ViewBinding> extends DialogFragment {
    protected VB mBind;

    @NonNull
    protected abstract VB getViewBind(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    /**
     * Called once mBind is set, to fill in the views.
     */
    protected void onCreateView() {
    }

    public String getFragmentTag() {
        return getClass().getSimpleName();
    }

    public float getDimAmount() {
        return 0.5f;
    }

    public int getDialogStyle() {
        return R.style.CenterDialog;
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public boolean getCancelOutside() {
        return true;
    }

    public boolean getCancellable() {
        return true;
    }

    public void show(FragmentManager manager) {
        show(manager, getFragmentTag());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getDialogStyle());
        setCancelable(getCancellable());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBind = getViewBind(inflater, container);
        onCreateView();
        return mBind.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // setCanceledOnTouchOutside(true) would also make a non-cancellable dialog cancellable.
        dialog.setCanceledOnTouchOutside(getCancellable() && getCancelOutside());
        Window window = dialog.getWindow();
        window.setGravity(getGravity());
        window.setDimAmount(getDimAmount());
    }
}
