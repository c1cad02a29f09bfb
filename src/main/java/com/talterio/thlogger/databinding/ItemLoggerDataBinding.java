/*
 * Binds the humidity, temperature and time text views of the item_logger_data layout to typed
 * fields for one row. Both inflate overloads load the layout and pass the new root to bind. bind
 * looks up each child and either builds the instance or throws. bind also works on a view inflated
 * elsewhere.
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

public final class ItemLoggerDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind assigns the root it is given to both fields.
   */
  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final TextView tvHumidity;

  @NonNull
  public final TextView tvTemp;

  @NonNull
  public final TextView tvTime;

  private ItemLoggerDataBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llParent,
      @NonNull TextView tvHumidity, @NonNull TextView tvTemp, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.llParent = llParent;
    this.tvHumidity = tvHumidity;
    this.tvTemp = tvTemp;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoggerDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoggerDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build layout params from it, and
    // attaching is left to the flag. When attachToParent is true, parent must be non-null, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_logger_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoggerDataBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the first missing view can be named in the exception.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than the missing-view message.
      LinearLayout llParent = (LinearLayout) rootView;

      id = R.id.tv_humidity;
      TextView tvHumidity = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidity == null) {
        break missingId;
      }

      id = R.id.tv_temp;
      TextView tvTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvTemp == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ItemLoggerDataBinding((LinearLayout) rootView, llParent, tvHumidity, tvTemp,
          tvTime);
    }
    // If tv_temp is absent, id still holds R.id.tv_temp, so the message names that view and not
    // tv_time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
