/*
 * Screen for one logger connection: it shows the advertised identity, then device details, then
 * the fetched readings as a chart and a table in one RecyclerView. The host activity drives it in
 * order: an AdvInfoEvent from EventBus fills the serial and trip number and records humidity
 * support, showCommonInfo records the temperature unit, and showFetchingDeviceData turns the main
 * button into a fetch trigger and shows whatever mLoggerList holds. Tapping fetch resets the
 * screen through initView and hands control back to MainPageActivity, which then reports progress
 * through updateFetchingInfo, updateUploadingInfo, uploadToCloud and the power-off calls.
 */
package com.talterio.thlogger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talterio.thlogger.R;
import com.talterio.thlogger.activity.MainPageActivity;
import com.talterio.thlogger.adapter.LoggerListAdapter;
import com.talterio.thlogger.databinding.FragmentSyncDataBinding;
import com.talterio.thlogger.entity.LoggerInfo;
import com.talterio.thlogger.event.AdvInfoEvent;
import com.talterio.thlogger.view.THChartView;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SyncDataFragment extends Fragment {

    private FragmentSyncDataBinding mBind;
    /**
     * Public so the host can fill it; this class only clears it in initView and reads it when
     * displaying.
     */
    public ArrayList<LoggerInfo> mLoggerList;
    private LoggerListAdapter mAdapter;
    private MainPageActivity mActivity;
    private View headerLoggerTitle;
    private View headerLoggerChart;
    /**
     * Set from the last AdvInfoEvent and read when showing data, to decide whether the humidity
     * column and series appear.
     */
    public boolean supportHumidity;
    public boolean isCelsius;
    /**
     * Starts false and changes only in onHiddenChanged, which runs on show and hide transactions,
     * not on first display.
     */
    private boolean mIsVisible;
    private THChartView thChartView;
    private TextView tvHumidityTitle;
    /**
     * False from the power-off tap until disablePowerOff runs.
     */
    private boolean mPowerOffFinished;

    public static SyncDataFragment newInstance() {
        return new SyncDataFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroyView, so events reach only a
        // fragment that has a live binding.
        EventBus.getDefault().register(this);
        mBind = FragmentSyncDataBinding.inflate(inflater, container, false);
        mActivity = (MainPageActivity) getActivity();

        mLoggerList = new ArrayList<>();
        mAdapter = new LoggerListAdapter();
        mAdapter.replaceData(mLoggerList);
        mAdapter.openLoadAnimation();
        headerLoggerTitle = inflater.inflate(R.layout.header_logger_title, null, false);
        tvHumidityTitle = headerLoggerTitle.findViewById(R.id.tvHumidityTitle);
        headerLoggerChart = inflater.inflate(R.layout.header_logger_charview, null, false);
        thChartView = headerLoggerChart.findViewById(R.id.thChartView);
        // Headers appear in the order added, so the chart sits above the column titles and the
        // readings follow.
        mAdapter.addHeaderView(headerLoggerChart);
        mAdapter.addHeaderView(headerLoggerTitle);
        mBind.rvLogger.setLayoutManager(new LinearLayoutManager(mActivity));
        mBind.rvLogger.setAdapter(mAdapter);

        return mBind.getRoot();
    }

    /**
     * Delivered on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdvInfoEvent(AdvInfoEvent event) {
        mBind.tvSerialNo.setText(String.format("Mac ID: %s", event.getAdvInfo().serialNo));
        mBind.tvTripNo.setText(String.format("Trip No.: %s", event.getAdvInfo().tripNo));
        // The advertisement has only been seen at this point; the button text shows that a
        // connection is in progress.
        mBind.tvFetchingData.setText("CONNECTING TO DEVICE");
        supportHumidity = event.getAdvInfo().supportHumidity;
    }

    public void showCommonInfo(String firmware, String hardware, int battery, int interval,boolean isCelsius) {
        mBind.tvFirmware.setText(String.format("Firmware: %s", firmware));
        mBind.tvHardware.setText(String.format("Hardware: %s", hardware));
        mBind.tvBattery.setText(String.format(Locale.getDefault(),
                "Battery: %d%%", battery));
        mBind.tvInterval.setText(String.format(Locale.getDefault(),
                "Logging Interval: %d secs", interval));
        this.isCelsius = isCelsius;
    }

    /**
     * With enablePowerOff false this only arms the fetch button; the power-off button, the details
     * panel and the readings stay as initView left them.
     */
    public void showFetchingDeviceData(boolean enablePowerOff) {
        mBind.tvFetchingData.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_corner_btn_bg_green));
        mBind.tvFetchingData.setText("FETCH DEVICE DATA");
        mBind.tvFetchingData.setOnClickListener(view -> {
            // Clears the previous readings and counters before the activity starts a new fetch, so
            // the list receives only the new run.
            initView();
            mActivity.fetchingDataFromDevice();
        });

        if (!enablePowerOff)
            return;
        mBind.tvPowerOff.setVisibility(View.VISIBLE);
        mBind.tvPowerOff.setText("POWER OFF DEVICE");
        mBind.tvPowerOff.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_corner_btn_bg_blue));
        mBind.tvPowerOff.setOnClickListener(view -> {
            mPowerOffFinished = false;
            mBind.tvPowerOff.setText("POWERING OFF DEVICE");
            mBind.tvPowerOff.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_corner_btn_bg_red));
            mActivity.powerOffDevice();
        });

        mBind.rlCommonInfo.setVisibility(View.VISIBLE);
        // With no readings, the details panel is shown but the list and chart stay hidden.
        if (mLoggerList.size() == 0)
            return;

        mBind.rvLogger.setVisibility(View.VISIBLE);
        // Returns to the top so the chart header is visible after new data arrives.
        mBind.rvLogger.scrollToPosition(0);
        tvHumidityTitle.setVisibility(supportHumidity ? View.VISIBLE : View.GONE);
        // The adapter and chart get the humidity flag and unit before the data, so rows are drawn
        // with the right columns and units.
        mAdapter.setSupportHumidity(supportHumidity);
        mAdapter.setCelsius(isCelsius);
        mAdapter.replaceData(mLoggerList);
        thChartView.setVisibility(View.VISIBLE);
        thChartView.setData(mLoggerList,supportHumidity);
    }

    public void initView() {
        mLoggerList.clear();
        mBind.tvFetchingData.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_corner_btn_bg_red));
        mBind.tvFetchingData.setText("FETCHING DEVICE DATA");
        // Removing the listener keeps a second tap from starting another fetch while one runs.
        mBind.tvFetchingData.setOnClickListener(null);
        mBind.rlCommonInfo.setVisibility(View.GONE);
        mBind.tvPowerOff.setVisibility(View.GONE);
        mBind.rvLogger.setVisibility(View.GONE);
        mBind.tvFetchedData.setText("Fetched: 0");
        mBind.tvUploadData.setText("Uploaded: 0");
    }

    public void updateFetchingInfo(int count) {
        mBind.tvFetchedData.setText(String.format(Locale.getDefault(), "Fetched: %d", count));
    }

    public void updateUploadingInfo(int count) {
        mBind.tvUploadData.setText(String.format(Locale.getDefault(), "Uploaded: %d", count));
    }

    public void uploadToCloud() {
        mBind.tvFetchingData.setText("UPLOADING TO CLOUD");
    }

    /**
     * Both trigger setters forward to the chart header, which exists only after onCreateView.
     */
    public void setTriggerAbove(float triggerAbove) {
        thChartView.setTriggerAbove(triggerAbove);
    }

    public void setTriggerBelow(float triggerBelow) {
        thChartView.setTriggerBelow(triggerBelow);
    }

    public void disableBtn() {
        // Only the listeners are removed; button texts and colours stay as they were.
        mBind.tvFetchingData.setOnClickListener(null);
        mBind.tvPowerOff.setOnClickListener(null);
    }

    public void disablePowerOff() {
        // Greys out both buttons and records completion; removing their listeners is left to
        // disableBtn.
        mPowerOffFinished = true;
        mBind.tvPowerOff.setText("DEVICE OFF");
        mBind.tvPowerOff.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_corner_btn_bg_grey));
        mBind.tvFetchingData.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_corner_btn_bg_grey));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.mIsVisible = !hidden;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public boolean isSyncVisible() {
        return mIsVisible;
    }

    public boolean isPowerOffFinished() {
        return mPowerOffFinished;
    }
}
