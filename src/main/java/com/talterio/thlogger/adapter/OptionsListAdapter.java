package com.talterio.thlogger.adapter;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talterio.thlogger.R;

/**
 * Options are integer strings; the one equal to the selected value is shown in green.
 */
public class OptionsListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int mSelectedOption;
    private Integer mDefaultColor;

    public OptionsListAdapter() {
        super(R.layout.item_popup_options);
    }

    public void setSelectedOption(int selectedOption) {
        mSelectedOption = selectedOption;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView tvOption = helper.getView(R.id.tvOption);
        // The first row bound is a fresh view, so its colour is the layout's default.
        if (mDefaultColor == null) {
            mDefaultColor = tvOption.getCurrentTextColor();
        }
        helper.setText(R.id.tvOption, item);
        helper.setTextColor(R.id.tvOption, Integer.parseInt(item) == mSelectedOption
                ? ContextCompat.getColor(tvOption.getContext(), R.color.green_06a94d) : mDefaultColor);
    }
}
