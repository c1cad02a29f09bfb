/*
 * Gives typed access to the header_logger_title layout: a LinearLayout root holding a nested
 * LinearLayout and a TextView. Every inflate path ends in bind. bind finds both children by id and
 * throws on the first one missing; otherwise it returns an object whose fields are final and
 * non-null.
 */
package com.talterio.thlogger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talterio.thlogger.R;

public final class HeaderLoggerTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A second LinearLayout, found under the root by its own id.
   */
  @NonNull
  public final LinearLayout llLoggerTitle;

  @NonNull
  public final TextView tvHumidityTitle;

  private HeaderLoggerTitleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llLoggerTitle, @NonNull TextView tvHumidityTitle) {
    this.rootView = rootView;
    this.llLoggerTitle = llLoggerTitle;
    this.tvHumidityTitle = tvHumidityTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderLoggerTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderLoggerTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.header_logger_title, parent, false);
    // Called only when attachToParent is true; a null parent then throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderLoggerTitleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If llLoggerTitle is missing, tvHumidityTitle is never searched and the error names
    // llLoggerTitle.
    missingId: {
      id = R.id.llLoggerTitle;
      LinearLayout llLoggerTitle = ViewBindings.findChildViewById(rootView, id);
      if (llLoggerTitle == null) {
        break missingId;
      }

      id = R.id.tvHumidityTitle;
      TextView tvHumidityTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidityTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups succeed.
      return new HeaderLoggerTitleBinding((LinearLayout) rootView, llLoggerTitle, tvHumidityTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
