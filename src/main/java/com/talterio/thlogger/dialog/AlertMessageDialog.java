/*
 * A message dialog on DTBaseDialog with no generated binding: getViewBind inflates
 * dialog_alert_message by hand, and onCreateView fills the views from fields the setters stored
 * earlier. A setter called after the view exists changes nothing on screen until the view is
 * created again.
 */
package com.talterio.thlogger.dialog;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talterio.thlogger.R;

/**
 * Title (hidden when not set), message, Cancel and a confirm button. Confirm dismisses and then
 * calls the listener; Cancel only dismisses. Back and outside taps do not close it, so a
 * confirm-only dialog always reaches its listener.
 */
public class AlertMessageDialog extends DTBaseDialog<ViewBinding> {
    private String mTitle;
    private String mMessage;
    private int mMessageResId;
    private int mConfirmResId;
    private boolean mCancelGone;
    private OnAlertConfirmListener mOnAlertConfirmListener;

    @NonNull
    @Override
    protected ViewBinding getViewBind(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View root = inflater.inflate(R.layout.dialog_alert_message, container, false);
        // ViewBinding has only getRoot to implement, so a lambda that returns the inflated root
        // satisfies it.
        return () -> root;
    }

    @Override
    protected void onCreateView() {
        View root = mBind.getRoot();
        TextView tvAlertTitle = root.findViewById(R.id.tvAlertTitle);
        TextView tvAlertMessage = root.findViewById(R.id.tvAlertMessage);
        TextView tvAlertCancel = root.findViewById(R.id.tvAlertCancel);
        TextView tvAlertConfirm = root.findViewById(R.id.tvAlertConfirm);
        tvAlertTitle.setText(mTitle);
        tvAlertTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        // A message resource id, when set, wins over a message string; with neither set, the text
        // is null and shows as empty.
        tvAlertMessage.setText(mMessageResId != 0 ? getString(mMessageResId) : mMessage);
        // Without a resource id, the confirm button keeps the text given in the layout.
        if (mConfirmResId != 0) {
            tvAlertConfirm.setText(mConfirmResId);
        }
        tvAlertCancel.setVisibility(mCancelGone ? View.GONE : View.VISIBLE);
        tvAlertCancel.setOnClickListener(v -> dismiss());
        tvAlertConfirm.setOnClickListener(v -> {
            dismiss();
            // The listener is optional; without one, confirm only dismisses.
            if (mOnAlertConfirmListener != null) {
                mOnAlertConfirmListener.onAlertConfirm();
            }
        });
    }

    @Override
    public boolean getCancellable() {
        return false;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setMessage(int resId) {
        mMessageResId = resId;
    }

    public void setConfirm(int resId) {
        mConfirmResId = resId;
    }

    /**
     * Nothing on this instance shows Cancel again once it is hidden.
     */
    public void setCancelGone() {
        mCancelGone = true;
    }

    public void setOnAlertConfirmListener(OnAlertConfirmListener listener) {
        mOnAlertConfirmListener = listener;
    }

    public interface OnAlertConfirmListener {
        void onAlertConfirm();
    }
}
