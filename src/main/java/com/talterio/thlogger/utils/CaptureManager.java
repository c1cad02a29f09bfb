package com.talterio.thlogger.utils;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;

/**
 * zxing's CaptureManager for a scanner embedded in a fragment: a decoded barcode goes to the
 * ResultCallBack instead of becoming the activity's result, and the activity, which hosts every
 * page, is never finished.
 */
public class CaptureManager extends com.journeyapps.barcodescanner.CaptureManager {
    private final Activity mActivity;
    private ResultCallBack mResultCallBack;

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        super(activity, barcodeView);
        mActivity = activity;
    }

    public void setResultCallBack(ResultCallBack resultCallBack) {
        mResultCallBack = resultCallBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base's inactivity timer finishes the activity after 5 minutes on battery; it is
        // stopped here (the field is private), onPause would only cancel it again.
        try {
            Field field = com.journeyapps.barcodescanner.CaptureManager.class.getDeclaredField("inactivityTimer");
            field.setAccessible(true);
            ((InactivityTimer) field.get(this)).cancel();
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * The base has already paused the camera (single decode). The result intent is the one the
     * base would set on the activity, so IntentIntegrator.parseActivityResult reads it.
     */
    @Override
    protected void returnResult(BarcodeResult rawResult) {
        if (mResultCallBack != null) {
            mResultCallBack.onResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, resultIntent(rawResult, null));
        }
    }

    /**
     * The base shows a dialog that finishes the activity; only the message is shown here.
     */
    @Override
    protected void displayFrameworkBugMessageAndExit(String message) {
        ToastUtils.showToast(mActivity, message);
    }

    public interface ResultCallBack {
        void onResult(int requestCode, int resultCode, Intent data);
    }
}
