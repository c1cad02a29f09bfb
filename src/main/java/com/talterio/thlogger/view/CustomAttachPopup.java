/*
 * Shows a list of string options in a popup attached to a view. setOptions stores the strings and
 * the selected index, and onCreate loads them into an OptionsListAdapter inside a RecyclerView.
 * Taps on items go from the adapter to the optional OnPopupClickListener as a position and a
 * string. The popup takes the width of its anchor and gets smaller when it would run off the
 * screen.
 */
package com.talterio.thlogger.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talterio.thlogger.R;
import com.talterio.thlogger.adapter.OptionsListAdapter;
import com.talterio.thlogger.utils.Utils;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

public class CustomAttachPopup extends AttachPopupView implements BaseQuickAdapter.OnItemClickListener {

    public CustomAttachPopup(Context context) {
        super(context);
    }

    private List<String> mOptions;
    private int mSelected;
    private OptionsListAdapter mAdapter;


    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView recyclerView = findViewById(R.id.rvOptions);
        mAdapter = new OptionsListAdapter();
        mAdapter.replaceData(mOptions);
        mAdapter.setOnItemClickListener(this);
        mAdapter.openLoadAnimation();
        mAdapter.setSelectedOption(mSelected);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        // Measuring with zero specs (UNSPECIFIED) gives the content's natural size, which the
        // check below compares with the space under the anchor.
        getPopupContentView().measure(0,0);
        // Shrink the popup when it would run past the bottom of the screen
        Rect rect = popupInfo.getAtViewRect();
        float screenHeight = XPopupUtils.getAppHeight(getContext());
        if (rect.bottom + getPopupContentView().getMeasuredHeight() > screenHeight) {
            ViewGroup.LayoutParams layoutParams = getPopupContentView().getLayoutParams();
            // This keeps a 50dp margin: with a screen height of 2000px, the anchor's bottom at
            // 1500px and 50dp equal to 150px, maxHeight is 350px.
            int maxHeight = (int)(screenHeight - rect.bottom - Utils.dip2px(getContext(),50));
            int width = rect.width();
            if(getPopupContentView().getMeasuredHeight() > maxHeight){
                layoutParams.height = maxHeight;
            }
            if (getPopupContentView().getMeasuredWidth() > width) {
                // getPopupWidth returns the anchor width, so this makes the content exactly as
                // wide as the anchor.
                layoutParams.width = Math.max(width, getPopupWidth());
            }
            getPopupContentView().setLayoutParams(layoutParams);
            // Measuring again makes the measured size match the new layout params.
            getPopupContentView().measure(0, 0);
        }
    }

    @Override
    protected int getPopupWidth() {
        return popupInfo.getAtViewRect().width();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_list_child;
    }

    private OnPopupClickListener onPopupClickListener;

    public void setOnPopupClickListener(OnPopupClickListener onPopupClickListener) {
        this.onPopupClickListener = onPopupClickListener;
    }

    public interface OnPopupClickListener {
        void onItemClick(int position, String item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter holds the Strings from setOptions, so the cast gives the text of the tapped
        // option.
        String item = (String) adapter.getItem(position);
        if(onPopupClickListener != null) {
            onPopupClickListener.onItemClick(position, item);
        }
    }

    public void setOptions(List<String> options, int selected) {
        mOptions = options;
        mSelected = selected;
        // Before onCreate there is no adapter yet, and onCreate applies the stored values when it
        // builds one.
        if (mAdapter == null) {
            return;
        }
        mAdapter.setSelectedOption(selected);
        mAdapter.replaceData(options);
    }
}
