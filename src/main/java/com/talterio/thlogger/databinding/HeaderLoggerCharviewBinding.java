/*
 * Gives typed access to the header_logger_charview layout, whose LinearLayout root holds one
 * THChartView. inflate builds the tree and calls bind. bind finds the chart view by id and wraps
 * it with the root in a final object.
 */
package com.talterio.thlogger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talterio.thlogger.R;
import com.talterio.thlogger.view.THChartView;

public final class HeaderLoggerCharviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as THChartView, so its own methods can be called without a cast.
   */
  @NonNull
  public final THChartView thChartView;

  private HeaderLoggerCharviewBinding(@NonNull LinearLayout rootView,
      @NonNull THChartView thChartView) {
    this.rootView = rootView;
    this.thChartView = thChartView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderLoggerCharviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderLoggerCharviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root is returned. Attachment, if asked for, happens through
    // addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.header_logger_charview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderLoggerCharviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.thChartView;
      THChartView thChartView = ViewBindings.findChildViewById(rootView, id);
      if (thChartView == null) {
        break missingId;
      }

      return new HeaderLoggerCharviewBinding((LinearLayout) rootView, thChartView);
    }
    // Only thChartView is looked up, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
