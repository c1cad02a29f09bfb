/*
 * Settings screen that loads scan, list, sync and temperature-unit preferences from SPUtiles on
 * view creation, shows them, and saves each change straight back under the same AppConstants key.
 * Each of the four numeric settings follows one pattern: read the stored value, show it, and on
 * tap open an attached XPopup list built from a string-array resource, whose pick updates the
 * label, the field and storage. The minimum RSSI also goes to the activity's mKBeaconsMgr, both at
 * startup and on each pick. Other code reads the chosen values through the public getters after
 * onCreateView has run.
 */
package com.talterio.thlogger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talterio.thlogger.AppConstants;
import com.talterio.thlogger.R;
import com.talterio.thlogger.activity.MainPageActivity;
import com.talterio.thlogger.databinding.FragmentSettingsBinding;
import com.talterio.thlogger.utils.SPUtiles;
import com.talterio.thlogger.utils.Utils;
import com.talterio.thlogger.view.CustomAttachPopup;
import com.talterio.thlogger.view.ScrollScaleAnimator;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The host must be MainPageActivity, because onCreateView casts getActivity() to it and later uses
 * its mKBeaconsMgr field.
 */
public class SettingsFragment extends Fragment {

    private MainPageActivity mActivity;
    private FragmentSettingsBinding mBind;
    /**
     * Stored values mirrored in memory so the getters and popups need no storage lookup; each is
     * refreshed from storage in onCreateView and rewritten on every user pick.
     */
    private int mMinRssiSelected;
    private int mMaxListSizeSelected;
    private int mScanWindowSelected;
    private int mAutoSyncIntervalSelected;
    private boolean mIsCelsius;
    /**
     * Reset to false on every view creation rather than read from storage, so isAllowPowerOff
     * reports only a change made while this view exists.
     */
    private boolean mIsPowerOff;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding must exist before the init methods below, which all write into its views.
        mBind = FragmentSettingsBinding.inflate(inflater,container,false);

        mActivity = (MainPageActivity) getActivity();
        // The defaults (-85, 20, 25, 15, Celsius) apply only when nothing has been stored yet
        // under the matching key.
        mMinRssiSelected = SPUtiles.getIntValue(mActivity,
                AppConstants.SP_KEY_MIN_RSSI,-85);
        mMaxListSizeSelected = SPUtiles.getIntValue(mActivity,
                AppConstants.SP_KEY_MAX_SIZE,20);
        mScanWindowSelected = SPUtiles.getIntValue(mActivity,
                AppConstants.SP_KEY_SCAN_WINDOW,25);
        mAutoSyncIntervalSelected = SPUtiles.getIntValue(mActivity,
                AppConstants.SP_KEY_AUTO_SYNC_INTERVAL,15);
        mIsCelsius = SPUtiles.getBooleanValue(mActivity,
                AppConstants.SP_KEY_TEMP_UNIT,true);
        // The power-off checkbox is built from this value and starts unchecked.
        mIsPowerOff = false;
        initMinRssiView();
        initMaxListSize();
        initScanWindow();
        initAutoSyncInterval();

        // Sets the switch image and label colours before the first tap so they match the stored
        // unit.
        updateTempUnitView();
        mBind.ivTempUnit.setOnClickListener(view -> {
            // Flips the unit, persists it at once, then redraws so the switch and colours follow
            // the new value.
            mIsCelsius = !mIsCelsius;
            SPUtiles.setBooleanValue(mActivity,AppConstants.SP_KEY_TEMP_UNIT,mIsCelsius);
            updateTempUnitView();
        });

        mBind.cbPowerOffEnable.setVisibility(View.GONE);
        mBind.cbPowerOffEnable.setChecked(mIsPowerOff);
        mBind.cbPowerOffEnable.setOnCheckedChangeListener((compoundButton, b)->{
            mIsPowerOff = b;
            SPUtiles.setBooleanValue(mActivity,AppConstants.SP_KEY_POWER_OFF,b);
        });
        // Pushes the stored threshold to the scanner when the screen opens, so the filter matches
        // the label even if the user never opens the RSSI popup.
        mActivity.mKBeaconsMgr.setScanMinRssiFilter(mMinRssiSelected);
        return mBind.getRoot();
    }

    /**
     * Entries of R.array.auto_sync_interval must be plain integer strings, because the pick
     * handler runs Integer.parseInt on the chosen text and would throw NumberFormatException
     * otherwise.
     */
    private void initAutoSyncInterval() {
        List<String> syncIntervalList = Arrays.stream(getResources().getStringArray(R.array.auto_sync_interval)).collect(Collectors.toList());
        mAutoSyncIntervalSelected = SPUtiles.getIntValue(mActivity,
                AppConstants.SP_KEY_AUTO_SYNC_INTERVAL,15);
        mBind.tvAutoSyncInterval.setText(String.valueOf(mAutoSyncIntervalSelected));
        mBind.tvAutoSyncInterval.setOnClickListener(view -> {
            CustomAttachPopup popup = new CustomAttachPopup(mActivity);
            // The current value is passed so the popup can mark the active option.
            popup.setOptions(syncIntervalList,mAutoSyncIntervalSelected);
            popup.setOnPopupClickListener((i, s) -> {
                mBind.tvAutoSyncInterval.setText(s);
                // Example: picking "30" sets the label to "30", the field to 30 and the stored int
                // to 30, then closes the popup.
                mAutoSyncIntervalSelected = Integer.parseInt(s);
                SPUtiles.setIntValue(mActivity,AppConstants.SP_KEY_AUTO_SYNC_INTERVAL,mAutoSyncIntervalSelected);
                popup.dismiss();
            });
            // The popup's first child view is what ScrollScaleAnimator animates.
            View v = popup.getChildAt(0);
            XPopup.Builder builder = new XPopup.Builder(mActivity);
            // This is a static XPopup call, so the shadow colour 0 (fully transparent ARGB)
            // applies to every popup shown afterwards, not only this one.
            XPopup.setShadowBgColor(0);
            // Anchors the list to the tapped label and shifts it down by Utils.dip2px(mActivity,
            // 5).
            builder.atView(mBind.tvAutoSyncInterval)
                    .offsetY(Utils.dip2px(mActivity,5))
                    .customAnimator(new ScrollScaleAnimator(v, PopupAnimation.ScrollAlphaFromTop))
                    .asCustom(popup).show();
        });
    }

    /**
     * Same pick-and-persist flow as the sync interval, using R.array.scan_window and
     * SP_KEY_SCAN_WINDOW; the stored value is only read back through getScanWindowSelected.
     */
    private void initScanWindow() {
        List<String> scanWindowList = Arrays.stream(getResources().getStringArray(R.array.scan_window)).collect(Collectors.toList());
        mScanWindowSelected = SPUtiles.getIntValue(mActivity,
                AppConstants.SP_KEY_SCAN_WINDOW,25);
        mBind.tvScanWindow.setText(String.valueOf(mScanWindowSelected));
        mBind.tvScanWindow.setOnClickListener(view -> {
            CustomAttachPopup popup = new CustomAttachPopup(mActivity);
            popup.setOptions(scanWindowList,mScanWindowSelected);
            popup.setOnPopupClickListener((i, str) -> {
                mBind.tvScanWindow.setText(str);
                mScanWindowSelected = Integer.parseInt(str);
                SPUtiles.setIntValue(mActivity,AppConstants.SP_KEY_SCAN_WINDOW, mScanWindowSelected);
                popup.dismiss();
            });
            View v = popup.getChildAt(0);
            XPopup.Builder builder = new XPopup.Builder(mActivity);
            XPopup.setShadowBgColor(0);
            builder.atView(mBind.tvScanWindow)
                    .offsetY(Utils.dip2px(mActivity,5))
                    .customAnimator(new ScrollScaleAnimator(v, PopupAnimation.ScrollAlphaFromTop))
                    .asCustom(popup).show();
        });
    }

    /**
     * Same flow for the maximum list size under SP_KEY_MAX_SIZE; array entries must parse as
     * integers.
     */
    private void initMaxListSize() {
        List<String> maxSizeList = Arrays.stream(getResources().getStringArray(R.array.max_list_size)).collect(Collectors.toList());
        mMaxListSizeSelected = SPUtiles.getIntValue(mActivity,
                AppConstants.SP_KEY_MAX_SIZE,20);
        mBind.tvMaxListSize.setText(String.valueOf(mMaxListSizeSelected));
        mBind.tvMaxListSize.setOnClickListener(view -> {
            CustomAttachPopup popup = new CustomAttachPopup(mActivity);
            popup.setOptions(maxSizeList,mMaxListSizeSelected);
            popup.setOnPopupClickListener((i, str) -> {
                mBind.tvMaxListSize.setText(str);
                mMaxListSizeSelected = Integer.parseInt(str);
                SPUtiles.setIntValue(mActivity,AppConstants.SP_KEY_MAX_SIZE,mMaxListSizeSelected);
                popup.dismiss();
            });
            View v = popup.getChildAt(0);
            XPopup.Builder builder = new XPopup.Builder(mActivity);
            XPopup.setShadowBgColor(0);
            builder.atView(mBind.tvMaxListSize)
                    .offsetY(Utils.dip2px(mActivity,5))
                    .customAnimator(new ScrollScaleAnimator(v, PopupAnimation.ScrollAlphaFromTop))
                    .asCustom(popup).show();
        });
    }

    /**
     * Unlike the other pickers, a choice here takes effect immediately in the scanner as well as
     * in storage.
     */
    private void initMinRssiView() {
        List<String> rssiList = Arrays.stream(getResources().getStringArray(R.array.rssi_range)).collect(Collectors.toList());
        mMinRssiSelected = SPUtiles.getIntValue(mActivity,
                AppConstants.SP_KEY_MIN_RSSI,-85);
        mBind.tvMinRssi.setText(String.valueOf(mMinRssiSelected));
        mBind.tvMinRssi.setOnClickListener(view->{
            CustomAttachPopup popup = new CustomAttachPopup(mActivity);
            popup.setOptions(rssiList,mMinRssiSelected);
            popup.setOnPopupClickListener((i,str)->{
                mBind.tvMinRssi.setText(str);
                // Example: picking "-70" stores -70 and makes the scanner filter on -70, replacing
                // the -85 default.
                mMinRssiSelected = Integer.parseInt(str);
                SPUtiles.setIntValue(mActivity,AppConstants.SP_KEY_MIN_RSSI,mMinRssiSelected);
                mActivity.mKBeaconsMgr.setScanMinRssiFilter(mMinRssiSelected);
                popup.dismiss();
            });
            View v = popup.getChildAt(0);
            XPopup.Builder builder = new XPopup.Builder(mActivity);
            XPopup.setShadowBgColor(0);
            builder.atView(mBind.tvMinRssi)
                    .offsetY(Utils.dip2px(mActivity,5))
                    .customAnimator(new ScrollScaleAnimator(v, PopupAnimation.ScrollAlphaFromTop))
                    .asCustom(popup).show();
        });
    }

    /**
     * Celsius shows the left switch image with the Celsius label green and the Fahrenheit label
     * white; Fahrenheit reverses the image and both colours.
     */
    private void updateTempUnitView() {
        mBind.ivTempUnit.setImageResource(mIsCelsius ? R.drawable.layer_switch_left : R.drawable.layer_switch_right);
        mBind.tvCelsius.setTextColor(ContextCompat.getColor(
                mActivity,mIsCelsius ? R.color.green_06a94d : R.color.white_ffffff));
        mBind.tvFahrenheit.setTextColor(ContextCompat.getColor(
                mActivity,mIsCelsius ? R.color.white_ffffff : R.color.green_06a94d));
    }

    /**
     * The getters return the in-memory fields, which hold 0 or false until onCreateView has run.
     */
    public int getScanWindowSelected() {
        return mScanWindowSelected;
    }

    public int getAutoSyncIntervalSelected() {
        return mAutoSyncIntervalSelected;
    }

    public boolean isCelsius() {
        return mIsCelsius;
    }

    /**
     * True only if the checkbox was ticked since this view was created.
     */
    public boolean isAllowPowerOff() {
        return mIsPowerOff;
    }
}
