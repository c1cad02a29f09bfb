/*
 * Gives typed access to the fragment_scan_device layout: a LinearLayout root containing a
 * RecyclerView and a TextView. Inflation always goes through bind, which resolves both children by
 * id and throws when one is absent, so a constructed instance never carries a null view.
 */
package com.talterio.thlogger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talterio.thlogger.R;

public final class FragmentScanDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Exposed as the concrete RecyclerView type, so callers can set its adapter and layout manager
   * without casting.
   */
  @NonNull
  public final RecyclerView rvDevices;

  @NonNull
  public final TextView tvScanDevice;

  private FragmentScanDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvDevices, @NonNull TextView tvScanDevice) {
    this.rootView = rootView;
    this.rvDevices = rvDevices;
    this.tvScanDevice = tvScanDevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout root, not parent, is returned and bound.
    View root = inflater.inflate(R.layout.fragment_scan_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.rvDevices;
      // If the view found under rvDevices is not a RecyclerView, the implicit cast here throws
      // ClassCastException.
      RecyclerView rvDevices = ViewBindings.findChildViewById(rootView, id);
      if (rvDevices == null) {
        break missingId;
      }

      id = R.id.tvScanDevice;
      TextView tvScanDevice = ViewBindings.findChildViewById(rootView, id);
      if (tvScanDevice == null) {
        break missingId;
      }

      return new FragmentScanDeviceBinding((LinearLayout) rootView, rvDevices, tvScanDevice);
    }
    // id is whatever the failing lookup set, rvDevices or tvScanDevice.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
