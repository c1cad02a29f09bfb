/*
 * Runs the whole logger workflow on one screen: it finds Bluetooth temperature/humidity loggers
 * through two stacks, the KBeacon manager for KKM devices and DTSupport for DT devices. It
 * resolves each serial to a trip number over HTTP and connects to the chosen device. It reads the
 * stored history, by paged reads for KKM or by notification frames for DT, and posts it to the
 * server in batches of up to 500. When offline it saves the records to Room and drains them later.
 * Control moves through the mState and mShownPage fields and through messages on
 * MainAcitivityHandler, which runs the timeouts, retries and steps on the main thread. The same
 * handlers for disconnect, power-off and page switching serve both device stacks.
 */
package com.talterio.thlogger.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;
import com.billy.android.swipe.consumer.DrawerConsumer;
import com.billy.android.swipe.listener.SimpleSwipeListener;
import com.talterio.support.DTSupport;
import com.talterio.support.OrderTaskAssembler;
import com.talterio.support.entity.OrderCHAR;
import com.talterio.support.entity.ParamsKeyEnum;
import com.talterio.thlogger.BaseApplication;
import com.talterio.thlogger.R;
import com.talterio.thlogger.Urls;
import com.talterio.thlogger.databinding.ActivityMainPageBinding;
import com.talterio.thlogger.dialog.AlertMessageDialog;
import com.talterio.thlogger.entity.CommonResp;
import com.talterio.thlogger.entity.DTLogger;
import com.talterio.thlogger.entity.LoggerInfo;
import com.talterio.thlogger.entity.SensorLoggerReq;
import com.talterio.thlogger.entity.SyncState;
import com.talterio.thlogger.event.AdvInfoEvent;
import com.talterio.thlogger.event.SyncStateEvent;
import com.talterio.thlogger.fragment.AutoSyncFragment;
import com.talterio.thlogger.fragment.ScanDeviceFragment;
import com.talterio.thlogger.fragment.ScanQRFragment;
import com.talterio.thlogger.fragment.SettingsFragment;
import com.talterio.thlogger.fragment.SyncDataFragment;
import com.talterio.thlogger.room.StorageTHData;
import com.talterio.thlogger.room.StorageTHDataBase;
import com.talterio.thlogger.utils.SPUtiles;
import com.talterio.thlogger.utils.ToastUtils;
import com.talterio.thlogger.utils.Utils;
import com.dt.ble.lib.event.ConnectStatusEvent;
import com.dt.ble.lib.event.OrderTaskResponseEvent;
import com.dt.ble.lib.task.OrderTask;
import com.dt.ble.lib.task.OrderTaskResponse;
import com.dt.ble.lib.utils.DTUtils;
import com.elvishew.xlog.XLog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kkmcn.kbeaconlib2.AdvInfo;
import com.kkmcn.kbeaconlib2.KBAdvPackage.KBAdvPacketSensor;
import com.kkmcn.kbeaconlib2.KBCfgPackage.KBCfgSensorBase;
import com.kkmcn.kbeaconlib2.KBCfgPackage.KBCfgTrigger;
import com.kkmcn.kbeaconlib2.KBConnState;
import com.kkmcn.kbeaconlib2.KBSensorHistoryData.KBRecordBase;
import com.kkmcn.kbeaconlib2.KBSensorHistoryData.KBRecordHumidity;
import com.kkmcn.kbeaconlib2.KBSensorHistoryData.KBSensorReadOption;
import com.kkmcn.kbeaconlib2.KBeacon;
import com.kkmcn.kbeaconlib2.KBeaconsMgr;
import com.kkmcn.kbeaconlib2.UTCTime;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the KBeacon scan delegate and the KBeacon connection delegate, and is registered on
 * EventBus for the DT connection and order events, so results from both stacks arrive here. Each
 * result then checks mState and mShownPage to decide what to do next.
 */
public class MainPageActivity extends BasePageActivity<ActivityMainPageBinding>
        implements KBeaconsMgr.KBeaconMgrDelegate, KBeacon.ConnStateDelegate {

    /**
     * The shared scanner for both stacks: DT discoveries are also delivered through
     * onLoggerDiscovered, and its MAC filter holds the device searched for after a QR scan.
     */
    public KBeaconsMgr mKBeaconsMgr;
    /**
     * The KKM beacon picked in connectDevice; every KKM branch below reads it, so it must be set
     * before mLoggerType is KKM and any connect, abort or upload path runs.
     */
    public KBeacon mKBeacon;

    /**
     * Replaced by a new instance on each DT connectDevice call. The DT responses then fill in its
     * model, versions, battery, interval, thresholds and initTimestamp one by one.
     */
    public DTLogger mDTLogger;//DT设备
    /**
     * Chooses the KKM or DT branch in every method that touches the device; this class reads it
     * but never assigns it.
     */
    public LoggerType mLoggerType;//连接设备类型
    /**
     * Set to true by every disconnect callback and to false when a KKM link connects or a DT
     * service discovery succeeds. It stops a late order timeout or upload reply from acting on a
     * link that is already gone.
     */
    private boolean mIsDisconnect;

    /**
     * Holds the step of the current session. Disconnect callbacks read it to tell an expected drop
     * (after power-off or upload) from a failure during connect or fetch.
     */
    public State mState;
    public MainAcitivityHandler mHandler;
    /**
     * Counts reconnect attempts while a KKM connection is still in the Connecting phase; capped at
     * 3 and reset on success or final failure.
     */
    private int mConnRetryNum;
    /**
     * Records only Connecting and Connected. A later disconnect is judged against it, so a drop
     * while still Connecting counts as a failed connect and is retried.
     */
    private KBConnState mDeviceConnState = KBConnState.Disconnected;
    /**
     * 86,400 seconds; a cached trip number older than this is fetched again.
     */
    private static final long INTERVAL_TIME_24H_SECONDS = 60 * 60 * 24;
    /**
     * 3,600 seconds; only records newer than this get the phone's location attached when uploaded.
     */
    private static final long SENSOR_DATA_INTERVAL = 60 * 60;//一小时内的数据附带位置信息
    /**
     * Message codes for MainAcitivityHandler. Sending them instead of calling the methods directly
     * lets timeouts be cancelled with removeMessages and keeps every step on the main thread.
     */
    public final static int MSG_GET_TRIP_NO = 100;
    public final static int MSG_LOAD_DATA_CMP = 101;//数据下载完成
    public final static int MSG_LOAD_DATA_CONTINUE = 102;
    public final static int MSG_READ_DATA_TIMEOUT = 103;
    public final static int MSG_SCAN_TIMEOUT = 104;
    public final static int MSG_LOAD_DATA_FAILED = 105;
    public final static int MSG_UPLOAD_DATA_FAILED = 106;
    public final static int MSG_DISCONNECT = 107;
    public final static int MSG_START_AUTO_SYNC = 108;
    public final static int MSG_UPLOAD_STORAGE_DATA = 109;
    public final static int MSG_CONN_TIMEOUT = 110;

    /**
     * Twelve hex digits with no separators, the form a MAC takes after its colons are removed.
     */
    private static final String PATTERN_MAC = "^[0-9a-fA-F]{12}$";//验证mac地址格式

    /**
     * 5 × 60 × 1000 = 300,000 ms, the wait on a non-auto page between a finished upload and the
     * automatic Bluetooth disconnect.
     */
    private static final long DISCONNECT_DURATION = 5 * 60 * 1000;//上传完成后延迟断开蓝牙
    private ConnectivityManager mConnectivityManager;

    /**
     * The page currently chosen. It decides which fragment's list receives fetched records and
     * whether errors appear as a dialog or as a SyncStateEvent.
     */
    private ShownPage mShownPage;
    private ScanDeviceFragment scanDeviceFragment;//蓝牙扫描页面
    private SyncDataFragment syncDataFragment;//同步数据页面
    private ScanQRFragment scanQRFragment;//扫描二维码页面
    private AutoSyncFragment autoSyncFragment;//自动同步页面
    private SettingsFragment settingsFragment;//设置页面
    private FragmentManager fragmentManager;
    private DrawerConsumer mDrawerConsumer;
    private boolean mIsDrawerOpen;
    /**
     * Set just before this class drops the link after it has already reported a failure on the
     * auto page. showAutoSyncFragment then clears the flag instead of posting a second "Connection
     * to device failed".
     */
    private boolean mNotShowOtherTips;
    /**
     * Keeps a single storage-upload loop running. It is cleared when the table is empty, when an
     * upload fails, or after a MAC's rows are deleted.
     */
    private boolean mIsUploadingStorageData;
    public int mAutoSyncRound = 0;//第几轮自动同步
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * A value of 2 means the device also records humidity. The upload then adds a humidity series
     * and stored rows set supportHumidity; for DT it is copied into mDTLogger.sensorType.
     */
    public int mConnectSensorType;//即将连接的设备类型

    /**
     * The newest timestamp already uploaded or stored for the current MAC. It is saved per MAC,
     * and fetchDataComplete skips every record at or before it.
     */
    private int mLastTimestamp;//最后上传的数据时间戳
    private boolean mUploadLocation;//是否上传位置信息
    private boolean mNetworkAvailable;//网络是否可用
    /**
     * The read position for the next KKM record page; it starts at 0 and moves to each page's
     * readDataNextPos.
     */
    private long mRecordIndex;
    /**
     * Counts failed fetch attempts in a row; up to 3 retries, 2 s apart, before the fetch is
     * reported as failed.
     */
    private int mFetchRetryNum;//获取设备数据重试次数
    /**
     * Shared by every batch of one upload: it is reset only when an upload starts, completes or
     * fails, so three retries in total are allowed across all batches.
     */
    private int mUploadRetryNum;//上传接口重试次数
    /**
     * The number of records gathered in this session. At 0, fetchDataContinue repeats the
     * first-page read rather than reading the next page.
     */
    private int mFetchingDataCount;//正在获取数据总数
    /**
     * The position in mUploadLoggerList where the next batch starts; storeData also begins from
     * it.
     */
    private int mUploadedDataIndex;//已经提交云端的数据起始索引
    private int mUploadedDataCount;//已经提交云端的数据总数
    /**
     * The size of the batch in flight; it is added to mUploadedDataCount only when the server
     * accepts the batch.
     */
    private int mReadyUploadDataCount;//准备提交云端的数据总数
    private int mStorageFetchingDataCount;//正在获取存储的数据总数
    private int mStorageUploadedDataIndex;//已经提交云端的存储数据起始索引
    private int mStorageUploadedDataCount;//已经提交云端的存储数据总数
    /**
     * All Room rows for the one MAC being drained, filled on a background thread by
     * uploadStorageData.
     */
    private List<StorageTHData> mStorageTHDataList;
    /**
     * A snapshot of the fetched records, reversed to oldest-first, so batch ranges and the skip
     * index stay fixed while the fragment lists change.
     */
    private ArrayList<LoggerInfo> mUploadLoggerList;

    /**
     * Runs when the user comes back from the location settings screen and checks GPS again, so the
     * prompt repeats until location is turned on.
     */
    private final ActivityResultLauncher<Intent> startLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> checkGPS()
    );

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    /**
     * Latitude and longitude of 0.0 and an accuracy of -1 mean no fix yet; no location entries are
     * added until one arrives.
     */
    private double mLatitude = 0.0;
    private double mLongitude = 0.0;
    private float mAccuracy = -1;

    /**
     * The scan manager and its delegate are set up first. The handler must exist before EventBus
     * registration, checkGPS and the network callback, because their callbacks post to mHandler
     * right away.
     */
    @Override
    protected void onCreate() {
        XLog.d("Device model: " + Build.MODEL + "=====Phone OS version: " + Build.VERSION.RELEASE +
                "=====App version: " + Utils.getVersionInfo(this));
        mKBeaconsMgr = KBeaconsMgr.sharedBeaconManager(this);
        mKBeaconsMgr.setScanMode(2);
        mKBeaconsMgr.delegate = this;
        initDrawer();
        initFragment();
        mHandler = new MainAcitivityHandler(this);
        EventBus.getDefault().register(this);
        checkGPS();
        registerNetworkCallback();
    }

    /**
     * All five fragments are added once and only shown or hidden, so their views and logger lists
     * survive tab changes. The radio group is the single place that starts each page switch.
     */
    private void initFragment() {
        mShownPage = ShownPage.SCAN;
        fragmentManager = getSupportFragmentManager();
        scanDeviceFragment = ScanDeviceFragment.newInstance();
        syncDataFragment = SyncDataFragment.newInstance();
        scanQRFragment = ScanQRFragment.newInstance();
        autoSyncFragment = AutoSyncFragment.newInstance();
        settingsFragment = SettingsFragment.newInstance();
        fragmentManager.beginTransaction()
                .add(R.id.frame_container, scanDeviceFragment)
                .add(R.id.frame_container, syncDataFragment)
                .add(R.id.frame_container, scanQRFragment)
                .add(R.id.frame_container, autoSyncFragment)
                .add(R.id.frame_container, settingsFragment)
                .show(scanDeviceFragment)
                .hide(syncDataFragment)
                .hide(scanQRFragment)
                .hide(autoSyncFragment)
                .hide(settingsFragment).commit();
        mBind.rgNav.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // After a QR scan sets SCAN_BY_QR, the code selects this tab, and the sync page opens
            // instead of the scan list so the search for the scanned device can be followed there.
            if (checkedId == R.id.radioBtnBluetooth) {
                if (mState == State.SCAN_BY_QR) {
                    showSyncFragment();
                } else {
                    showScanFragment();
                }
            } else if (checkedId == R.id.radioBtnScan) {
                showScanQRFragment();
            } else if (checkedId == R.id.radioBtnAutoSync) {
                showAutoSyncFragment();
            } else if (checkedId == R.id.radioBtnSettings) {
                showSettingsFragment();
            }
        });
    }

    /**
     * Resets to IDLE and cancels a pending auto-sync start. Because mState is set to IDLE first,
     * abortAndDisconnect here always disconnects at once rather than setting TRIGGER_BACK. When it
     * returns true the method stops; the disconnect callback then sets DISCONNECTED and calls this
     * again, and with no link left the page switch goes through.
     */
    public void showScanFragment() {
        mState = State.IDLE;
        mShownPage = ShownPage.SCAN;
        if (mHandler.hasMessages(MSG_START_AUTO_SYNC)) {
            mHandler.removeMessages(MSG_START_AUTO_SYNC);
        }
        if (abortAndDisconnect()) return;
        if (scanDeviceFragment != null) {
            fragmentManager.beginTransaction()
                    .show(scanDeviceFragment)
                    .hide(syncDataFragment)
                    .hide(scanQRFragment)
                    .hide(autoSyncFragment)
                    .hide(settingsFragment).commit();
            // Clears the sync page so the next device starts with empty info and counters.
            syncDataFragment.initView();
        }
        mBind.tvTitle.setText("Device Scan");
        mBind.ivDrawer.setVisibility(View.VISIBLE);
        mBind.ivBack.setVisibility(View.GONE);
        scanQRFragment.closeCamera();
        // Clears the scan list so the next scan shows only devices seen from now on.
        scanDeviceFragment.clearDeviceList();
    }

    /**
     * Changes only the view: it leaves state and connection alone and swaps the drawer icon for
     * the back arrow, since this page is entered from a device choice.
     */
    public void showSyncFragment() {
        mShownPage = ShownPage.SYNC;
        if (syncDataFragment != null) {
            fragmentManager.beginTransaction()
                    .hide(scanDeviceFragment)
                    .show(syncDataFragment)
                    .hide(scanQRFragment)
                    .hide(autoSyncFragment)
                    .hide(settingsFragment).commit();
        }
        mBind.tvTitle.setText("Device Sync");
        mBind.ivDrawer.setVisibility(View.GONE);
        mBind.ivBack.setVisibility(View.VISIBLE);
        scanQRFragment.closeCamera();
    }

    /**
     * Also drops a pending read-data timeout, so a fetch cut short by leaving does not report a
     * timeout on the QR page later.
     */
    public void showScanQRFragment() {
        mState = State.IDLE;
        mShownPage = ShownPage.QR;
        if (mHandler.hasMessages(MSG_START_AUTO_SYNC)) {
            mHandler.removeMessages(MSG_START_AUTO_SYNC);
        }
        if (mHandler.hasMessages(MSG_READ_DATA_TIMEOUT)) {
            mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
        }
        if (abortAndDisconnect()) return;
        fragmentManager.beginTransaction()
                .hide(scanDeviceFragment)
                .hide(syncDataFragment)
                .show(scanQRFragment)
                .hide(autoSyncFragment)
                .hide(settingsFragment).commit();
        mBind.tvTitle.setText("Barcode Scan");
        // Without camera permission it asks for it; permissionGrantedAndNext opens the camera and
        // permissionDeniedAndNext falls back to the Bluetooth tab.
        if (!isCameraPermissionOpen()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    getResources().getString(R.string.permission_camera_need_content),
                    getResources().getString(R.string.permission_camera_close_content));
        } else {
            scanQRFragment.openCamera();
        }
        mBind.ivDrawer.setVisibility(View.VISIBLE);
        mBind.ivBack.setVisibility(View.GONE);
    }

    /**
     * Unlike the other pages it keeps mState. When a disconnect brings it here with DISCONNECTED
     * while the auto page is showing, it reports one failure, or stays silent if this class caused
     * the drop, and returns without restarting the sync round.
     */
    public void showAutoSyncFragment() {
        mShownPage = ShownPage.AUTO;
        if (abortAndDisconnect()) return;
        if (mState == State.DISCONNECTED && autoSyncFragment.isAutoVisible()) {
            if (mNotShowOtherTips) {
                mNotShowOtherTips = false;
            } else {
                mHandler.postDelayed(() -> {
                    SyncState state = new SyncState(SyncState.CODE_FAILED, "Connection to device failed");
                    EventBus.getDefault().post(new SyncStateEvent(state));
                }, 1000);
            }
            return;
        }
        fragmentManager.beginTransaction()
                .hide(scanDeviceFragment)
                .hide(syncDataFragment)
                .hide(scanQRFragment)
                .show(autoSyncFragment)
                .hide(settingsFragment).commit();
        mBind.tvTitle.setText("Auto Sync");
        mBind.ivDrawer.setVisibility(View.VISIBLE);
        mBind.ivBack.setVisibility(View.GONE);
        // A fresh entry restarts at round 0, and autoSyncFragment.startAutoSync runs 1 s later
        // through MSG_START_AUTO_SYNC; leaving the page cancels that message.
        mAutoSyncRound = 0;
        mHandler.sendEmptyMessageDelayed(MSG_START_AUTO_SYNC, 1000);
        scanQRFragment.closeCamera();
    }

    public void showSettingsFragment() {
        mState = State.IDLE;
        mShownPage = ShownPage.SETTINGS;
        if (mHandler.hasMessages(MSG_START_AUTO_SYNC)) {
            mHandler.removeMessages(MSG_START_AUTO_SYNC);
        }
        if (abortAndDisconnect()) return;
        fragmentManager.beginTransaction()
                .hide(scanDeviceFragment)
                .hide(syncDataFragment)
                .hide(scanQRFragment)
                .hide(autoSyncFragment)
                .show(settingsFragment).commit();
        mBind.tvTitle.setText("Settings");
        mBind.ivDrawer.setVisibility(View.VISIBLE);
        mBind.ivBack.setVisibility(View.GONE);
        scanQRFragment.closeCamera();
    }

    @Override
    public void permissionGrantedAndNext() {
        // Runs when the camera permission requested in showScanQRFragment is granted.
        scanQRFragment.openCamera();
    }

    @Override
    public void permissionDeniedAndNext() {
        mBind.radioBtnBluetooth.setChecked(true);
    }

    /**
     * Resets mNotShowOtherTips so that a failure on this new attempt is shown. A spinner appears
     * only on the sync page, since the auto page reports progress through SyncStateEvent.
     */
    public void connectDevice(String mac) {
        XLog.d("Start connect device:" + mac);
        mNotShowOtherTips = false;
        if (mShownPage == ShownPage.SYNC) {
            showLoadingProgressDialog();
        }
        if (mLoggerType == LoggerType.KKM) {
            mKBeacon = mKBeaconsMgr.getBeacon(mac);
            // The KKM connect waits up to 20,000 ms and reports back through onConnStateChange,
            // which handles retries and failure, so no handler timeout is set here.
            mKBeacon.connect("0000000000000000", 20000, this);
        } else {
            // A new DTLogger is made for each connect, so values from an earlier device cannot
            // carry over.
            mDTLogger = new DTLogger();
            mDTLogger.mac = mac;
            mDTLogger.sensorType = mConnectSensorType;
            DTSupport.getInstance().connDevice(mac);
            // Gives the DT link 200,000 ms (200 s). onConnectStatusEvent removes this on any
            // status event, so it fires only if DTSupport reports nothing at all.
            mHandler.sendEmptyMessageDelayed(MSG_CONN_TIMEOUT, 200 * 1000);
        }
    }

    /**
     * Asks for a disconnect, then reports on whichever page is showing: a delayed SyncStateEvent
     * on the auto page, or an error dialog on the sync page.
     */
    public void connTimeout() {
        mHandler.sendEmptyMessage(MSG_DISCONNECT);
        if (mShownPage == ShownPage.AUTO && autoSyncFragment.isAutoVisible()) {
            mHandler.postDelayed(() -> {
                SyncState state = new SyncState(SyncState.CODE_FAILED, "Connection to device failed");
                EventBus.getDefault().post(new SyncStateEvent(state));
            }, 1000);
        } else if (mShownPage == ShownPage.SYNC && syncDataFragment.isSyncVisible()) {
            showMessageDialog("Error", "Connection to device failed", true);
            dismissLoadingProgressDialog();
        }
    }

    @Override
    protected ActivityMainPageBinding getViewBinding() {
        return ActivityMainPageBinding.inflate(getLayoutInflater());
    }

    /**
     * Builds a left drawer 256 dp wide that opens from a 20 dp edge swipe. The swipe listener
     * keeps mIsDrawerOpen current for onDrawer's toggle.
     */
    private void initDrawer() {
        int widthDp = 256;
        int width = SmartSwipe.dp2px(widthDp, this);
        View drawerView = LayoutInflater.from(this).inflate(R.layout.activity_main_menu, null);
        drawerView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        SimpleSwipeListener swipeListener = new SimpleSwipeListener() {
            @Override
            public void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
                super.onSwipeOpened(wrapper, consumer, direction);
                mIsDrawerOpen = true;
            }

            @Override
            public void onSwipeClosed(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
                super.onSwipeClosed(wrapper, consumer, direction);
                mIsDrawerOpen = false;
            }
        };

        mDrawerConsumer = new DrawerConsumer()
                .setLeftDrawerView(drawerView)
                .setScrimColor(0x7F000000)
                .setShadowColor(0x80000000)
                .setShadowSize(SmartSwipe.dp2px(10, this))
                .addListener(swipeListener)
                .setEdgeSize(SmartSwipe.dp2px(20, this))
                .as(DrawerConsumer.class);

        SmartSwipe.wrap(this).addConsumer(mDrawerConsumer);
        mIsDrawerOpen = false;

        TextView textView = drawerView.findViewById(R.id.tvVersion);
        textView.setText("v" + Utils.getVersionInfo(this));
    }

    /**
     * 扫描到KKM设备
     * */
    @Override
    public void onBeaconDiscovered(KBeacon[] beacons) {
        for (KBeacon beacon : beacons) {
            if (beacon.getAdvPacketByType(1) != null) {
                // Colons are removed so the serial matches the 12-hex-digit form used by the QR
                // MAC filter and the trip-number cache keys.
                String serialNo = beacon.getMac().replaceAll(":", "");
                boolean supportHumidity = true;
                if (((KBAdvPacketSensor) beacon.getAdvPacketByType(1)).getHumidity() == null) {
                    supportHumidity = false;
                }
                // In QR mode the first beacon matching the filter ends the search: the scan
                // timeout is cancelled and the filter is cleared. An empty filter is what
                // getTripNo reads as "connect to this device" instead of "list it". The break
                // ignores the rest of the batch.
                if (mState == State.SCAN_BY_QR && !TextUtils.isEmpty(mKBeaconsMgr.getScanMacFilter()) && serialNo.equalsIgnoreCase(mKBeaconsMgr.getScanMacFilter())) {
                    dismissLoadingProgressDialog();
                    mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                    mKBeaconsMgr.setScanMacFilter("");
                    scanDeviceFragment.changeScanningState(false);
                    AdvInfo advInfo = new AdvInfo();
                    advInfo.serialNo = serialNo;
                    advInfo.supportHumidity = supportHumidity;
                    advInfo.mac = beacon.getMac();
                    advInfo.rssi = beacon.getRssi();
                    advInfo.tripNo = "";
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_GET_TRIP_NO;
                    message.obj = advInfo;
                    mHandler.sendMessage(message);
                    break;
                } else {
                    AdvInfo advInfo = new AdvInfo();
                    advInfo.serialNo = serialNo;
                    advInfo.supportHumidity = supportHumidity;
                    advInfo.mac = beacon.getMac();
                    advInfo.rssi = beacon.getRssi();
                    advInfo.tripNo = "";
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_GET_TRIP_NO;
                    message.obj = advInfo;
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 扫描到DTLogger蓝牙设备
     * */
    @Override
    public void onLoggerDiscovered(AdvInfo[] advInfos) {
        for (AdvInfo advInfo : advInfos) {
            String serialNo = advInfo.serialNo;
            advInfo.type = 1;
            if (mState == State.SCAN_BY_QR && !TextUtils.isEmpty(mKBeaconsMgr.getScanMacFilter()) && serialNo.equalsIgnoreCase(mKBeaconsMgr.getScanMacFilter())) {
                dismissLoadingProgressDialog();
                mHandler.removeMessages(MSG_SCAN_TIMEOUT);
                mKBeaconsMgr.setScanMacFilter("");
                scanDeviceFragment.changeScanningState(false);
                Message message = mHandler.obtainMessage();
                message.what = MSG_GET_TRIP_NO;
                message.obj = advInfo;
                mHandler.sendMessage(message);
                break;
            } else {
                Message message = mHandler.obtainMessage();
                message.what = MSG_GET_TRIP_NO;
                message.obj = advInfo;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Handles DT link events on the main thread. Any event ends the 200 s connect timeout and
     * drops a queued disconnect, because the link state has now been reported.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectStatusEvent(ConnectStatusEvent event) {
        String action = event.getAction();
        mHandler.removeMessages(MSG_CONN_TIMEOUT);
        if (mHandler.hasMessages(MSG_DISCONNECT)) {
            mHandler.removeMessages(MSG_DISCONNECT);
        }
        if ("ACTION_DISCONNECTED".equals(action)) {
            if (autoSyncFragment.isAutoVisible()) {
                XLog.d("Device has disconnected");
            }
            dismissLoadingProgressDialog();
            mIsDisconnect = true;
            // A drop after power-off or after an upload is expected. The auto page returns to IDLE
            // and posts a default SyncState. The sync page marks the upload complete if power-off
            // never finished, without scheduling another disconnect.
            if (mState == State.TRIGGER_POWER_OFF || mState == State.UPLOAD_SUCCESS) {
                if (mShownPage == ShownPage.AUTO) {
                    mState = State.IDLE;
                    mHandler.postDelayed(() -> EventBus.getDefault().post(new SyncStateEvent(new SyncState())), 1000);
                }
                if (mShownPage == ShownPage.SYNC) {
                    if (!syncDataFragment.isPowerOffFinished()) {
                        uploadDataComplete(false);
                    }
                }
                return;
            } else if (mState == State.FETCHING_DATA) {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAILED);
                return;
            } else if (mState == State.UPLOADING_DATA || mState == State.UPLOAD_FAILED) {
                return;
            } else if (mState == State.CONNECTING) {
                showErrorDialog("Connection to device failed");
            }
            // Any other drop becomes DISCONNECTED and re-enters the current page; with the link
            // gone, that page's show method switches normally, and on the auto page it reports the
            // failure.
            mState = State.DISCONNECTED;
            if (mShownPage == ShownPage.SCAN || mShownPage == ShownPage.SYNC) {
                showScanFragment();
            }
            if (mShownPage == ShownPage.QR) {
                showScanQRFragment();
            }
            if (mShownPage == ShownPage.AUTO) {
                showAutoSyncFragment();
            }
            if (mShownPage == ShownPage.SETTINGS) {
                showSettingsFragment();
            }
        }
        // After service discovery the link is dropped if neither data page is showing or auto sync
        // is still scanning. Otherwise the unlock handshake starts by requesting the device's AES
        // random bytes.
        if ("ACTION_DISCOVER_SUCCESS".equals(action)) {
            mIsDisconnect = false;
            if (!syncDataFragment.isSyncVisible() && !autoSyncFragment.isAutoVisible()) {
                mHandler.sendEmptyMessage(MSG_DISCONNECT);
                return;
            } else if (autoSyncFragment.isAutoVisible() && autoSyncFragment.isScanning()) {
                mHandler.sendEmptyMessage(MSG_DISCONNECT);
                return;
            }
            /*服务，特征连接后发送唤醒密码的命令**/
            DTSupport.getInstance().sendOrder(OrderTaskAssembler.getAESRandom());
        }
    }

    /**
     * Drives the DT session in a fixed order. An AES random reply leads to the unlock command. A
     * verify-password reply of 0xAA leads to fetchingDataFromDevice's info reads. The model reply
     * leads to the counter read, the counter reply enables history notifications, and the last
     * history frame ends the fetch. Each step is started by the response before it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderTaskResponseEvent(OrderTaskResponseEvent event) {
        String action = event.getAction();
        // An order timeout while still connected counts as a fetch failure; once disconnected, the
        // disconnect handler has already dealt with it.
        if ("ACTION_ORDER_TIMEOUT".equals(action)) {
            if (!mIsDisconnect) {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAILED);
            }
        }
        if ("ACTION_ORDER_RESULT".equals(action)) {
            OrderTaskResponse response = event.getResponse();
            OrderCHAR orderCHAR = (OrderCHAR) response.orderCHAR;
            byte[] value = response.responseValue;
            switch (orderCHAR) {
                case CHAR_MODEL_NUMBER:
                    // Models whose name contains "40986" also read both temperature trigger values
                    // and their enable flags before the counter, so the thresholds are known
                    // before history arrives.
                    mDTLogger.model = new String(value).trim();
                    if (mDTLogger.model.contains("40986")) {
                        List<OrderTask> orderTasks = new ArrayList<>();
                        orderTasks.add(OrderTaskAssembler.getTempHighParams());
                        orderTasks.add(OrderTaskAssembler.getTempHighEnable());
                        orderTasks.add(OrderTaskAssembler.getTempLowParams());
                        orderTasks.add(OrderTaskAssembler.getTempLowEnable());
                        orderTasks.add(OrderTaskAssembler.getCounter());
                        DTSupport.getInstance().sendOrder(orderTasks.toArray(new OrderTask[]{}));
                    } else {
                        DTSupport.getInstance().sendOrder(OrderTaskAssembler.getCounter());
                    }
                    break;
                case CHAR_FIRMWARE_REVISION:
                    mDTLogger.firmwareVersion = new String(value).trim();
                    break;
                case CHAR_HARDWARE_REVISION:
                    mDTLogger.hardwareVersion = new String(value).trim();
                    break;
                case CHAR_BATTERY:
                    // The masks with 0xFF read each byte as unsigned, 0 to 255.
                    mDTLogger.battery = value[0] & 0xFF;
                    break;
                // Parameter frames are laid out as [0] header 0xBB, [1] key, [2] type, [3] data
                // length, then the data from byte 4. Type 0 carries read values; other types are
                // handled here only for KEY_CLOSE.
                case CHAR_PARAMS:
                    int header = value[0] & 0xFF;
                    int cmd = value[1] & 0xFF;
                    int configType = value[2] & 0xFF;
                    if (header != 0xBB) return;
                    ParamsKeyEnum configKeyEnum = ParamsKeyEnum.fromParamKey(cmd);
                    if (configKeyEnum == null) return;
                    int length = value[3] & 0xFF;
                    if (configType == 0) {
                        byte[] dataBytes = Arrays.copyOfRange(value, 4, 4 + length);
                        switch (configKeyEnum) {
                            case KEY_TH_STORE_INTERVAL:
                                // The interval is in the first two data bytes. It is queued after
                                // the version and battery reads, so the common info is shown once
                                // all of those values are filled in.
                                byte[] intervalBytes = Arrays.copyOfRange(dataBytes, 0, 2);
                                mDTLogger.interval = DTUtils.toInt(intervalBytes);
                                syncDataFragment.showCommonInfo(mDTLogger.firmwareVersion, mDTLogger.hardwareVersion,
                                        mDTLogger.battery, mDTLogger.interval, settingsFragment.isCelsius());
                                break;
                            case KEY_TEMP_TRIGGER_HIGH_PARAMS:
                                // The threshold is a signed 16-bit value in tenths of a degree.
                                // For raw 253, 253 × 0.1f is a float just under 25.3, so the
                                // result is rounded half-up to one decimal, giving 25.3.
                                short highTemp = DTUtils.byte2short(Arrays.copyOfRange(dataBytes, 0, 2));
                                BigDecimal highTempBig = new BigDecimal(highTemp * 0.1f);
                                highTempBig = highTempBig.setScale(1, BigDecimal.ROUND_HALF_UP);
                                mDTLogger.tempAbove = highTempBig.floatValue();
                                break;
                            case KEY_TEMP_TRIGGER_HIGH_ENABLE:
                                // If the trigger is disabled, the sync page gets 1000 for above
                                // and -50 for below, the same values readLoggingInterval uses when
                                // a KKM trigger is missing.
                                if (dataBytes[0] == 1) {
                                    syncDataFragment.setTriggerAbove(mDTLogger.tempAbove);
                                } else {
                                    syncDataFragment.setTriggerAbove(1000);
                                }
                                break;
                            case KEY_TEMP_TRIGGER_LOW_PARAMS:
                                short lowTemp = DTUtils.byte2short(Arrays.copyOfRange(dataBytes, 0, 2));
                                BigDecimal lowTempBig = new BigDecimal(lowTemp * 0.1f);
                                lowTempBig = lowTempBig.setScale(1, BigDecimal.ROUND_HALF_UP);
                                mDTLogger.tempBelow = lowTempBig.floatValue();
                                break;
                            case KEY_TEMP_TRIGGER_LOW_ENABLE:
                                if (dataBytes[0] == 1) {
                                    syncDataFragment.setTriggerBelow(mDTLogger.tempBelow);
                                } else {
                                    syncDataFragment.setTriggerBelow(-50);
                                }
                                break;
                            case KEY_COUNTER:
                                // The 4-byte counter is subtracted from the phone's UTC seconds to
                                // get the device's base time. If this is within 3 s of the value
                                // saved for the MAC, the saved value is kept. Example: now 100,000
                                // and counter 5,000 give 95,000; with 94,998 saved the difference
                                // is 2, so 94,998 stays. Record times then match those computed in
                                // earlier syncs, which fetchDataComplete compares against.
                                byte[] counterBytes = Arrays.copyOfRange(value, 4, 8);
                                int time = DTUtils.toInt(counterBytes);
                                long timestamp = UTCTime.getUTCTimeSeconds() - time;//秒
                                long utcOffset = SPUtiles.getLongValue(this, mDTLogger.mac + "utcOffset", 0);//存在误差时用上一次的utc时间
                                long diff = Math.abs(timestamp - utcOffset);
                                if (diff >= 3) {//偏差达到3s
                                    utcOffset = timestamp;//保存新的utc时间
                                    SPUtiles.setLongValue(this, mDTLogger.mac + "utcOffset", timestamp);
                                }
                                mDTLogger.initTimestamp = utcOffset;
                                syncDataFragment.updateFetchingInfo(0);
                                mFetchingDataCount = 0;
                                mUploadedDataIndex = 0;
                                // Visibility is checked again before notifications start, because
                                // the user may have left the page during the info reads.
                                if (!syncDataFragment.isSyncVisible() && !autoSyncFragment.isAutoVisible()) {
                                    mHandler.sendEmptyMessage(MSG_DISCONNECT);
                                    return;
                                } else if (autoSyncFragment.isAutoVisible() && autoSyncFragment.isScanning()) {
                                    mHandler.sendEmptyMessage(MSG_DISCONNECT);
                                    return;
                                }
                                if (autoSyncFragment.isAutoVisible()) {
                                    XLog.d("DT Logger:enable data notify");
                                }
                                DTSupport.getInstance().enableHistoryThNotify();
                                // If no history frame arrives within 10 s, fetchDataTimeout fires;
                                // the first valid frame removes this timeout.
                                mHandler.sendEmptyMessageDelayed(MSG_READ_DATA_TIMEOUT, 10 * 1000);
                                break;
                        }
                    } else if (configKeyEnum == ParamsKeyEnum.KEY_CLOSE) {//Power off
                        // A single result byte of 0xAA means power-off was accepted; only the
                        // buttons are disabled, and the link drop that follows is handled in the
                        // TRIGGER_POWER_OFF branch.
                        if (length == 1) {
                            int result = value[4] & 0xFF;
                            if (result == 0xAA) {
                                syncDataFragment.disableBtn();
                                syncDataFragment.disablePowerOff();
                                return;
                            }
                        }
                        // Any other KEY_CLOSE reply is a power-off error. The upload is still
                        // marked complete without a new delayed disconnect; the auto page then
                        // drops the link and reports, and other pages show a dialog.
                        uploadDataComplete(false);
                        if (mShownPage == ShownPage.AUTO) {
                            if ((mLoggerType == LoggerType.KKM && mKBeacon.isConnected()) ||
                                    (mLoggerType == LoggerType.DT && DTSupport.getInstance().isConnDevice(mDTLogger.mac))) {
                                mNotShowOtherTips = true;
                                mHandler.sendEmptyMessage(MSG_DISCONNECT);
                            }
                            mHandler.postDelayed(() -> {
                                SyncState state = new SyncState(SyncState.CODE_FAILED, "Power off error");
                                EventBus.getDefault().post(new SyncStateEvent(state));
                            }, 1000);
                        } else {
                            showErrorDialog("Power off error");
                        }
                    }
                    break;
                case CHAR_PASSWORD:
                    // At least five bytes are needed so the result byte at index 4 exists before
                    // the frame is parsed.
                    if (value.length < 5) return;
                    int header0 = value[0] & 0xFF;//0xBB响应头
                    int cmd0 = value[1] & 0xFF;
                    int configType0 = value[2] & 0xFF;
                    if (header0 != 0xBB) return;
                    ParamsKeyEnum configKeyEnum0 = ParamsKeyEnum.fromParamKey(cmd0);
                    if (configKeyEnum0 == null) return;
                    int length0 = value[3] & 0xFF;
                    if (configType0 == 0) {
                        byte[] dataBytes0 = Arrays.copyOfRange(value, 4, 4 + length0);
                        switch (configKeyEnum0) {
                            case KEY_AES_RANDOM:
                                // The random bytes from the device are fed into the unlock
                                // command; its verify result returns as KEY_VERIFY_PASSWORD.
                                DTSupport.getInstance().sendOrder(OrderTaskAssembler.setUnLock("DT4321", dataBytes0));
                                break;
                        }
                    }
                    if (configType0 == 1) {
                        //设置的时候，判断特征返回的数据长度，这里只有一个byte用于表示设置结果
                        if (length0 == 1) {
                            int result = value[4] & 0xFF;
                            switch (configKeyEnum0) {
                                case KEY_VERIFY_PASSWORD:
                                    if (result == 0xAA) {
                                        if (autoSyncFragment.isAutoVisible()) {
                                            XLog.d("Device has connected");
                                        }
                                        dismissLoadingProgressDialog();//解锁成功关闭loading dialog
                                        // In UPLOAD_SUCCESS this reconnect was started by
                                        // powerOffDevice, which connects first when the link is
                                        // down. The device is therefore powered off instead of
                                        // being read again.
                                        if ((mShownPage == ShownPage.SYNC || mShownPage == ShownPage.AUTO) && mState == State.UPLOAD_SUCCESS) {//同步数据完成，上传数据完成并断开蓝牙后重连，直接关机
                                            powerOffDevice();
                                            break;
                                        }
                                        mState = State.CONNECTED;
                                        fetchingDataFromDevice();
                                    } else {
                                        // On an unlock failure the dialog's isBack is true unless
                                        // the upload already succeeded, so confirming leads back
                                        // to the scan page.
                                        showMessageDialog("Error", "Connection to device failed", mState != State.UPLOAD_SUCCESS);
                                        mHandler.sendEmptyMessage(MSG_DISCONNECT);//解锁失败，断开蓝牙
                                    }
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
        // History frames start with header 0xCC and command 0xF1. Bytes 3–4 give the total packet
        // count, bytes 5–6 the packet index, byte 7 the payload length, and the records follow
        // from byte 8.
        if ("ACTION_CURRENT_DATA".equals(action)) {
            OrderTaskResponse response = event.getResponse();
            OrderCHAR orderCHAR = (OrderCHAR) response.orderCHAR;
            byte[] value = response.responseValue;
            if (orderCHAR == OrderCHAR.CHAR_TH_HISTORY) {
                if (value == null || value.length < 8) return;
                int header = value[0] & 0xFF;
                int cmd = value[1] & 0xFF;
                if (header == 0xCC && cmd == 0xF1) {
                    if (mHandler.hasMessages(MSG_READ_DATA_TIMEOUT)) {
                        mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
                    }
                    int totalCounter = DTUtils.toInt(Arrays.copyOfRange(value, 3, 5));
                    int counterIndex = DTUtils.toInt(Arrays.copyOfRange(value, 5, 7));
                    byte[] contentBytes = Arrays.copyOfRange(value, 8, 8 + (value[7] & 0xFF));
                    // Sensor type 1 records are 6 bytes: a 4-byte second offset and a 2-byte
                    // temperature in tenths. Other types add 2 bytes of humidity in tenths. A
                    // 24-byte payload therefore holds 4 temperature-only records or 3 records with
                    // humidity.
                    if (mDTLogger.sensorType == 1) {//温度传感器
                        for (int i = 0; i < contentBytes.length; i += 6) {
                            byte[] sensorValue = Arrays.copyOfRange(contentBytes, i, i + 6);
                            int utcTime = DTUtils.toInt(Arrays.copyOfRange(sensorValue, 0, 4));
                            // Absolute time is the base time from the counter plus the record's
                            // offset; with base 95,000 and offset 600 the record is at 95,600.
                            long dateTime = mDTLogger.initTimestamp + utcTime;//时间刻钟
                            short temperature = DTUtils.byte2short(Arrays.copyOfRange(sensorValue, 4, 6));
                            BigDecimal temperatureBig = new BigDecimal(temperature * 0.1f);
                            temperatureBig = temperatureBig.setScale(1, BigDecimal.ROUND_HALF_UP);//保留1位小数
                            LocalDateTime readTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(dateTime), ZoneId.systemDefault());
                            // readingDate uses the phone's zone for display; uploadDate uses UTC
                            // because it is the time sent to the server.
                            LocalDateTime uploadTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(dateTime), ZoneId.of("UTC"));
                            LoggerInfo loggerInfo = new LoggerInfo();
                            loggerInfo.timestamp = (int) dateTime;
                            loggerInfo.readingDate = formatter.format(readTime);
                            loggerInfo.uploadDate = formatter.format(uploadTime);
                            float temperatureC = temperatureBig.floatValue();
                            // The stored temperature follows the display unit; uploadingToCloud
                            // converts Fahrenheit values back to Celsius with f2c.
                            if (!settingsFragment.isCelsius()) {//华氏度
                                temperatureC = Utils.c2f(temperatureC);
                            }
                            loggerInfo.temp = temperatureC;
                            if (mShownPage == ShownPage.SYNC) {
                                // Each record is inserted at index 0, so the list holds the newest
                                // first; fetchDataComplete reverses a copy for uploading.
                                syncDataFragment.mLoggerList.add(0, loggerInfo);
                            } else {
                                autoSyncFragment.mLoggerList.add(0, loggerInfo);
                            }
                            mFetchingDataCount++;
                        }
                    } else {
                        for (int i = 0; i < contentBytes.length; i += 8) {
                            byte[] sensorValue = Arrays.copyOfRange(contentBytes, i, i + 8);
                            int utcTime = DTUtils.toInt(Arrays.copyOfRange(sensorValue, 0, 4));
                            long dateTime = mDTLogger.initTimestamp + utcTime;
                            short temperature = DTUtils.byte2short(Arrays.copyOfRange(sensorValue, 4, 6));
                            short humidity = DTUtils.byte2short(Arrays.copyOfRange(sensorValue, 6, 8));
                            BigDecimal temperatureBig = new BigDecimal(temperature * 0.1f);
                            temperatureBig = temperatureBig.setScale(1, BigDecimal.ROUND_HALF_UP);//保留1位小数
                            BigDecimal humidityBig = new BigDecimal(humidity * 0.1f);
                            humidityBig = humidityBig.setScale(1, BigDecimal.ROUND_HALF_UP);//保留1位小数
                            LocalDateTime readTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(dateTime), ZoneId.systemDefault());
                            LocalDateTime uploadTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(dateTime), ZoneId.of("UTC"));
                            LoggerInfo loggerInfo = new LoggerInfo();
                            loggerInfo.timestamp = (int) dateTime;
                            loggerInfo.readingDate = formatter.format(readTime);
                            loggerInfo.uploadDate = formatter.format(uploadTime);
                            float temperatureC = temperatureBig.floatValue();
                            if (!settingsFragment.isCelsius()) {//华氏度
                                temperatureC = Utils.c2f(temperatureC);
                            }
                            loggerInfo.temp = temperatureC;
                            loggerInfo.humidity = humidityBig.floatValue();
                            if (mShownPage == ShownPage.SYNC) {
                                syncDataFragment.mLoggerList.add(0, loggerInfo);
                            } else {
                                autoSyncFragment.mLoggerList.add(0, loggerInfo);
                            }
                            mFetchingDataCount++;
                        }
                    }
                    if (autoSyncFragment.isAutoVisible()) {
                        XLog.d(String.format(Locale.getDefault(), "Fetch data:%d entries", mFetchingDataCount));
                    }
                    syncDataFragment.updateFetchingInfo(mFetchingDataCount);
                    mUploadLocation = false;
                    if (mFetchingDataCount > 0) {
                        List<LoggerInfo> loggerList = mShownPage == ShownPage.SYNC ? syncDataFragment.mLoggerList : autoSyncFragment.mLoggerList;
                        int timestamp = loggerList.get(0).timestamp;
                        int now = (int) UTCTime.getUTCTimeSeconds();
                        mUploadLocation = (now - timestamp) < SENSOR_DATA_INTERVAL;
                    }
                    // The packet index starts at 0, so with 3 packets the one with index 2 is the
                    // last. Notifications are then turned off and the fetch is completed through
                    // the handler.
                    if (counterIndex == totalCounter - 1) {
                        if (autoSyncFragment.isAutoVisible()) {
                            XLog.d("DT Logger:disable data notify");
                        }
                        DTSupport.getInstance().disableHistoryThNotify();
                        mHandler.sendEmptyMessage(MSG_LOAD_DATA_CMP);
                    } else {
                        // When the user has left (TRIGGER_BACK), a packet that is not the last one
                        // ends the session: the timeout is cancelled and the link is dropped.
                        if (mState == State.TRIGGER_BACK) {
                            mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
                            DTSupport.getInstance().disConnectBle();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCentralBleStateChang(int nNewState) {

    }

    @Override
    public void onScanFailed(int errorCode) {

    }

    /**
     * KKM link events. Connected resumes work. A drop while still Connecting is retried up to 3
     * times, 1 s apart, so a device gets up to four attempts before the failure is reported. A
     * drop after connecting follows the same state rules as the DT disconnect handler.
     */
    @Override
    public void onConnStateChange(KBeacon beacon, KBConnState state, int nReason) {
        if (state == KBConnState.Connected) {
            XLog.d("Device has connected");
            mIsDisconnect = false;
            mConnRetryNum = 0;
            mDeviceConnState = state;
            dismissLoadingProgressDialog();
            // A connection made while in UPLOAD_SUCCESS was started by powerOffDevice, so
            // power-off continues at once.
            if ((mShownPage == ShownPage.SYNC || mShownPage == ShownPage.AUTO) && mState == State.UPLOAD_SUCCESS) {//同步完成后重连，直接关机
                powerOffDevice();
                return;
            } else if (!syncDataFragment.isSyncVisible() && !autoSyncFragment.isAutoVisible()) {
                mHandler.sendEmptyMessage(MSG_DISCONNECT);
                return;
            } else if (autoSyncFragment.isAutoVisible() && autoSyncFragment.isScanning()) {
                mHandler.sendEmptyMessage(MSG_DISCONNECT);
                return;
            }
            mState = State.CONNECTED;
            fetchingDataFromDevice();
            return;
        }
        if (state == KBConnState.Connecting) {
            mDeviceConnState = state;
            return;
        }
        if (state == KBConnState.Disconnecting) {
            return;
        }
        // mDeviceConnState is still Connecting here only if the connection never completed, so
        // this drop counts as a failed connect attempt.
        if (mDeviceConnState == KBConnState.Connecting && mConnRetryNum < 3) {
            mConnRetryNum++;
            if (autoSyncFragment.isAutoVisible()) {
                XLog.d("Reconnect times:" + mConnRetryNum);
            }
            mHandler.postDelayed(() -> mKBeacon.connect("0000000000000000", 20000, this), 1000);
            return;
        }
        if (mDeviceConnState == KBConnState.Connecting) {//连接阶段断开连接，连接失败
            mIsDisconnect = true;
            mConnRetryNum = 0;
            if (mShownPage == ShownPage.SYNC && syncDataFragment.isSyncVisible()) {
                dismissLoadingProgressDialog();
                // On the sync page, a failed reconnect during power-off only closes the upload as
                // complete; any other failed connect shows the error dialog.
                if (mState == State.TRIGGER_POWER_OFF || mState == State.UPLOAD_SUCCESS) {
                    uploadDataComplete(false);
                    return;
                }
                showMessageDialog("Error", "Connection to device failed", mState != State.UPLOAD_SUCCESS);
            }
            if (mShownPage == ShownPage.AUTO && autoSyncFragment.isAutoVisible()) {
                mHandler.postDelayed(() -> {
                    SyncState syncState = new SyncState(SyncState.CODE_FAILED, "Connection to device failed");
                    EventBus.getDefault().post(new SyncStateEvent(syncState));
                }, 1000);
            }
            return;
        }
        // The link dropped after it had connected. A queued disconnect is no longer needed, and
        // the state decides whether the drop was expected.
        XLog.d("Device has disconnected");
        if (mHandler.hasMessages(MSG_DISCONNECT)) {
            mHandler.removeMessages(MSG_DISCONNECT);
        }
        mIsDisconnect = true;
        dismissLoadingProgressDialog();
        if (mState == State.TRIGGER_POWER_OFF || mState == State.UPLOAD_SUCCESS) {
            if (mShownPage == ShownPage.AUTO) {
                mState = State.IDLE;
                mHandler.postDelayed(() -> EventBus.getDefault().post(new SyncStateEvent(new SyncState())), 1000);
            }
            if (mShownPage == ShownPage.SYNC) {
                if (!syncDataFragment.isPowerOffFinished()) {
                    uploadDataComplete(false);
                }
            }
            return;
        } else if (mState == State.FETCHING_DATA) {
            mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAILED);
            return;
        } else if (mState == State.UPLOADING_DATA || mState == State.UPLOAD_FAILED) {
            return;
        } else if (mState == State.CONNECTING) {
            showErrorDialog("Connection to device failed");
        }
        // Any other state ends as DISCONNECTED and re-enters the current page, which now switches
        // normally, or reports the failure on the auto page.
        mState = State.DISCONNECTED;
        if (mShownPage == ShownPage.SCAN || mShownPage == ShownPage.SYNC) {
            showScanFragment();
        }
        if (mShownPage == ShownPage.QR) {
            showScanQRFragment();
        }
        if (mShownPage == ShownPage.AUTO) {
            showAutoSyncFragment();
        }
        if (mShownPage == ShownPage.SETTINGS) {
            showSettingsFragment();
        }
    }

    /**
     * On confirm, an isBack dialog or a failed fetch disconnects when linked, and the disconnect
     * callback then changes page; when already unlinked it goes straight to the scan page.
     * Otherwise it closes the upload, starting the delayed disconnect unless the upload had
     * already succeeded.
     */
    private void showMessageDialog(String title, String subTitle, boolean isBack) {
        AlertMessageDialog dialog = new AlertMessageDialog();
        dialog.setCancelGone();
        dialog.setTitle(title);
        dialog.setMessage(subTitle);
        dialog.setConfirm(R.string.ok);
        dialog.setOnAlertConfirmListener(() -> {
            if (isBack || mState == State.FETCH_FAILED) {
                if (mLoggerType == LoggerType.KKM) {
                    if (mKBeacon.isConnected()) {
                        mKBeacon.disconnect();
                        return;
                    }
                } else {
                    if (DTSupport.getInstance().isConnDevice(mDTLogger.mac)) {
                        DTSupport.getInstance().disConnectBle();
                        return;
                    }
                }
                showScanFragment();
            } else {
                uploadDataComplete(mState != State.UPLOAD_SUCCESS);
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    /**
     * Only shows the message; confirming triggers no action.
     */
    private void showErrorDialog(String error) {
        AlertMessageDialog dialog = new AlertMessageDialog();
        dialog.setCancelGone();
        dialog.setTitle("Error");
        dialog.setMessage(error);
        dialog.setConfirm(R.string.ok);
        dialog.show(getSupportFragmentManager());
    }

    private void showOpenGPSDialog() {
        AlertMessageDialog dialog = new AlertMessageDialog();
        dialog.setCancelGone();
        dialog.setTitle("Error");
        dialog.setMessage("Please open GPS");
        dialog.setConfirm(R.string.ok);
        dialog.setOnAlertConfirmListener(() -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startLauncher.launch(intent);
        });
        dialog.show(getSupportFragmentManager());
    }

    /**
     * While location is off it shows the settings prompt and stops; startLauncher calls this again
     * on return. The client and callback are created once and reused, so repeat calls do not add
     * more callbacks, and onDestroy removes that one callback.
     */
    private void checkGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isLocationEnabled()) {
            showOpenGPSDialog();
            return;
        }
        if (mFusedLocationClient == null) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        if (mLocationCallback == null) {
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult result) {
                    Location loc = result.getLastLocation();
                    if (loc == null) return;
                    mLatitude = loc.getLatitude();
                    mLongitude = loc.getLongitude();
                    mAccuracy = loc.getAccuracy();
                    XLog.i(String.format(Locale.getDefault(), "FLP:lat:%f,lon:%f,acc:%f", mLatitude, mLongitude, mAccuracy));
                }
            };
        }
        // High-accuracy updates every 5000 ms with a 1 m minimum move keep the fix current for the
        // location entries in uploads.
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5000)
                .setMinUpdateDistanceMeters(1)
                .build();
        mFusedLocationClient.requestLocationUpdates(request, mLocationCallback, Looper.getMainLooper());
        // The last known location fills the coordinates at once, so an upload can carry a location
        // before the first fresh update.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, loc -> {
            if (loc == null) return;
            mLatitude = loc.getLatitude();
            mLongitude = loc.getLongitude();
            mAccuracy = loc.getAccuracy();
            XLog.i(String.format(Locale.getDefault(), "FLP last-known:lat:%f,lon:%f,acc:%f", mLatitude, mLongitude, mAccuracy));
        });
    }

    /**
     * mNetworkAvailable starts false and follows the default network. Each time a network becomes
     * available, the upload of stored offline records is queued 3 s later, and uploadStorageData
     * collapses repeats.
     */
    private void registerNetworkCallback() {
        mConnectivityManager = getSystemService(ConnectivityManager.class);
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                mNetworkAvailable = Utils.isNetworkAvailable(getApplicationContext());
                if (mNetworkAvailable) {
                    mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_STORAGE_DATA, 3000);
                }
            }

            @Override
            public void onLost(Network network) {
                mNetworkAvailable = false;
            }
        };
        mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
    }

    /**
     * Codes of up to 16 characters are treated as trip numbers and resolved to a serial by the
     * server. Longer codes are read as holding the MAC at characters 4 to 15; in a 20-character
     * code these are the 12 characters after the first 4.
     */
    public void handleQRCodeResult(String result) {
        if (result.length() <= 16) {
            requestMacID(result);
        } else {
            String macAddress = result.substring(4, 4 + 12);
            Pattern pattern = Pattern.compile(PATTERN_MAC);
            Matcher matcher = pattern.matcher(macAddress);
            if (matcher.matches()) {
                showLoadingProgressDialog();
                // SCAN_BY_QR and the MAC filter together make discovery connect to the matching
                // device. Selecting the Bluetooth tab while in this state opens the sync page.
                mState = State.SCAN_BY_QR;
                mKBeaconsMgr.setScanMacFilter(macAddress);//设置mac地址过滤
                if (!mKBeaconsMgr.isScanning()) {
                    mKBeaconsMgr.startScanning();
                    scanDeviceFragment.changeScanningState(true);
                }
                // If nothing matching is found within 30,000 ms, scanTimeout ends the search.
                mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, 30 * 1000);
                syncDataFragment.initView();
                AdvInfo info = new AdvInfo();
                info.serialNo = macAddress;
                info.tripNo = "";
                EventBus.getDefault().post(new AdvInfoEvent(info));
                mBind.radioBtnBluetooth.setChecked(true);
            } else {
                showErrorDialog("Mac ID error");
                mState = State.IDLE;
                mBind.radioBtnBluetooth.setChecked(true);
            }
        }
    }

    /**
     * Pending handler messages are dropped, so the 5-minute disconnect and retry timers do not run
     * after the activity is gone; the EventBus, location and network listeners are removed in the
     * same place.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        KBeaconsMgr.clearBeaconManager();
        mHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        if (mConnectivityManager != null && mNetworkCallback != null) {
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        }
    }

    public void onDrawer(View view) {
        if (mIsDrawerOpen) {
            mDrawerConsumer.smoothClose();
        } else {
            mDrawerConsumer.smoothLeftOpen();
        }
    }

    /**
     * The main log must exist and be readable. The backup and crash logs are attached only when
     * readable, giving four combinations: all three, log plus crash log, log plus backup, or the
     * log alone. The subject is "DTLogger_" plus the date as yyyyMMdd.
     */
    public void onExport(View view) {
        if (isWindowLocked()) return;
        File logFile = new File(BaseApplication.PATH_LOGCAT + File.separator + "DTLogger.txt");
        File logFileBak = new File(BaseApplication.PATH_LOGCAT + File.separator + "DTLogger.txt.bak");
        File crashLogFile = new File(BaseApplication.PATH_LOGCAT + File.separator + "crash_log.txt");//崩溃日志
        if (!logFile.exists() || !logFile.canRead()) {
            ToastUtils.showToast(this, "File does not exist");
            return;
        }
        Calendar calendar = Calendar.getInstance();
        String fileName = "DTLogger_" + Utils.calendar2strDate(calendar, "yyyyMMdd");
        if ((logFileBak.exists() && logFileBak.canRead()) || (crashLogFile.exists() && crashLogFile.canRead())) {
            if (crashLogFile.exists() && crashLogFile.canRead()) {
                if (logFileBak.exists() && logFileBak.canRead()) {
                    Utils.sendEmail(this, "user@mail.example", "", fileName, "Choose Email Client", logFile, logFileBak, crashLogFile);//日志文件，备份文件，异常文件
                } else {
                    Utils.sendEmail(this, "user@mail.example", "", fileName, "Choose Email Client", logFile, crashLogFile);
                }
            } else {
                Utils.sendEmail(this, "user@mail.example", "", fileName, "Choose Email Client", logFile, logFileBak);//日志文件，备份文件
            }
        } else {
            Utils.sendEmail(this, "user@mail.example", "", fileName, "Choose Email Client", logFile);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * An open drawer is closed first. A pending delayed disconnect is then cancelled, so
     * abortAndDisconnect decides the link's fate now. If it starts a disconnect, the callback that
     * follows changes the page.
     */
    private void back() {
        if (mDrawerConsumer != null && !mDrawerConsumer.isClosed()) {
            mDrawerConsumer.close(true);
            return;
        }
        if (mHandler.hasMessages(MSG_DISCONNECT)) {
            mHandler.removeMessages(MSG_DISCONNECT);
        }
        if (abortAndDisconnect()) return;
        // After an upload or power-off on the sync page, back returns to the scan list; in every
        // other case it asks before closing the app.
        if ((mState == State.TRIGGER_POWER_OFF || mState == State.UPLOAD_SUCCESS || mState == State.UPLOADING_DATA) && syncDataFragment.isVisible()) {
            showScanFragment();
        } else {
            AlertMessageDialog dialog = new AlertMessageDialog();
            dialog.setMessage(R.string.main_exit_tips);
            dialog.setOnAlertConfirmListener(this::finish);
            dialog.show(getSupportFragmentManager());
        }
    }

    /**
     * Scanning stops unless the auto page is showing, since auto sync runs its own scan. Returns
     * true when a live link is still up: a running fetch or upload is set to TRIGGER_BACK and ends
     * itself at its next step; otherwise the link is dropped now. Callers stop on true and finish
     * their page change from the disconnect callback.
     */
    public boolean abortAndDisconnect() {
        if (!autoSyncFragment.isAutoVisible()) {
            if (mKBeaconsMgr.isScanning()) {
                mKBeaconsMgr.stopScanning();
            }
        }
        scanDeviceFragment.changeScanningState(false);
        //判断设备是否已经连接
        if ((mLoggerType == LoggerType.KKM && mKBeacon.isConnected()) || (mLoggerType == LoggerType.DT && DTSupport.getInstance().isConnDevice(mDTLogger.mac))) {
            if (mIsDisconnect) return false;//已断开连接
            if (mState == State.FETCHING_DATA || mState == State.UPLOADING_DATA) {
                mState = State.TRIGGER_BACK;
            } else {
                mState = State.IDLE;
                mHandler.sendEmptyMessage(MSG_DISCONNECT);
            }
            return true;
        }
        return false;
    }

    public void onMainMenu(View view) {
        if (isWindowLocked()) return;
    }

    public void onBack(View view) {
        if (isWindowLocked()) return;
        back();
    }

    /**
     * With the link down it reconnects first, and the connect path calls this again because mState
     * is UPLOAD_SUCCESS. TRIGGER_POWER_OFF is set before the command is sent, so the link drop it
     * causes is handled as expected and not as an error.
     */
    public void powerOffDevice() {
        if (mLoggerType == LoggerType.KKM) {
            if (!mKBeacon.isConnected()) {
                connectDevice(mKBeacon.getMac());
                return;
            }
            JSONObject paramsObject = new JSONObject();
            try {
                paramsObject.put("msg", "admin");
                paramsObject.put("stype", "pwroff");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mState = State.TRIGGER_POWER_OFF;
            // For KKM the command's own callback reports the result; a failure still closes the
            // upload without a new delayed disconnect and shows an error. For DT the result comes
            // back later as a KEY_CLOSE response.
            mKBeacon.sendCommand(paramsObject, (success, error) -> {
                if (!success) {
                    uploadDataComplete(false);
                    showErrorDialog("Power off error");
                    return;
                }
                syncDataFragment.disableBtn();
                syncDataFragment.disablePowerOff();
            });
        } else {
            if (!DTSupport.getInstance().isConnDevice(mDTLogger.mac)) {
                connectDevice(mDTLogger.mac);
                return;
            }
            mState = State.TRIGGER_POWER_OFF;
            DTSupport.getInstance().sendOrder(OrderTaskAssembler.setClose());
        }
    }

    public void onShowBleScan(View view) {
        if (isWindowLocked()) return;
        // Only the radio button is checked here; its change listener performs the page switch.
        mBind.radioBtnBluetooth.setChecked(true);
        mDrawerConsumer.smoothClose();
    }

    public void onShowBarcodeScan(View view) {
        if (isWindowLocked()) return;
        mBind.radioBtnScan.setChecked(true);
        mDrawerConsumer.smoothClose();
    }

    public void onShowAutoSync(View view) {
        if (isWindowLocked()) return;
        mBind.radioBtnAutoSync.setChecked(true);
        mDrawerConsumer.smoothClose();
    }

    public void onShowSettings(View view) {
        if (isWindowLocked()) return;
        mBind.radioBtnSettings.setChecked(true);
        mDrawerConsumer.smoothClose();
    }

    public void onShowHelp(View view) {
        if (isWindowLocked()) return;
        startActivity(new Intent(this, HelpActivity.class));
        mDrawerConsumer.smoothClose();
    }

    /**
     * Both logger lists are cleared and the state set to FETCHING_DATA before the visibility
     * check. Without a link it reconnects, and the connect path calls this again. KKM continues in
     * readLoggingInterval; DT sends five info reads whose replies carry on in
     * onOrderTaskResponseEvent.
     */
    public void fetchingDataFromDevice() {
        if (autoSyncFragment.isAutoVisible()) {
            XLog.d("Start fetch data");
        }
        if (mHandler.hasMessages(MSG_DISCONNECT)) {
            mHandler.removeMessages(MSG_DISCONNECT);
        }
        syncDataFragment.initView();
        syncDataFragment.mLoggerList.clear();
        autoSyncFragment.mLoggerList.clear();
        mState = State.FETCHING_DATA;
        if (!syncDataFragment.isSyncVisible() && !autoSyncFragment.isAutoVisible()) {
            mHandler.sendEmptyMessage(MSG_DISCONNECT);
            return;
        } else if (autoSyncFragment.isAutoVisible() && autoSyncFragment.isScanning()) {
            mHandler.sendEmptyMessage(MSG_DISCONNECT);
            return;
        }
        if (mLoggerType == LoggerType.KKM) {
            if (!mKBeacon.isConnected()) {
                connectDevice(mKBeacon.getMac());
                return;
            }
            readLoggingInterval();
        } else {
            if (!DTSupport.getInstance().isConnDevice(mDTLogger.mac)) {
                connectDevice(mDTLogger.mac);
                return;
            }
            List<OrderTask> orderTasks = new ArrayList<>();
            orderTasks.add(OrderTaskAssembler.getDeviceModel());
            orderTasks.add(OrderTaskAssembler.getFirmwareVersion());
            orderTasks.add(OrderTaskAssembler.getHardwareVersion());
            orderTasks.add(OrderTaskAssembler.getBattery());
            orderTasks.add(OrderTaskAssembler.getTHStoreInterval());
            DTSupport.getInstance().sendOrder(orderTasks.toArray(new OrderTask[]{}));
        }
    }

    /**
     * The trigger values come from the beacon's cached config and are shown at once, before the
     * asynchronous sensor-config read returns. A missing trigger shows 1000 for above and -50 for
     * below. The first page is read 100 ms after the config read succeeds.
     */
    private void readLoggingInterval() {//读取当前设备的设定的记录间隔
        mKBeacon.readSensorConfig(2, (success, readPara, error) -> {
            if (success) {
                KBCfgSensorBase cfgObject = mKBeacon.getSensorCfg(2);
                if (cfgObject != null) {
                    Integer interval = cfgObject.getLogInterval();
                    if (interval == null) {
                        interval = 0;
                    }
                    syncDataFragment.showCommonInfo(mKBeacon.version(), mKBeacon.hardwareVersion(),
                            mKBeacon.getBatteryPercent(), interval, settingsFragment.isCelsius());
                    mHandler.postDelayed(this::startReadFirstPage, 100);
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAILED);
                }
            } else {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAILED);
            }
        });
        KBCfgTrigger cfgTriggerAbove = mKBeacon.getTriggerCfg(8);
        KBCfgTrigger cfgTriggerBelow = mKBeacon.getTriggerCfg(9);
        if (cfgTriggerAbove != null) {
            int triggerAbove = cfgTriggerAbove.getTriggerPara();
            syncDataFragment.setTriggerAbove(triggerAbove);
        } else {
            syncDataFragment.setTriggerAbove(1000);
        }
        if (cfgTriggerBelow != null) {
            int triggerBelow = cfgTriggerBelow.getTriggerPara();
            syncDataFragment.setTriggerBelow(triggerBelow);
        } else {
            syncDataFragment.setTriggerBelow(-50);
        }
    }

    /**
     * Resets the counters and the read position, then reads the record summary. This pairs with
     * the same 3 s rule used by DT, applied the other way round: a larger drift saves the beacon's
     * new offset, and a smaller one puts the saved offset back, so record times stay the same
     * across syncs.
     */
    private void startReadFirstPage() {
        mFetchingDataCount = 0;
        mUploadedDataIndex = 0;
        mRecordIndex = 0;
        mKBeacon.readSensorDataInfo(2, (success, rspObject, error) -> {
            if (success) {
                mFetchRetryNum = 0;
                long utcOffset = mKBeacon.getSensorRecordsMgr().mUtcOffset;//beacon端时间戳
                long timestamp = SPUtiles.getLongValue(this, mKBeacon.getMac() + "utcOffset", 0);//存在误差时用上一次的utc时间
                long diff = Math.abs(utcOffset - timestamp);
                if (diff >= 3) {//偏差达到3s
                    SPUtiles.setLongValue(this, mKBeacon.getMac() + "utcOffset", utcOffset);
                } else {
                    mKBeacon.getSensorRecordsMgr().mUtcOffset = timestamp;
                }
                syncDataFragment.updateFetchingInfo(0);
                mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
                // With no records there is nothing to upload, so the session goes straight to the
                // completed state and its usual disconnect or power-off.
                if (rspObject.totalRecordNumber == 0) {
                    uploadDataComplete(true);
                } else {
                    startReadNextRecordPage();
                }
            } else {
                // Up to 3 retries, 2 s apart, go through MSG_LOAD_DATA_CONTINUE; since
                // mFetchingDataCount is still 0, that message repeats this first-page read.
                if (mFetchRetryNum < 3) {
                    mFetchRetryNum++;
                    if (autoSyncFragment.isAutoVisible()) {
                        XLog.d(String.format(Locale.getDefault(), "Retry fetch data times:%d", mFetchRetryNum));
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_LOAD_DATA_CONTINUE, 2000);
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAILED);
                }
            }
        });
        // Armed after the request is issued; a successful summary read removes it, and
        // fetchDataContinue removes it before the next try.
        mHandler.sendEmptyMessageDelayed(MSG_READ_DATA_TIMEOUT, 10 * 1000);
    }

    /**
     * With the link gone, the current page is re-entered and its show method takes over. Otherwise
     * it reads up to 50 records in normal order from mRecordIndex and adds them newest-first to
     * the active page's list.
     */
    private void startReadNextRecordPage() {
        if (!mKBeacon.isConnected()) {
            mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
            if (mShownPage == ShownPage.SCAN || mShownPage == ShownPage.SYNC) {
                showScanFragment();
            }
            if (mShownPage == ShownPage.QR) {
                showScanQRFragment();
            }
            if (mShownPage == ShownPage.AUTO) {
                showAutoSyncFragment();
            }
            if (mShownPage == ShownPage.SETTINGS) {
                showSettingsFragment();
            }
            return;
        }
        mKBeacon.readSensorRecord(2, mRecordIndex, KBSensorReadOption.NormalOrder, 50, (success, rspObject, error) -> {
            if (success) {
                mFetchRetryNum = 0;
                for (KBRecordBase tmpRecord : rspObject.readDataRspList) {
                    KBRecordHumidity record = (KBRecordHumidity) tmpRecord;
                    LocalDateTime readTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(record.utcTime), ZoneId.systemDefault());
                    LocalDateTime uploadTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(record.utcTime), ZoneId.of("UTC"));
                    LoggerInfo loggerInfo = new LoggerInfo();
                    loggerInfo.timestamp = (int) record.utcTime;
                    loggerInfo.readingDate = formatter.format(readTime);
                    loggerInfo.uploadDate = formatter.format(uploadTime);
                    loggerInfo.temp = settingsFragment.isCelsius() ? record.temperature : Utils.c2f(record.temperature);
                    loggerInfo.humidity = record.humidity;
                    if (mShownPage == ShownPage.SYNC) {
                        syncDataFragment.mLoggerList.add(0, loggerInfo);
                    } else {
                        autoSyncFragment.mLoggerList.add(0, loggerInfo);
                    }
                }
                mFetchingDataCount += rspObject.readDataRspList.size();
                if (autoSyncFragment.isAutoVisible()) {
                    XLog.d(String.format(Locale.getDefault(), "Fetch data:%d entries", mFetchingDataCount));
                }
                syncDataFragment.updateFetchingInfo(mFetchingDataCount);
                // A next position of 0xFFFFFFFF marks the end of the records, so the fetch
                // completes; any other value becomes the start of the next page.
                if (rspObject.readDataNextPos == 0xFFFFFFFFL) {
                    mUploadLocation = false;
                    if (mFetchingDataCount > 0) {
                        List<LoggerInfo> loggerList = mShownPage == ShownPage.SYNC ? syncDataFragment.mLoggerList : autoSyncFragment.mLoggerList;
                        int timestamp = loggerList.get(0).timestamp;
                        int now = (int) UTCTime.getUTCTimeSeconds();
                        mUploadLocation = (now - timestamp) < SENSOR_DATA_INTERVAL;
                    }
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA_CMP);//完成当前数据同步
                } else {
                    mRecordIndex = rspObject.readDataNextPos;
                    // TRIGGER_BACK, set when the user leaves mid-fetch, stops the loop between
                    // pages and drops the link.
                    if (mState == State.TRIGGER_BACK) {
                        mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
                        mHandler.sendEmptyMessage(MSG_DISCONNECT);
                        return;
                    }
                    // Pages follow each other 200 ms apart on the sync page and 500 ms apart
                    // otherwise.
                    mHandler.sendEmptyMessageDelayed(MSG_LOAD_DATA_CONTINUE, mShownPage == ShownPage.SYNC ? 200 : 500);
                }
            } else {
                // A failed page read is retried up to 3 times, 2 s apart; since mFetchingDataCount
                // is above 0 by then, the same next page is read again.
                if (mFetchRetryNum < 3) {
                    mFetchRetryNum++;
                    if (autoSyncFragment.isAutoVisible()) {
                        XLog.d(String.format(Locale.getDefault(), "Retry fetch data times:%d", mFetchRetryNum));
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_LOAD_DATA_CONTINUE, 2000);
                } else {
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAILED);
                }
            }
        });
        mHandler.sendEmptyMessageDelayed(MSG_READ_DATA_TIMEOUT, 10 * 1000);
    }

    private static final String UPLOAD_URL = Urls.URL_POST_READING;

    /**
     * Sends one batch of at most 500 records starting at mUploadedDataIndex. The device fields
     * come from the active stack; only DT sets a type. Example: 1,230 new records go out as 500,
     * 500 and 230, each accepted batch leading to the next call. A batch with humidity reports
     * twice its size in readingCount.
     */
    private void uploadingToCloud() {
        mReadyUploadDataCount = 0;
        SensorLoggerReq sensorLoggerReq = new SensorLoggerReq();
        SensorLoggerReq.DeviceInfo deviceInfo = new SensorLoggerReq.DeviceInfo();
        int battery = mLoggerType == LoggerType.DT ? mDTLogger.battery : mKBeacon.getBatteryPercent();
        String mac = mLoggerType == LoggerType.DT ? mDTLogger.mac : mKBeacon.getMac();
        String model = mLoggerType == LoggerType.DT ? mDTLogger.model : mKBeacon.model();
        String firmwareVersion = mLoggerType == LoggerType.DT ? mDTLogger.firmwareVersion : mKBeacon.version();
        String hardwareVersion = mLoggerType == LoggerType.DT ? mDTLogger.hardwareVersion : mKBeacon.hardwareVersion();
        deviceInfo.batteryPercent = battery;
        if (mLoggerType != LoggerType.KKM) {
            deviceInfo.type = "DTBLE";
        }
        deviceInfo.serial = mac.replaceAll(":", "");
        deviceInfo.model = model;
        deviceInfo.firmwareVersion = firmwareVersion;
        deviceInfo.hardwareVersion = hardwareVersion;
        sensorLoggerReq.device = deviceInfo;
        ArrayList<SensorLoggerReq.Sensors.Logger> loggersTemp = new ArrayList<>();
        ArrayList<SensorLoggerReq.Sensors.Logger> loggersHumi = new ArrayList<>();
        ArrayList<SensorLoggerReq.Location> locations = new ArrayList<>();
        int perMaxSize = 500;//提交到云端最大记录数
        int size = Math.min(perMaxSize, mFetchingDataCount - mUploadedDataIndex);
        int now = (int) UTCTime.getUTCTimeSeconds();
        // A location is attached only when a fix has replaced the 0.0/0.0/-1 start values, and
        // then only to records less than an hour old.
        boolean hasLocation = mLatitude != 0.0 && mLongitude != 0.0 && mAccuracy != -1;
        for (int index = 0; index < size; index++) {
            LoggerInfo info = mUploadLoggerList.get(mUploadedDataIndex + index);
            SensorLoggerReq.Sensors.Logger loggerTemp = new SensorLoggerReq.Sensors.Logger();
            loggerTemp.time = info.uploadDate;
            // Records hold the display unit, so Fahrenheit values are converted back; the server
            // series is always labelled Celsius.
            loggerTemp.value = settingsFragment.isCelsius() ? info.temp : Utils.f2c(info.temp);
            loggersTemp.add(loggerTemp);
            SensorLoggerReq.Sensors.Logger loggerHumi = new SensorLoggerReq.Sensors.Logger();
            loggerHumi.time = info.uploadDate;
            loggerHumi.value = info.humidity;
            loggersHumi.add(loggerHumi);
            // This is the newest timestamp in this batch. It is written under the mac key once the
            // server answers the request with statusCode 200.
            if (index == size - 1) {
                mLastTimestamp = info.timestamp;
            }
            if (hasLocation && (now - info.timestamp) < SENSOR_DATA_INTERVAL) {
                SensorLoggerReq.Location location = new SensorLoggerReq.Location();
                location.time = info.uploadDate;
                location.lon = mLongitude;
                location.lat = mLatitude;
                location.accuracy = mAccuracy;
                locations.add(location);
            }
            mReadyUploadDataCount++;
        }
        SensorLoggerReq.Sensors sensorsTemp = new SensorLoggerReq.Sensors();
        sensorsTemp.type = "Temperature";
        sensorsTemp.unit = "Celsius";
        sensorsTemp.slot = 1;
        sensorsTemp.values = loggersTemp;
        if (!locations.isEmpty()) {
            sensorLoggerReq.locations = locations;
        }
        sensorLoggerReq.sensors.add(sensorsTemp);
        if (mConnectSensorType == 2) {
            SensorLoggerReq.Sensors sensorsHumi = new SensorLoggerReq.Sensors();
            sensorsHumi.type = "Humidity";
            sensorsHumi.unit = "Percent";
            sensorsHumi.slot = 1;
            sensorsHumi.values = loggersHumi;
            sensorLoggerReq.sensors.add(sensorsHumi);
            sensorLoggerReq.readingCount = size * 2;
        } else {
            sensorLoggerReq.readingCount = size;
        }
        String bodyString = new Gson().toJson(sensorLoggerReq);
        XLog.i(String.format(Locale.getDefault(), "UPLOAD POST %s, bodyLen=%d", UPLOAD_URL, bodyString.length()));
        XLog.i("UPLOAD body: " + (bodyString.length() > 500 ? bodyString.substring(0, 500) + "...(truncated)" : bodyString));
        OkGo.<String>post(UPLOAD_URL).upJson(bodyString).execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Response<String> response) {
                String respBody = response.body();
                XLog.i(String.format(Locale.getDefault(),
                        "UPLOAD onSuccess HTTP %d, bodyLen=%d", response.code(),
                        respBody == null ? -1 : respBody.length()));
                if (respBody != null) {
                    XLog.i("UPLOAD onSuccess body: " + (respBody.length() > 500 ? respBody.substring(0, 500) + "...(truncated)" : respBody));
                }
                Type type = new TypeToken<CommonResp>() {
                }.getType();
                CommonResp resp = new Gson().fromJson(response.body(), type);
                // fetchDataComplete reads this value on the next sync to skip every record up to
                // it, so it is saved only for a batch the server accepted.
                if (resp.statusCode == 200) SPUtiles.setIntValue(MainPageActivity.this, mac, mLastTimestamp);
                // If the user left mid-upload, the link is dropped and uploading stops; a batch
                // the server accepted has already advanced the saved timestamp, so the next sync
                // starts after it.
                if (mState == State.TRIGGER_BACK) {
                    mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
                    mHandler.sendEmptyMessage(MSG_DISCONNECT);
                    return;
                }
                // Once disconnected, a late reply is ignored unless the state is still
                // UPLOADING_DATA.
                if (mIsDisconnect && mState != State.UPLOADING_DATA) return;//已经断开连接
                // A non-200 status resends the same batch, within the shared limit of 3, before
                // the upload is reported as failed.
                if (resp.statusCode != 200) {
                    if (mUploadRetryNum < 3) {
                        mUploadRetryNum++;
                        if (autoSyncFragment.isAutoVisible()) {
                            XLog.d(String.format(Locale.getDefault(), "Retry upload data times:%d", mUploadRetryNum));
                        }
                        uploadingToCloud();
                    } else {
                        mHandler.sendEmptyMessage(MSG_UPLOAD_DATA_FAILED);
                    }
                } else {
                    mUploadedDataCount += mReadyUploadDataCount;
                    syncDataFragment.updateUploadingInfo(mUploadedDataCount);
                    if (autoSyncFragment.isAutoVisible()) {
                        XLog.d(String.format(Locale.getDefault(), "Upload data:%d entries", mUploadedDataCount));
                    }
                    // The index moves past the accepted batch. Once it reaches mFetchingDataCount
                    // the upload is complete; otherwise the next batch is sent.
                    mUploadedDataIndex += Math.min(perMaxSize, mFetchingDataCount - mUploadedDataIndex);
                    if (mUploadedDataIndex < mFetchingDataCount) {
                        uploadingToCloud();
                    } else {
                        uploadDataComplete(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                Throwable e = response.getException();
                String errBody = response.body();
                XLog.e(String.format(Locale.getDefault(),
                        "UPLOAD onError HTTP %d, networkAvailable=%b, retry=%d/3, exception=%s: %s, bodyLen=%d",
                        response.code(), mNetworkAvailable, mUploadRetryNum,
                        e == null ? "none" : e.getClass().getName(),
                        e == null ? "" : String.valueOf(e.getMessage()),
                        errBody == null ? -1 : errBody.length()), e);
                if (errBody != null) {
                    XLog.e("UPLOAD onError body: " + (errBody.length() > 500 ? errBody.substring(0, 500) + "...(truncated)" : errBody));
                }
                // A transport error is retried only while a network is reported available;
                // otherwise the failure path stores the batch in Room at once.
                if (mNetworkAvailable && mUploadRetryNum < 3) {
                    mUploadRetryNum++;
                    if (autoSyncFragment.isAutoVisible()) {
                        XLog.d(String.format(Locale.getDefault(), "Retry upload data times:%d", mUploadRetryNum));
                    }
                    uploadingToCloud();
                } else {
                    mHandler.sendEmptyMessage(MSG_UPLOAD_DATA_FAILED);
                }
            }
        });
    }

    /**
     * UPLOAD_SUCCESS tells later reconnects to power off and tells disconnect handlers the drop is
     * expected. With the flag false only the state changes. With it true, the auto page powers off
     * if allowed or disconnects; other pages disconnect after 5 minutes unless back or a page
     * change drops the link sooner.
     */
    private void uploadDataComplete(boolean isLaunchDelayDisconnect) {
        mUploadRetryNum = 0;
        mState = State.UPLOAD_SUCCESS;
        if (autoSyncFragment.isAutoVisible()) {
            XLog.d("Upload data complete");
        }
        syncDataFragment.showFetchingDeviceData(true);
        if (isLaunchDelayDisconnect) {
            if (mShownPage == ShownPage.AUTO) {//自动同步模式下使用
                if (settingsFragment.isAllowPowerOff()) {
                    if (autoSyncFragment.isAutoVisible()) {
                        XLog.d("Auto sync finished and power off");
                    }
                    powerOffDevice();
                } else if (!mIsDisconnect) {
                    mHandler.sendEmptyMessage(MSG_DISCONNECT);
                } else if (mState == State.TRIGGER_POWER_OFF || mState == State.UPLOAD_SUCCESS) {
                    if (mShownPage == ShownPage.AUTO) {
                        mState = State.IDLE;
                        mHandler.postDelayed(() -> EventBus.getDefault().post(new SyncStateEvent(new SyncState())), 1000);
                    }
                    return;
                }
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_DISCONNECT, DISCONNECT_DURATION);//上传数据完成后，断开蓝牙
            }
        }
    }

    /**
     * Offline, the records are stored and storeData finishes the session. On the auto page the
     * link is dropped and "Connection to cloud failed" is posted. On other pages a failure while
     * online shows a dialog whose confirm closes the upload, since the state is UPLOAD_FAILED.
     */
    private void uploadDataFailed() {
        mUploadRetryNum = 0;
        mState = State.UPLOAD_FAILED;
        if (!mNetworkAvailable) {
            storeData();
        }
        if (mShownPage == ShownPage.AUTO && autoSyncFragment.isAutoVisible()) {//自动同步模式下道理相同
            if ((mLoggerType == LoggerType.KKM && mKBeacon.isConnected()) ||
                    (mLoggerType == LoggerType.DT && DTSupport.getInstance().isConnDevice(mDTLogger.mac))) {
                mNotShowOtherTips = true;
                mHandler.sendEmptyMessage(MSG_DISCONNECT);
            }
            mHandler.postDelayed(() -> {
                SyncState state = new SyncState(SyncState.CODE_FAILED, "Connection to cloud failed");
                EventBus.getDefault().post(new SyncStateEvent(state));
            }, 1000);
        } else {
            if (!mNetworkAvailable) return;
            if (mShownPage == ShownPage.SYNC && syncDataFragment.isSyncVisible()) {
                showMessageDialog("Error", "Connection to cloud failed", false);
            }
        }
    }

    /**
     * The fetched list is copied and reversed to oldest-first, and uploading starts from the first
     * record newer than the timestamp saved for this MAC. Example: timestamps 100, 200, 300, 400
     * with 250 saved give a start index of 2, so only 300 and 400 are sent. If the newest is not
     * newer than the saved value, nothing is sent.
     */
    private void fetchDataComplete() {
        if (autoSyncFragment.isAutoVisible()) {
            XLog.d("Fetch data complete");
        }
        mState = State.UPLOADING_DATA;
        mFetchRetryNum = 0;
        String mac = mLoggerType == LoggerType.DT ? mDTLogger.mac : mKBeacon.getMac();
        mLastTimestamp = SPUtiles.getIntValue(this, mac, 0);
        mUploadedDataIndex = 0;
        mUploadedDataCount = 0;
        mReadyUploadDataCount = 0;
        if (mShownPage == ShownPage.SYNC) {
            mUploadLoggerList = new ArrayList<>(syncDataFragment.mLoggerList);
        } else {
            mUploadLoggerList = new ArrayList<>(autoSyncFragment.mLoggerList);
        }
        Collections.reverse(mUploadLoggerList);
        int size = mUploadLoggerList.size();
        if (size > 0 && mUploadLoggerList.get(size - 1).timestamp <= mLastTimestamp) {//已同步的数据如需要同步，需要大于最新的时间戳
            if (autoSyncFragment.isAutoVisible()) {
                XLog.d("No data needs to be uploaded");
            }
            // Setting the index to the list size marks every record as handled, and the session
            // ends as completed.
            mUploadedDataIndex = size;
            syncDataFragment.updateUploadingInfo(0);
            uploadDataComplete(true);
            mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
            return;
        }
        for (int i = 0; i < size; i++) {
            int timestamp = mUploadLoggerList.get(i).timestamp;
            if (timestamp > mLastTimestamp) {//已同步的数据如需要同步，需要大于最新的时间戳
                mUploadedDataIndex = i;
                break;
            }
        }
        if (mNetworkAvailable) {
            if (autoSyncFragment.isAutoVisible()) {
                XLog.d("Start upload data,first index is:" + mUploadedDataIndex);
            }
            mUploadRetryNum = 0;
            uploadingToCloud();
            syncDataFragment.uploadToCloud();
        } else {//网络不可用，存储数据
            if (autoSyncFragment.isAutoVisible()) {
                XLog.d(String.format(Locale.getDefault(), "The network is unavailable,the storage start is %d, total %d",
                        mUploadedDataIndex, mFetchingDataCount - mUploadedDataIndex - 1));
            }
            if (syncDataFragment.isSyncVisible()) {
                showErrorDialog("Connection to cloud failed");
            }
            mHandler.sendEmptyMessage(MSG_UPLOAD_DATA_FAILED);
        }
        mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
    }

    /**
     * Runs on a background thread and writes one Room row for each record not yet uploaded,
     * repeating the device details in every row. The unit flag is 0 for Celsius and 1 for
     * Fahrenheit. Only the newest row carries the location and isLast = 1. Back on the UI thread,
     * that row's timestamp is saved for the MAC, so a later device sync skips these records while
     * the stored-data upload sends them.
     */
    private void storeData() {
        new Thread(() -> {
            int battery = mLoggerType == LoggerType.DT ? mDTLogger.battery : mKBeacon.getBatteryPercent();
            String mac = mLoggerType == LoggerType.DT ? mDTLogger.mac : mKBeacon.getMac();
            String model = mLoggerType == LoggerType.DT ? mDTLogger.model : mKBeacon.model();
            String firmwareVersion = mLoggerType == LoggerType.DT ? mDTLogger.firmwareVersion : mKBeacon.version();
            String hardwareVersion = mLoggerType == LoggerType.DT ? mDTLogger.hardwareVersion : mKBeacon.hardwareVersion();
            String type = mLoggerType == LoggerType.DT ? "DTBLE" : "KL";
            int index = 0;
            String lastReadDate = "";
            List<StorageTHData> storageTHDataList = new ArrayList<>();
            for (int i = mUploadedDataIndex; i < mFetchingDataCount; i++) {
                LoggerInfo info = mUploadLoggerList.get(i);
                StorageTHData data = new StorageTHData();
                data.batteryPercent = battery;
                data.serial = mac.replaceAll(":", "");
                data.mac = mac.replaceAll(":", "");
                data.type = type;
                data.model = model;
                data.firmwareVersion = firmwareVersion;
                data.hardwareVersion = hardwareVersion;
                data.unit = settingsFragment.isCelsius() ? 0 : 1;
                data.supportHumidity = mConnectSensorType == 2 ? 1 : 0;
                data.timestamp = info.timestamp;
                data.time = info.uploadDate;
                data.temp = info.temp;
                data.humidity = info.humidity;
                if (i == mFetchingDataCount - 1) {
                    mLastTimestamp = info.timestamp;
                    lastReadDate = info.readingDate;
                    data.latitude = mLatitude;
                    data.longitude = mLongitude;
                    data.accuracy = mAccuracy;
                    data.isLast = 1;
                }
                storageTHDataList.add(data);
                index++;
            }
            StorageTHDataBase.getInstance(getApplicationContext()).getDao().insert(storageTHDataList);
            if (autoSyncFragment.isAutoVisible()) {
                XLog.d(String.format(Locale.getDefault(), "Storage finish, mac:%s,total:%d,lastTime:%s",
                        mac, index, lastReadDate));
            }
            runOnUiThread(() -> {
                syncDataFragment.updateUploadingInfo(mUploadedDataCount);
                SPUtiles.setIntValue(MainPageActivity.this, mac, mLastTimestamp);
                uploadDataComplete(true);
            });
        }).start();
    }

    /**
     * Serves both paging and retries: at 0 records it repeats the KKM first-page read, otherwise
     * it reads the page at mRecordIndex.
     */
    private void fetchDataContinue() {
        mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
        if (mFetchingDataCount == 0) {
            startReadFirstPage();
        } else {
            startReadNextRecordPage();
        }
    }

    /**
     * Marks FETCH_FAILED, which makes the sync-page dialog's confirm disconnect or return to scan.
     * On the auto page the link is dropped quietly before the failure is posted.
     */
    private void fetchDataFailed() {//获取数据失败，断开蓝牙并提示
        mFetchRetryNum = 0;
        mState = State.FETCH_FAILED;
        if (mShownPage == ShownPage.AUTO) {
            if ((mLoggerType == LoggerType.KKM && mKBeacon.isConnected()) ||
                    (mLoggerType == LoggerType.DT && DTSupport.getInstance().isConnDevice(mDTLogger.mac))) {
                mNotShowOtherTips = true;
                mHandler.sendEmptyMessage(MSG_DISCONNECT);
            }
            mHandler.postDelayed(() -> {
                SyncState state = new SyncState(SyncState.CODE_FAILED, "Fetch device data failed");
                EventBus.getDefault().post(new SyncStateEvent(state));
            }, 1000);
        } else if (mShownPage == ShownPage.SYNC && syncDataFragment.isSyncVisible()) {
            showMessageDialog("Error", "Fetch device data failed", false);
            syncDataFragment.showFetchingDeviceData(false);
        }
        mHandler.removeMessages(MSG_READ_DATA_TIMEOUT);
    }

    /**
     * Same handling as fetchDataFailed but with a timeout message; the timeout message is the one
     * being handled, so nothing is left to remove.
     */
    private void fetchDataTimeout() {//获取数据超时，断开蓝牙并提示
        mFetchRetryNum = 0;
        mState = State.FETCH_FAILED;
        if (mShownPage == ShownPage.AUTO) {
            if ((mLoggerType == LoggerType.KKM && mKBeacon.isConnected()) ||
                    (mLoggerType == LoggerType.DT && DTSupport.getInstance().isConnDevice(mDTLogger.mac))) {
                mNotShowOtherTips = true;
                mHandler.sendEmptyMessage(MSG_DISCONNECT);
            }
            mHandler.postDelayed(() -> {
                SyncState state = new SyncState(SyncState.CODE_FAILED, "Fetch device data timeout");
                EventBus.getDefault().post(new SyncStateEvent(state));
            }, 1000);
        } else if (mShownPage == ShownPage.SYNC && syncDataFragment.isSyncVisible()) {
            showMessageDialog("Error", "Fetch device data timeout", false);
            syncDataFragment.showFetchingDeviceData(false);
        }
    }

    private static final String GET_TRIP_URL = Urls.URL_GET_TRIP_FROM_SERIAL + "/";

    /**
     * Cached trip numbers are stored per serial as "seconds,tripNo". With no cache entry, the
     * request runs in the background and the device is listed or connected at once with an empty
     * trip number; the reply later sets tripNo on the same AdvInfo object.
     */
    private void getTripNo(Message msg) {
        AdvInfo info = (AdvInfo) msg.obj;
        String infoStr = SPUtiles.getStringValue(this, info.serialNo, "");//取缓存
        if (TextUtils.isEmpty(infoStr)) {
            requestTripNo(info);
            if (mState == State.SCAN_BY_QR && TextUtils.isEmpty(mKBeaconsMgr.getScanMacFilter())) {
                mState = State.CONNECTING;
                scanDeviceFragment.connectDevice(info);
            } else {
                if (mShownPage == ShownPage.SCAN) {
                    scanDeviceFragment.addDevice(info);
                }
                if (mShownPage == ShownPage.AUTO) {
                    autoSyncFragment.addDevice(info);
                }
            }
        } else {
            int timestamp = Integer.parseInt(infoStr.split(",")[0]);
            int now = (int) UTCTime.getUTCTimeSeconds();
            // An entry saved at 1,000 is reused at 80,000, since 79,000 ≤ 86,400. The -1 limit on
            // split keeps an empty trailing field, so an empty cached trip number still has an
            // index 1.
            if (now - timestamp <= INTERVAL_TIME_24H_SECONDS) {
                info.tripNo = infoStr.split(",", -1)[1];
                // In QR mode an empty filter means discovery has just cleared it for the matching
                // device, so that device is connected instead of listed.
                if (mState == State.SCAN_BY_QR && TextUtils.isEmpty(mKBeaconsMgr.getScanMacFilter())) {
                    mState = State.CONNECTING;
                    scanDeviceFragment.connectDevice(info);
                } else {
                    if (mShownPage == ShownPage.SCAN) {
                        scanDeviceFragment.addDevice(info);
                    }
                    if (mShownPage == ShownPage.AUTO) {
                        autoSyncFragment.addDevice(info);
                    }
                }
            } else {
                requestTripNo(info);
            }
        }
    }

    /**
     * On a 200 reply the trip number is cached with the current UTC seconds; other statuses and
     * transport errors leave the cache and the device unchanged.
     */
    private void requestTripNo(AdvInfo info) {
        OkGo.<String>get(GET_TRIP_URL + info.serialNo).execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Response<String> response) {
                Type type = new TypeToken<CommonResp>() {
                }.getType();
                CommonResp resp = new Gson().fromJson(response.body(), type);
                if (resp.statusCode != 200) {
                    return;
                }
                int timestamp = (int) UTCTime.getUTCTimeSeconds();
                info.tripNo = resp.tripNumber;
                SPUtiles.setStringValue(MainPageActivity.this, info.serialNo, String.format(Locale.getDefault(), "%d,%s", timestamp, info.tripNo));
            }

            @Override
            public void onError(Response<String> response) {

            }
        });
    }

    private static final String SERIAL_URL = Urls.URL_GET_SERIAL_FROM_TRIP + "/";

    /**
     * Looks up the device serial for a scanned trip number. On success it starts the same filtered
     * search as a MAC read from the code, but keeps the scanned value as the trip number. Any
     * failure shows an error and returns to the Bluetooth tab in IDLE.
     */
    private void requestMacID(String serial) {
        OkGo.<String>get(SERIAL_URL + serial).execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Response<String> response) {
                Type type = new TypeToken<CommonResp>() {
                }.getType();
                CommonResp resp = new Gson().fromJson(response.body(), type);
                if (resp.statusCode != 200) {
                    showErrorDialog(resp.message);
                    mState = State.IDLE;
                    mBind.radioBtnBluetooth.setChecked(true);
                } else {
                    showLoadingProgressDialog();
                    mState = State.SCAN_BY_QR;
                    mKBeaconsMgr.setScanMacFilter(resp.deviceSerial);//设置mac地址过滤
                    if (!mKBeaconsMgr.isScanning()) {
                        mKBeaconsMgr.startScanning();
                        scanDeviceFragment.changeScanningState(true);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, 30 * 1000);
                    AdvInfo info = new AdvInfo();
                    info.serialNo = resp.deviceSerial;
                    info.tripNo = serial;
                    EventBus.getDefault().post(new AdvInfoEvent(info));
                    mBind.radioBtnBluetooth.setChecked(true);
                }
            }

            @Override
            public void onError(Response<String> response) {
                showErrorDialog("Request Mac ID failed");
                mState = State.IDLE;
                mBind.radioBtnBluetooth.setChecked(true);
            }
        });
    }

    /**
     * Ends a QR search that found no match: it stops scanning, clears the filter, and leaves the
     * sync page only if the QR search was still running.
     */
    private void scanTimeout() {
        dismissLoadingProgressDialog();
        mKBeaconsMgr.stopScanning();
        mKBeaconsMgr.setScanMacFilter("");//取消mac地址过滤
        scanDeviceFragment.changeScanningState(false);
        showErrorDialog("The device is not scanned.");
        if (mState == State.SCAN_BY_QR) {
            showScanFragment();
        }
        mState = State.IDLE;
    }

    /**
     * The only target of MSG_DISCONNECT. The resulting callback, onConnStateChange or
     * onConnectStatusEvent, decides what follows from mState.
     */
    private void disconnect() {
        if (mLoggerType == LoggerType.DT) {
            DTSupport.getInstance().disConnectBle();
        } else {
            mKBeacon.disconnect();
        }
    }

    private void startAutoSync() {
        autoSyncFragment.startAutoSync();
    }

    /**
     * Does nothing while offline and lets only one loop run. The background thread takes the MAC
     * of the first stored row and loads all of that MAC's rows. After those are uploaded and
     * deleted, the next call 2 s later moves on to the next MAC, so the table drains one device at
     * a time.
     */
    private void uploadStorageData() {
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        if (mHandler.hasMessages(MSG_UPLOAD_STORAGE_DATA)) {
            mHandler.removeMessages(MSG_UPLOAD_STORAGE_DATA);
        }
        if (mIsUploadingStorageData) {
            return;
        }
        mIsUploadingStorageData = true;
        new Thread(() -> {
            int count = StorageTHDataBase.getInstance(getApplicationContext()).getDao().queryCount();
            if (count == 0) {
                mIsUploadingStorageData = false;
                return;
            }
            StorageTHData data = StorageTHDataBase.getInstance(getApplicationContext()).getDao().queryFirstData();
            if (data == null) return;
            String mac = data.mac;
            mStorageTHDataList = StorageTHDataBase.getInstance(getApplicationContext()).getDao().queryByMac(mac);
            mStorageFetchingDataCount = mStorageTHDataList.size();
            mStorageUploadedDataIndex = 0;
            uploadingStorageDataToCloud();
        }).start();
    }

    /**
     * The location comes from the isLast row only if that row falls inside this batch, and is then
     * attached only to rows under an hour old. With 700 rows, the first batch of 500 has no isLast
     * row and carries no location. The row's unit flag decides the Celsius conversion, and the
     * batch's first row decides whether humidity is sent.
     */
    private void uploadingStorageDataToCloud() {
        mStorageUploadedDataCount = 0;
        SensorLoggerReq sensorLoggerReq = new SensorLoggerReq();
        StorageTHData data = mStorageTHDataList.get(mStorageUploadedDataIndex);
        SensorLoggerReq.DeviceInfo deviceInfo = new SensorLoggerReq.DeviceInfo();
        deviceInfo.batteryPercent = data.batteryPercent;
        deviceInfo.type = data.type;
        deviceInfo.serial = data.serial;
        deviceInfo.model = data.model;
        deviceInfo.firmwareVersion = data.firmwareVersion;
        deviceInfo.hardwareVersion = data.hardwareVersion;
        sensorLoggerReq.device = deviceInfo;
        ArrayList<SensorLoggerReq.Sensors.Logger> loggersTemp = new ArrayList<>();
        ArrayList<SensorLoggerReq.Sensors.Logger> loggersHumi = new ArrayList<>();
        ArrayList<SensorLoggerReq.Location> locations = new ArrayList<>();
        int perMaxSize = 500;//提交到云端最大记录数
        int size = Math.min(perMaxSize, mStorageFetchingDataCount - mStorageUploadedDataIndex);
        int now = (int) UTCTime.getUTCTimeSeconds();
        double latitude = 0.0;
        double longitude = 0.0;
        float accuracy = -1;
        for (int i = 0; i < size; i++) {
            StorageTHData tmpData = mStorageTHDataList.get(mStorageUploadedDataIndex + i);
            if (tmpData.isLast == 1) {
                latitude = tmpData.latitude;
                longitude = tmpData.longitude;
                accuracy = tmpData.accuracy;
                break;
            }
        }
        boolean hasLocation = latitude != 0.0 && longitude != 0.0 && accuracy != -1;
        for (int index = 0; index < size; index++) {
            StorageTHData info = mStorageTHDataList.get(mStorageUploadedDataIndex + index);
            SensorLoggerReq.Sensors.Logger loggerTemp = new SensorLoggerReq.Sensors.Logger();
            loggerTemp.time = info.time;
            loggerTemp.value = info.unit == 0 ? info.temp : Utils.f2c(info.temp);
            loggersTemp.add(loggerTemp);
            SensorLoggerReq.Sensors.Logger loggerHumi = new SensorLoggerReq.Sensors.Logger();
            loggerHumi.time = info.time;
            loggerHumi.value = info.humidity;
            loggersHumi.add(loggerHumi);
            if (hasLocation && (now - info.timestamp) < SENSOR_DATA_INTERVAL) {
                SensorLoggerReq.Location location = new SensorLoggerReq.Location();
                location.time = info.time;
                location.lon = longitude;
                location.lat = latitude;
                location.accuracy = accuracy;
                locations.add(location);
            }
            mStorageUploadedDataCount++;
        }
        SensorLoggerReq.Sensors sensorsTemp = new SensorLoggerReq.Sensors();
        sensorsTemp.type = "Temperature";
        sensorsTemp.unit = "Celsius";
        sensorsTemp.slot = 1;
        sensorsTemp.values = loggersTemp;
        if (!locations.isEmpty()) {
            sensorLoggerReq.locations = locations;
        }
        sensorLoggerReq.sensors.add(sensorsTemp);
        if (data.supportHumidity == 1) {
            SensorLoggerReq.Sensors sensorsHumi = new SensorLoggerReq.Sensors();
            sensorsHumi.type = "Humidity";
            sensorsHumi.unit = "Percent";
            sensorsHumi.slot = 1;
            sensorsHumi.values = loggersHumi;
            sensorLoggerReq.sensors.add(sensorsHumi);
            sensorLoggerReq.readingCount = size * 2;
        } else {
            sensorLoggerReq.readingCount = size;
        }
        String bodyString = new Gson().toJson(sensorLoggerReq);
        OkGo.<String>post(UPLOAD_URL).upJson(bodyString).execute(new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Response<String> response) {
                Type type = new TypeToken<CommonResp>() {
                }.getType();
                CommonResp resp = new Gson().fromJson(response.body(), type);
                // On a rejected batch the guard is cleared and the whole drain is tried again 2 s
                // later through MSG_UPLOAD_STORAGE_DATA.
                if (resp.statusCode != 200) {
                    mIsUploadingStorageData = false;
                    mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_STORAGE_DATA, 2000);
                    if (autoSyncFragment.isAutoVisible()) {
                        XLog.d("Upload storage data Failed,retry...");
                    }
                } else {
                    mStorageUploadedDataIndex += Math.min(perMaxSize, mStorageFetchingDataCount - mStorageUploadedDataIndex);
                    if (autoSyncFragment.isAutoVisible()) {
                        XLog.d(String.format(Locale.getDefault(), "Upload storage data:%d entries", mStorageUploadedDataIndex));
                    }
                    if (mStorageUploadedDataIndex < mStorageFetchingDataCount) {
                        uploadingStorageDataToCloud();
                    } else {
                        if (autoSyncFragment.isAutoVisible()) {
                            XLog.d("Upload storage data complete");
                        }
                        // The delete runs on its own thread because Room is not used on the main
                        // thread here. The guard is cleared only after the delete, so the next
                        // pass cannot pick up the same rows.
                        new Thread(() -> {
                            StorageTHDataBase.getInstance(getApplicationContext()).getDao().deleteByMac(data.mac);
                            mIsUploadingStorageData = false;
                            mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_STORAGE_DATA, 2000);
                        }).start();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                mIsUploadingStorageData = false;
                mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_STORAGE_DATA, 2000);
                if (autoSyncFragment.isAutoVisible()) {
                    XLog.d("Upload storage data Failed,retry...");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the QR fragment's capture object so the camera can react to the
        // grant.
        scanQRFragment.capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Static, and holding the activity through a weak reference, so delayed messages such as the
     * 5-minute disconnect do not keep a closed activity alive. Created in onCreate on the main
     * thread, so every step runs there in order with the EventBus MAIN callbacks.
     */
    private static class MainAcitivityHandler extends Handler {

        private final WeakReference<MainPageActivity> mActivity;

        MainAcitivityHandler(MainPageActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            MainPageActivity activity = mActivity.get();
            // The activity may already be collected when a delayed message fires; the message is
            // then dropped.
            if (activity == null) return;
            if (msg.what == MSG_GET_TRIP_NO) {
                activity.getTripNo(msg);
            } else if (msg.what == MSG_READ_DATA_TIMEOUT) {
                activity.fetchDataTimeout();
            } else if (msg.what == MSG_LOAD_DATA_CONTINUE) {
                activity.fetchDataContinue();
            } else if (msg.what == MSG_LOAD_DATA_CMP) {
                activity.fetchDataComplete();
            } else if (msg.what == MSG_LOAD_DATA_FAILED) {
                activity.fetchDataFailed();
            } else if (msg.what == MSG_UPLOAD_DATA_FAILED) {
                activity.uploadDataFailed();
            } else if (msg.what == MSG_SCAN_TIMEOUT) {
                activity.scanTimeout();
            } else if (msg.what == MSG_DISCONNECT) {
                activity.disconnect();
            } else if (msg.what == MSG_START_AUTO_SYNC) {
                activity.startAutoSync();
            } else if (msg.what == MSG_UPLOAD_STORAGE_DATA) {
                activity.uploadStorageData();
            } else if (msg.what == MSG_CONN_TIMEOUT) {
                activity.connTimeout();
            }
        }
    }

    /**
     * KKM devices are driven through the KBeacon library and DT devices through DTSupport; every
     * device call branches on this.
     */
    public enum LoggerType {
        KKM,
        DT
    }

    /**
     * A normal session goes SCAN_BY_QR or IDLE, then CONNECTED, FETCHING_DATA, UPLOADING_DATA,
     * UPLOAD_SUCCESS, and TRIGGER_POWER_OFF when power-off is used. TRIGGER_BACK stops a running
     * fetch or upload at its next step, and DISCONNECTED makes page re-entry report a failure on
     * the auto page.
     */
    public enum State {
        IDLE,
        SCAN_BY_QR,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        FETCHING_DATA,
        UPLOADING_DATA,
        FETCH_FAILED,
        UPLOAD_SUCCESS,
        UPLOAD_FAILED,
        TRIGGER_BACK,
        TRIGGER_POWER_OFF
    }

    /**
     * The tab chosen in the radio group, set by the show methods; it can differ from what is
     * visible while abortAndDisconnect delays a page switch.
     */
    private enum ShownPage {
        SCAN,
        SYNC,
        QR,
        AUTO,
        SETTINGS
    }
}
