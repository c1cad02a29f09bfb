package com.talterio.thlogger.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import com.talterio.thlogger.R;
import com.talterio.thlogger.databinding.DialogPermissionBinding;
import com.talterio.thlogger.dialog.LoadingDialog;

import java.util.Map;

/**
 * Base of the app's pages: the view binding, runtime permissions with a rationale dialog, the
 * loading dialog and a double-tap guard.
 */
public abstract class BasePageActivity<VB extends ViewBinding> extends FragmentActivity {
    private static final long WINDOW_LOCK_MILLIS = 500;

    protected VB mBind;
    private LoadingDialog mLoadingDialog;
    private long mLastUnlockedTime;
    private String mCloseContent;

    /**
     * Registered at construction, as the Activity Result API requires. A permission denied for
     * good (no rationale to show any more) leads to the app's settings page.
     */
    private final ActivityResultLauncher<String[]> mPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                if (!result.isEmpty() && !result.containsValue(false)) {
                    permissionGrantedAndNext();
                    return;
                }
                for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                    if (!entry.getValue() && !shouldShowRequestPermissionRationale(entry.getKey())) {
                        showPermissionDialog(mCloseContent, () -> {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)));
                            permissionDeniedAndNext();
                        });
                        return;
                    }
                }
                permissionDeniedAndNext();
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBind = getViewBinding();
        setContentView(mBind.getRoot());
        onCreate();
    }

    protected abstract void onCreate();

    protected abstract VB getViewBinding();

    /**
     * Calls permissionGrantedAndNext at once when all are granted; otherwise needContent explains
     * the request first, and closeContent is shown when the user has denied it for good.
     */
    public void requestPermissions(String[] permissions, String needContent, String closeContent) {
        mCloseContent = closeContent;
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            permissionGrantedAndNext();
            return;
        }
        showPermissionDialog(needContent, () -> mPermissionLauncher.launch(permissions));
    }

    private void showPermissionDialog(String content, Runnable onSure) {
        DialogPermissionBinding binding = DialogPermissionBinding.inflate(getLayoutInflater());
        Dialog dialog = new Dialog(this, R.style.CenterDialog);
        dialog.setContentView(binding.getRoot());
        dialog.setCancelable(false);
        binding.tvContent.setText(content);
        binding.tvSure.setOnClickListener(v -> {
            dialog.dismiss();
            onSure.run();
        });
        binding.tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
            permissionDeniedAndNext();
        });
        dialog.show();
    }

    public void permissionGrantedAndNext() {
    }

    public void permissionDeniedAndNext() {
    }

    public boolean isCameraPermissionOpen() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * showNow adds the dialog at once, so a second call right after sees it as shown. Nothing is
     * shown once the state is saved.
     */
    public void showLoadingProgressDialog() {
        if ((mLoadingDialog != null && mLoadingDialog.isAdded()) || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        mLoadingDialog = new LoadingDialog();
        mLoadingDialog.showNow(getSupportFragmentManager(), mLoadingDialog.getFragmentTag());
    }

    public void dismissLoadingProgressDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isAdded()) {
            mLoadingDialog.dismissAllowingStateLoss();
        }
        mLoadingDialog = null;
    }

    /**
     * Click guard: true when the previous accepted call was less than 500 ms ago.
     */
    public boolean isWindowLocked() {
        long now = SystemClock.elapsedRealtime();
        if (mLastUnlockedTime != 0 && now - mLastUnlockedTime < WINDOW_LOCK_MILLIS) {
            return true;
        }
        mLastUnlockedTime = now;
        return false;
    }
}
