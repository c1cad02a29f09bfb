/*
 * Binds the RSSI, serial number and trip number text views of the item_scan_device layout to typed
 * fields for one list row. Both inflate overloads load the layout and pass the new root to bind.
 * bind looks up each required child in turn and either builds the instance or throws, naming the
 * first one that is absent.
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

public final class ItemScanDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, since bind casts the given root once for both fields.
   */
  @NonNull
  public final LinearLayout llParent;

  @NonNull
  public final TextView tvRssi;

  @NonNull
  public final TextView tvSerialNo;

  @NonNull
  public final TextView tvTripNo;

  private ItemScanDeviceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llParent,
      @NonNull TextView tvRssi, @NonNull TextView tvSerialNo, @NonNull TextView tvTripNo) {
    this.rootView = rootView;
    this.llParent = llParent;
    this.tvRssi = tvRssi;
    this.tvSerialNo = tvSerialNo;
    this.tvTripNo = tvTripNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScanDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScanDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent but no attach, the inflater still uses parent to create the row's layout
    // params. If attachToParent is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_scan_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScanDeviceBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so the first missing view can be named in the exception.
    int id;
    missingId: {
      LinearLayout llParent = (LinearLayout) rootView;

      // Lookups run in the order rssi, serial number, trip number. If tv_rssi and tv_trip_no are
      // both absent, only tv_rssi is reported.
      id = R.id.tv_rssi;
      TextView tvRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvRssi == null) {
        break missingId;
      }

      id = R.id.tv_serial_no;
      TextView tvSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNo == null) {
        break missingId;
      }

      id = R.id.tv_trip_no;
      TextView tvTripNo = ViewBindings.findChildViewById(rootView, id);
      if (tvTripNo == null) {
        break missingId;
      }

      return new ItemScanDeviceBinding((LinearLayout) rootView, llParent, tvRssi, tvSerialNo,
          tvTripNo);
    }
    // getResourceName gives the full package:type/entry name, so a missing trip number view yields
    // a message ending in id/tv_trip_no.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
