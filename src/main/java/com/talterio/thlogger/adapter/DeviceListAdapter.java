/*
 * Binds each scanned AdvInfo to an item_scan_device row, showing its serial number, its signal
 * strength and its trip number.
 */
package com.talterio.thlogger.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kkmcn.kbeaconlib2.AdvInfo;
import com.talterio.thlogger.R;

public class DeviceListAdapter extends BaseQuickAdapter<AdvInfo, BaseViewHolder> {

    public DeviceListAdapter() {
        super(R.layout.item_scan_device);
    }

    @Override
    protected void convert(BaseViewHolder helper, AdvInfo item) {
        helper.setText(R.id.tv_serial_no, item.serialNo);
        // rssi is concatenated as it is, so a reading of -67 shows as "-67 dBm".
        helper.setText(R.id.tv_rssi, item.rssi + " dBm");
        helper.setText(R.id.tv_trip_no, item.tripNo);
    }
}
