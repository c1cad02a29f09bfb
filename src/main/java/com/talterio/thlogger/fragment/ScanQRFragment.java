/*
 * Embeds a barcode scanner view driven by CaptureManager and forwards any decoded text to
 * MainPageActivity.handleQRCodeResult. The capture is set up from a scan intent with an empty
 * prompt. The camera runs only between openCamera and closeCamera, and the capture is destroyed
 * with the fragment.
 */
package com.talterio.thlogger.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talterio.thlogger.activity.MainPageActivity;
import com.talterio.thlogger.databinding.FragmentScanQrBinding;
import com.talterio.thlogger.utils.CaptureManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ScanQRFragment extends Fragment {
    private FragmentScanQrBinding mBind;
    private MainPageActivity mActivity;
    public CaptureManager capture;

    public static ScanQRFragment newInstance() {
        return new ScanQRFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBind = FragmentScanQrBinding.inflate(inflater, container, false);

        mActivity = (MainPageActivity) getActivity();

        capture = new CaptureManager(mActivity, mBind.dbvCustom);

        // 初始化扫描参数
        Intent intent = new Intent();
        intent.setAction("com.google.zxing.client.android.SCAN");
        intent.putExtra("PROMPT_MESSAGE", "");
        capture.initializeFromIntent(intent, savedInstanceState);

        // 扫描回调监听
        capture.setResultCallBack((requestCode, resultCode, data) -> {
            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
            // A result without contents, such as a cancelled scan, is ignored.
            if (result.getContents() != null) {
                mActivity.handleQRCodeResult(result.getContents());
            }
        });

        return mBind.getRoot();
    }

    /**
     * The capture is resumed before decode is requested, so decoding starts with the camera
     * running.
     */
    public void openCamera() {
        capture.onResume();
        capture.decode();
    }

    public void closeCamera() {
        capture.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the capture after the fragment itself is destroyed.
        capture.onDestroy();
    }
}
