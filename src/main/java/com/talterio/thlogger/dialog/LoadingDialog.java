/*
 * Configures a loading dialog on top of DTBaseDialog, supplying its view binding, fragment tag,
 * style and fixed display settings through overrides. onCreateView adds nothing beyond the
 * inflated layout.
 */
package com.talterio.thlogger.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talterio.thlogger.R;
import com.talterio.thlogger.databinding.DialogLoadingBinding;

public class LoadingDialog extends DTBaseDialog<DialogLoadingBinding> {
    /**
     * getFragmentTag returns TAG, so callers can use the same constant to look the dialog up by
     * tag.
     */
    public static final String TAG = "LoadingDialog";

    @NonNull
    @Override
    protected DialogLoadingBinding getViewBind(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // false is passed, so nothing is attached here, and container only informs the layout
        // params.
        return DialogLoadingBinding.inflate(inflater, container, false);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onCreateView() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public float getDimAmount() {
        return 0;
    }

    @Override
    public int getDialogStyle() {
        return R.style.CenterDialog;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public boolean getCancelOutside() {
        // These two flags differ: outside touches are reported as not cancelling, while the dialog
        // as a whole is reported as cancellable.
        return false;
    }

    @Override
    public boolean getCancellable() {
        return true;
    }
}
