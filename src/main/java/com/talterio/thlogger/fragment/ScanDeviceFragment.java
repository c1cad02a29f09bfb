/*
 * Manual scan screen: a button toggles a BLE scan, and results collect in a map keyed by serial
 * number through addDevice. While scanning, a refresh thread periodically rebuilds a list of the
 * strongest signals on the UI thread and hands it to the RecyclerView. Tapping a row posts an
 * AdvInfoEvent, stops the scan, clears the list, switches to the sync view and has
 * MainPageActivity connect to that logger.
 */
package com.talterio.thlogger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talterio.thlogger.AppConstants;
import com.talterio.thlogger.R;
import com.talterio.thlogger.activity.MainPageActivity;
import com.talterio.thlogger.adapter.DeviceListAdapter;
import com.talterio.thlogger.databinding.FragmentScanDeviceBinding;
import com.talterio.thlogger.event.AdvInfoEvent;
import com.talterio.thlogger.utils.SPUtiles;
import com.talterio.thlogger.utils.ToastUtils;
import com.kkmcn.kbeaconlib2.AdvInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class ScanDeviceFragment extends Fragment implements BaseQuickAdapter.OnItemClickListener {
    private FragmentScanDeviceBinding mBind;
    private MainPageActivity mActivity;

    /**
     * 列表最大显示数量
     */
    private int mMaxListSize;
    /**
     * 扫描到的蓝牙设备
     */
    public ConcurrentHashMap<String, AdvInfo> mAdvInfoHashMap;
    /**
     * 列表要刷新的
     */
    private ArrayList<AdvInfo> mAdvInfoList;
    /**
     * 扫描刷新标志
     */
    private int mScanRefreshFlag;
    /**
     * The list refresh thread of the latest scan
     */
    private volatile Thread mRefreshThread;
    private DeviceListAdapter mAdapter;

    public static ScanDeviceFragment newInstance() {
        return new ScanDeviceFragment();
    }

    /**
     * The map, list and adapter are created after the click listener is set but before the view is
     * returned, so they exist before any click.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBind = FragmentScanDeviceBinding.inflate(inflater, container, false);

        mActivity = (MainPageActivity) getActivity();

        //扫描设备点击
        mBind.tvScanDevice.setOnClickListener(v -> {
            //停止扫描
            if (mActivity.mKBeaconsMgr.isScanning()) {
                // Stopping also ends the refresh thread, whose loop checks isScanning.
                mActivity.mKBeaconsMgr.stopScanning();

                //改变按钮文字和背景颜色
                changeScanningState(false);
            } else {
                //获取列表最大显示数量
                mMaxListSize = SPUtiles.getIntValue(mActivity, AppConstants.SP_KEY_MAX_SIZE, 20);

                //清除列表
                mAdvInfoHashMap.clear();
                mAdvInfoList.clear();
                // Both the map and the shown list are emptied so the new scan starts clean.
                mAdapter.replaceData(mAdvInfoList);

                //开始扫描
                int result = mActivity.mKBeaconsMgr.startScanning();

                //记录扫描刷新标志
                mScanRefreshFlag = 0;
                // On a failed start no refresh thread is created and the button keeps its idle
                // look.
                if (result == 0) {
                    //改变按钮文字和背景颜色
                    changeScanningState(true);

                    //开启线程定时刷新列表
                    mRefreshThread = new Thread(() -> {
                        //列表刷新
                        // A thread from an earlier scan ends here, so only the latest one refreshes.
                        while (mActivity.mKBeaconsMgr.isScanning() && mRefreshThread == Thread.currentThread()) {
                            // Each pass shows the list built at the end of the previous pass, so
                            // the display lags one pause behind updateDevices.
                            mActivity.runOnUiThread(() -> mAdapter.replaceData(mAdvInfoList));

                            // The pause uses the count before it is incremented: counts 0 to 3
                            // give four 1 s pauses, then every pause is 5 s.
                            try {
                                //每1秒刷新一次，刷新数次后固定为5秒刷新一次
                                Thread.sleep(mScanRefreshFlag > 3 ? 5000 : 1000);
                            } catch (InterruptedException e) {
                                // An interrupt only cuts the pause short; the loop condition
                                // decides when to stop.
                                e.printStackTrace();
                            }
                            ++mScanRefreshFlag;

                            //更新要刷新的数据
                            // Updated on the UI thread, which also reads and clears the list.
                            mActivity.runOnUiThread(this::updateDevices);
                        }
                    });
                    mRefreshThread.start();
                } else if (result == 2) {
                    ToastUtils.showToast(mActivity, "BLE function is not enabled");
                } else if (result == 1) {
                    ToastUtils.showToast(mActivity, "BLE scanning has no location permission");
                } else {
                    ToastUtils.showToast(mActivity, "BLE scanning unknown error");
                }
            }
        });

        mAdvInfoHashMap = new ConcurrentHashMap<>();
        mAdvInfoList = new ArrayList<>();

        //列表初始化
        mAdapter = new DeviceListAdapter();
        mAdapter.replaceData(mAdvInfoList);
        mAdapter.setOnItemClickListener(this);
        mAdapter.openLoadAnimation();

        mBind.rvDevices.setLayoutManager(new LinearLayoutManager(mActivity));
        mBind.rvDevices.setAdapter(mAdapter);

        return mBind.getRoot();
    }

    /**
     * 改变扫描状态
     *
     * @param isScanning 是否正在扫描
     */
    public void changeScanningState(boolean isScanning) {
        mBind.tvScanDevice.setText(isScanning ? "SCANNING FOR DEVICES" : "SCAN FOR DEVICES");
        mBind.tvScanDevice.setBackground(ContextCompat.getDrawable(mActivity,
                isScanning ? R.drawable.shape_corner_btn_bg_red : R.drawable.shape_corner_btn_bg_green));
    }

    /**
     * Marks the activity as connecting before handing the tapped device to connectDevice.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        AdvInfo advInfo = (AdvInfo) adapter.getItem(position);
        //修改连接状态
        mActivity.mState = MainPageActivity.State.CONNECTING;

        //连接设备
        connectDevice(advInfo);
    }

    /**
     * Posts the event first, then stops any scan so the refresh thread ends and empties the shown
     * list. It then shows the sync fragment and sets the logger type (1 is DT, anything else KKM)
     * and sensor type (2 with humidity, else 1) before connecting.
     */
    public void connectDevice(AdvInfo advInfo) {
        EventBus.getDefault().post(new AdvInfoEvent(advInfo));

        if (mActivity.mKBeaconsMgr.isScanning()) {
            mActivity.mKBeaconsMgr.stopScanning();
            //改变按钮文字和背景颜色
            changeScanningState(false);
        }

        //清空列表
        mAdvInfoList.clear();
        mAdapter.replaceData(mAdvInfoList);

        //显示同步布局
        mActivity.showSyncFragment();

        // 设置当前连接的logger类型
        mActivity.mLoggerType = advInfo.type == 1 ? MainPageActivity.LoggerType.DT : MainPageActivity.LoggerType.KKM;
        // 设置传感器类型 1--单温度 2--温湿度
        mActivity.mConnectSensorType = advInfo.supportHumidity ? 2 : 1;

        //同步设备
        mActivity.connectDevice(advInfo.mac);
    }

    /**
     * 清空设备列表
     */
    public void clearDeviceList() {
        // Unlike connectDevice, this also empties the map, so a later updateDevices has nothing to
        // rebuild from.
        mAdvInfoList.clear();
        mAdvInfoHashMap.clear();
        mAdapter.replaceData(mAdvInfoList);
    }

    /**
     * Rebuilds the shown list from the map, strongest RSSI first, capped at mMaxListSize. An empty
     * map returns early, keeping the last list. Example: RSSI -80, -45, -60 with a cap of 2 gives
     * -45, -60.
     */
    private void updateDevices() {
        if (mAdvInfoHashMap.isEmpty())
            return;

        mAdvInfoList.clear();
        ArrayList<AdvInfo> advInfoArrayList = new ArrayList<>(mAdvInfoHashMap.values());
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Collections.sort is stable, so equal RSSI values keep the map's iteration order.
        Collections.sort(advInfoArrayList, (o1, o2) -> {
            if (o1.rssi > o2.rssi)
                return -1;
            else if (o1.rssi < o2.rssi)
                return 1;
            return 0;
        });
        // The cap applies after sorting, so the weakest devices are the ones dropped.
        if (advInfoArrayList.size() > mMaxListSize) {
            mAdvInfoList.addAll(advInfoArrayList.subList(0, mMaxListSize));
        } else {
            mAdvInfoList.addAll(advInfoArrayList);
        }
    }

    /**
     * A repeat advertisement from the same serial replaces the earlier one; the list shows it only
     * after the next updateDevices.
     */
    public void addDevice(AdvInfo advInfo) {
        mAdvInfoHashMap.put(advInfo.serialNo, advInfo);
    }

}
