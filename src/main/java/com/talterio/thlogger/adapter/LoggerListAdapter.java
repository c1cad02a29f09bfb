/*
 * Binds logged readings to item_logger_data rows, showing time, temperature with a unit suffix and
 * humidity; the two setters only affect later binds, so rows already shown keep their text until
 * they are bound again.
 */
package com.talterio.thlogger.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talterio.thlogger.R;
import com.talterio.thlogger.entity.LoggerInfo;

import java.util.Locale;

/**
 * temp is already in the display unit; setCelsius only picks the unit shown after it.
 */
public class LoggerListAdapter extends BaseQuickAdapter<LoggerInfo, BaseViewHolder> {
    private boolean mSupportHumidity;
    private boolean mIsCelsius = true;

    public LoggerListAdapter() {
        super(R.layout.item_logger_data);
    }

    public void setSupportHumidity(boolean supportHumidity) {
        mSupportHumidity = supportHumidity;
    }

    public void setCelsius(boolean isCelsius) {
        mIsCelsius = isCelsius;
    }

    @Override
    protected void convert(BaseViewHolder helper, LoggerInfo item) {
        helper.setText(R.id.tv_time, item.readingDate);
        // The format uses the device locale, so the decimal separator may be a comma; with
        // mIsCelsius true, a temp of 21.06 shows as "21.1°C".
        helper.setText(R.id.tv_temp, String.format(Locale.getDefault(), "%.1f%s", item.temp, mIsCelsius ? "°C" : "°F"));
        helper.setText(R.id.tv_humidity, String.format(Locale.getDefault(), "%.1f%%", item.humidity));
        helper.setGone(R.id.tv_humidity, mSupportHumidity);
    }
}
