/*
 * Runs repeated unattended sync rounds: each round scans for a configured window, collects
 * advertisements keyed by serial number, then has MainPageActivity connect to the found loggers
 * one at a time. Each device's outcome arrives as a SyncStateEvent, and onSyncStateEvent moves to
 * the next index until the list is used up. A background countdown thread ticks once per second
 * and posts to the UI thread. A new round starts only when the countdown has reached zero and
 * mIsSyncFinish is set; whichever of the two happens last calls startAutoSync. Hiding the fragment
 * stops the countdown, the pending scan callback and any BLE scan.
 */
package com.talterio.thlogger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.talterio.thlogger.AppConstants;
import com.talterio.thlogger.activity.MainPageActivity;
import com.talterio.thlogger.databinding.FragmentAutoSyncBinding;
import com.talterio.thlogger.entity.LoggerInfo;
import com.talterio.thlogger.entity.SyncState;
import com.talterio.thlogger.event.SyncStateEvent;
import com.talterio.thlogger.utils.SPUtiles;
import com.talterio.thlogger.utils.ToastUtils;
import com.elvishew.xlog.XLog;
import com.kkmcn.kbeaconlib2.AdvInfo;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoSyncFragment extends Fragment {
    private FragmentAutoSyncBinding mBind;
    private MainPageActivity mActivity;

    /**
     * Scan results for the current round; a repeat advertisement from the same serial replaces the
     * earlier one.
     */
    public ConcurrentHashMap<String, AdvInfo> mAdvInfoHashMap;
    /**
     * Snapshot of the map's values taken when the scan window ends; mConnectIndex walks it in that
     * order.
     */
    private ArrayList<AdvInfo> mAdvInfoList;

    public ArrayList<LoggerInfo> mLoggerList;

    /**
     * 当前同步的设备索引
     */
    private int mConnectIndex;

    private int mAutoSyncInterval;

    /**
     * Written on the UI thread and read by the countdown thread, hence volatile; the countdown
     * loop and the scan callback stop when it is false.
     */
    private volatile boolean mIsVisible;
    /**
     * 自动同步扫描窗口（s）
     */
    private int mScanWindow;
    /**
     * Pending end-of-window callback posted on the status TextView; kept so it can be removed when
     * a new round starts or the fragment hides.
     */
    private Runnable mScanningRunnable;

    /**
     * Set by startScanning and cleared by the scan-window callback; sync events arriving while it
     * is true are ignored.
     */
    private boolean mIsScanning;

    /**
     * Seconds left until the next round, decremented on the countdown thread and read on the UI
     * thread; an interval of 15 minutes gives 900.
     */
    private volatile int mAutoSyncIntervalSeconds;
    private Thread mThread;
    /**
     * True once the round has nothing left to do: every device handled, none found, or the scan
     * failed to start.
     */
    private boolean mIsSyncFinish;

    public static AutoSyncFragment newInstance() {
        return new AutoSyncFragment();
    }

    /**
     * Registers for EventBus here and unregisters in onDestroyView, so events arrive only while
     * the view exists. Defaults are a 25 s scan window and a 15 minute interval when no preference
     * is stored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //注册事件订阅者
        EventBus.getDefault().register(this);

        mBind = FragmentAutoSyncBinding.inflate(inflater, container, false);

        mActivity = (MainPageActivity) getActivity();

        //获取扫描窗口时间
        mScanWindow = SPUtiles.getIntValue(mActivity, AppConstants.SP_KEY_SCAN_WINDOW, 25);

        mAutoSyncInterval = SPUtiles.getIntValue(mActivity, AppConstants.SP_KEY_AUTO_SYNC_INTERVAL, 15);

        mAdvInfoHashMap = new ConcurrentHashMap<>();
        mAdvInfoList = new ArrayList<>();

        mLoggerList = new ArrayList<>();

        return mBind.getRoot();
    }

    /**
     * Starts one round: launches the scan, then a fresh countdown thread. It is called again from
     * the countdown or from onSyncStateEvent to chain rounds.
     */
    public void startAutoSync() {
        XLog.d(String.format("%d round of sync start", mActivity.mAutoSyncRound + 1));

        // Re-read every round so a changed preference applies from the next round.
        mAutoSyncInterval = SPUtiles.getIntValue(mActivity, AppConstants.SP_KEY_AUTO_SYNC_INTERVAL, 15);
        mAutoSyncIntervalSeconds = mAutoSyncInterval * 60;

        //开始扫描
        startScanning();

        //开始倒计时
        mThread = new Thread(() -> {
            //开始倒计时
            while (mIsVisible && mAutoSyncIntervalSeconds > 0) {
                // An interrupt from startScanning or onHiddenChanged lands in this sleep and ends
                // the loop.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
                // Rechecked after the sleep so a hide during the last second neither ticks nor
                // posts.
                if (!mIsVisible)
                    break;

                // The posted lambda reads the value when it runs, not when it was posted.
                --mAutoSyncIntervalSeconds;
                mActivity.runOnUiThread(() -> {
                    // At zero this loop ends after the pass. If devices are still syncing, the
                    // next round is left to onSyncStateEvent, which tests the same zero condition
                    // after the last device.
                    if (mAutoSyncIntervalSeconds <= 0) {
                        //如果没有同步完成，暂不开始新一轮同步
                        if (!mIsSyncFinish)
                            return;

                        //同步完成，开始新一轮同步
                        mActivity.mAutoSyncRound++;

                        XLog.d("count down finish");

                        //开始同步
                        startAutoSync();
                    }

                    //显示下次同步的剩余时间
                    int minutes = mAutoSyncIntervalSeconds / 60;
                    // Example: 125 seconds left shows 2 mins, 5 secs.
                    int seconds = mAutoSyncIntervalSeconds % 60;
                    String autoSyncIntervalStr = String.format(Locale.getDefault(), "Next sync in %d mins, %d secs", minutes, seconds);
                    // While devices are syncing, the label keeps the per-device progress text
                    // instead.
                    if (mIsSyncFinish) {
                        mBind.tvAutoSyncStatus.setText(autoSyncIntervalStr);
                    }
                });
            }
        });
        mThread.start();
    }

    /**
     * Showing only resets the label; it does not start a round. Hiding stops the countdown,
     * cancels a pending scan-window callback and stops any BLE scan.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        mIsVisible = !hidden;

        if (!hidden) {
            mBind.tvAutoSyncStatus.setText("Scanning for devices...");
        } else {
            //是否时倒计时中
            if (mThread != null && !mThread.isInterrupted()) {
                mThread.interrupt();
                mThread = null;
            }

            //是否时扫描中
            if (mScanningRunnable != null) {
                mBind.tvAutoSyncStatus.removeCallbacks(mScanningRunnable);
                mScanningRunnable = null;
            }
            if (mActivity.mKBeaconsMgr.isScanning())
                mActivity.mKBeaconsMgr.stopScanning();
        }
    }

    /**
     * Resets per-round state, drops any connection and timers, then starts a BLE scan whose
     * results arrive through addDevice. Per the toasts, result 0 means started, 1 no location
     * permission and 2 BLE disabled. On any failure the round is marked finished at once, so the
     * countdown can start the next one.
     */
    private void startScanning() {
        //清除相关信息
        mConnectIndex = 0;
        mAdvInfoHashMap.clear();
        mAdvInfoList.clear();
        mIsSyncFinish = false;
        mIsScanning = true;

        //断开连接
        mActivity.abortAndDisconnect();

        //是否是倒计时中
        if (mThread != null && !mThread.isInterrupted()) {
            // When reached from startAutoSync, this stops the previous round's countdown before a
            // new thread replaces it.
            mThread.interrupt();
            mThread = null;
        }
        //是否是扫描中
        if (mScanningRunnable != null) {
            mBind.tvAutoSyncStatus.removeCallbacks(mScanningRunnable);
            mScanningRunnable = null;
        }

        //再次获取扫描窗口
        mScanWindow = SPUtiles.getIntValue(mActivity, AppConstants.SP_KEY_SCAN_WINDOW, 25);

        mBind.tvAutoSyncStatus.setText("Scanning for devices...");
        //开始扫描
        int result = mActivity.mKBeaconsMgr.startScanning();
        if (result == 0) {
            mScanningRunnable = () -> {
                //扫描窗口结束，停止扫描，连接logger
                mActivity.mKBeaconsMgr.stopScanning();

                // The scan is stopped first, so a hide during the window still ends the scan
                // before returning without connecting.
                if (!mIsVisible) {
                    return;
                }

                //如果没有扫描到设备，则本轮同步结束
                if (!mAdvInfoHashMap.isEmpty()) {
                    //开始连接logger
                    startConnect();
                } else {
                    // Nothing was found, so the round is done and the running countdown will start
                    // the next one.
                    mIsSyncFinish = true;
                }

                //扫描结束
                mIsScanning = false;
            };
            // The view's handler serves as the timer; a 25 s window posts the callback 25000 ms
            // later.
            mBind.tvAutoSyncStatus.postDelayed(mScanningRunnable, mScanWindow * 1000);
        } else if (result == 2) {
            ToastUtils.showToast(mActivity, "BLE function is not enabled");
            mIsSyncFinish = true;
        } else if (result == 1) {
            ToastUtils.showToast(mActivity, "BLE scanning has no location permission");
            mIsSyncFinish = true;
        } else {
            ToastUtils.showToast(mActivity, "BLE scanning unknown error");
            mIsSyncFinish = true;
        }
    }

    /**
     * Called only when the map is non-empty, and mConnectIndex is 0 after startScanning, so
     * get(mConnectIndex) yields the first device.
     */
    private void startConnect() {
        mAdvInfoList.addAll(mAdvInfoHashMap.values());

        //打印扫描到的设备
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("Total %d devices scanned.", mAdvInfoList.size())).append("\n");
        for (int i = 0, size = mAdvInfoList.size(); i < size; i++) {
            AdvInfo advInfo = mAdvInfoList.get(i);

            builder.append(String.format("%d.%s,%s", i + 1, advInfo.mac, advInfo.rssi + "")).append("\n");
        }
        XLog.d(builder.toString());

        mBind.tvAutoSyncStatus.setText(String.format(Locale.getDefault(), "Syncing device %d of %d...",
                mConnectIndex + 1, mAdvInfoList.size()));

        // Advertisement type 1 selects the DT logger path and anything else KKM. Humidity support
        // maps to sensor type 2, otherwise 1. Both are set on the activity before connectDevice.
        AdvInfo advInfo = mAdvInfoList.get(mConnectIndex);

        //设置当前连接的logger类型
        mActivity.mLoggerType = advInfo.type == 1 ? MainPageActivity.LoggerType.DT : MainPageActivity.LoggerType.KKM;
        //设置传感器类型 1--单温度 2--温湿度
        mActivity.mConnectSensorType = advInfo.supportHumidity ? 2 : 1;

        XLog.d(String.format(Locale.getDefault(), "Start connect %d.%s", mConnectIndex + 1, advInfo.mac));

        //连接设备
        mActivity.connectDevice(advInfo.mac);
    }

    public void addDevice(AdvInfo advInfo) {
        mAdvInfoHashMap.put(advInfo.serialNo, advInfo);
    }

    /**
     * Handles the outcome for the device at mConnectIndex: reports a failure, then connects to the
     * next device or, after the last one, marks the round finished. Example: with 3 devices, the
     * events for indexes 0 and 1 connect devices 2 and 3, and the third event sets mIsSyncFinish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncStateEvent(SyncStateEvent event) {
        SyncState syncState = event.getState();

        // While hidden, the round's devices are dropped so a later event cannot resume it.
        if (!mIsVisible) {
            mAdvInfoHashMap.clear();
            mAdvInfoList.clear();
            mConnectIndex = 0;
            return;
        }

        //正在扫描中
        if (mIsScanning) {
            // Events during a scan do not advance mConnectIndex.
            return;
        }

        String mac;
        //如果同步失败了，弹出提示
        if (syncState.code == SyncState.CODE_FAILED) {
            // The MAC comes from whichever logger object matches the current type; colons are
            // stripped for the toast.
            if (mActivity.mLoggerType == MainPageActivity.LoggerType.DT) {
                mac = mActivity.mDTLogger.mac;
            } else {
                mac = mActivity.mKBeacon.getMac();
            }
            String failedMsg = String.format("%s:%s", mac.replaceAll(":", ""), syncState.msg);

            ToastUtils.showLongToast(mActivity, failedMsg);
            //失败信息输出到日志
            if (isAutoVisible()) {
                XLog.d(String.format("Failed:%s", failedMsg));
            }
        }

        // Advanced after failures too, so a failed device is skipped rather than retried.
        mConnectIndex++;

        //如果所有设备未连接完成，则继续连接剩下的设备
        if (mConnectIndex < mAdvInfoList.size()) {
            mBind.tvAutoSyncStatus.setText(String.format(Locale.getDefault(), "Syncing device %d of %d...",
                    mConnectIndex + 1, mAdvInfoList.size()));

            //获取下一个logger
            AdvInfo advInfo = mAdvInfoList.get(mConnectIndex);
            //设置当前连接的logger类型
            mActivity.mLoggerType = advInfo.type == 1 ? MainPageActivity.LoggerType.DT : MainPageActivity.LoggerType.KKM;
            //设置传感器类型 1--单温度 2--温湿度
            mActivity.mConnectSensorType = advInfo.supportHumidity ? 2 : 1;

            XLog.d(String.format(Locale.getDefault(), "Start connect %d.%s", mConnectIndex + 1, advInfo.mac));
            //连接设备
            mActivity.connectDevice(advInfo.mac);
        } else {
            //当所有设备同步完成,不隐藏当前fragment，但是需要重新进入倒计时
            if (!mIsScanning) {
                mIsSyncFinish = true;

                // The countdown already expired and its thread has stopped, so the next round
                // starts here.
                if (mAutoSyncIntervalSeconds <= 0) {
                    mActivity.mAutoSyncRound++;

                    XLog.d("all scanned devices sync finish");

                    //开始下一轮同步
                    startAutoSync();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown thread and the scan window end with the view.
        mIsVisible = false;
        if (mThread != null) mThread.interrupt();
        mBind.tvAutoSyncStatus.removeCallbacks(mScanningRunnable);
        //取消注册
        EventBus.getDefault().unregister(this);
    }

    public boolean isAutoVisible() {
        return mIsVisible;
    }

    public boolean isScanning() {
        return mIsScanning;
    }
}
