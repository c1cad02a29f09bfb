/*
 * Gives typed access to the fragment_sync_data layout: a LinearLayout root holding a
 * RelativeLayout, a RecyclerView and ten TextViews. inflate creates the tree and hands its root to
 * bind, which searches the twelve children by id in field order. It builds the object only when
 * every search succeeds. A missing child stops binding with a NullPointerException naming the
 * first absent id, so any instance has all twelve fields set and final, and getRoot returns the
 * root bind received.
 */
package com.talterio.thlogger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talterio.thlogger.R;

public final class FragmentSyncDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as RelativeLayout, so bind throws ClassCastException if the view under rlCommonInfo is
   * of another class.
   */
  @NonNull
  public final RelativeLayout rlCommonInfo;

  /**
   * Kept with its RecyclerView type so an adapter can be attached without a cast.
   */
  @NonNull
  public final RecyclerView rvLogger;

  @NonNull
  public final TextView tvBattery;

  @NonNull
  public final TextView tvFetchedData;

  @NonNull
  public final TextView tvFetchingData;

  @NonNull
  public final TextView tvFirmware;

  @NonNull
  public final TextView tvHardware;

  @NonNull
  public final TextView tvInterval;

  @NonNull
  public final TextView tvPowerOff;

  @NonNull
  public final TextView tvSerialNo;

  @NonNull
  public final TextView tvTripNo;

  @NonNull
  public final TextView tvUploadData;

  /**
   * Ten of the parameters are TextViews in a row, so a reordered argument would compile and bind
   * the wrong view; the call in bind must list them in this same order.
   */
  private FragmentSyncDataBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout rlCommonInfo, @NonNull RecyclerView rvLogger,
      @NonNull TextView tvBattery, @NonNull TextView tvFetchedData,
      @NonNull TextView tvFetchingData, @NonNull TextView tvFirmware,
      @NonNull TextView tvHardware, @NonNull TextView tvInterval, @NonNull TextView tvPowerOff,
      @NonNull TextView tvSerialNo, @NonNull TextView tvTripNo, @NonNull TextView tvUploadData) {
    this.rootView = rootView;
    this.rlCommonInfo = rlCommonInfo;
    this.rvLogger = rvLogger;
    this.tvBattery = tvBattery;
    this.tvFetchedData = tvFetchedData;
    this.tvFetchingData = tvFetchingData;
    this.tvFirmware = tvFirmware;
    this.tvHardware = tvHardware;
    this.tvInterval = tvInterval;
    this.tvPowerOff = tvPowerOff;
    this.tvSerialNo = tvSerialNo;
    this.tvTripNo = tvTripNo;
    this.tvUploadData = tvUploadData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSyncDataBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSyncDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached makes the call return the layout root itself. The addView below then
    // attaches it, and throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.fragment_sync_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSyncDataBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Example: with rvLogger and tvTripNo both absent, the rlCommonInfo check passes and the
    // rvLogger check breaks out. tvTripNo is never searched, so the message names only rvLogger.
    missingId: {
      id = R.id.rlCommonInfo;
      RelativeLayout rlCommonInfo = ViewBindings.findChildViewById(rootView, id);
      if (rlCommonInfo == null) {
        break missingId;
      }

      id = R.id.rvLogger;
      RecyclerView rvLogger = ViewBindings.findChildViewById(rootView, id);
      if (rvLogger == null) {
        break missingId;
      }

      id = R.id.tvBattery;
      TextView tvBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvBattery == null) {
        break missingId;
      }

      id = R.id.tvFetchedData;
      TextView tvFetchedData = ViewBindings.findChildViewById(rootView, id);
      if (tvFetchedData == null) {
        break missingId;
      }

      id = R.id.tvFetchingData;
      TextView tvFetchingData = ViewBindings.findChildViewById(rootView, id);
      if (tvFetchingData == null) {
        break missingId;
      }

      id = R.id.tvFirmware;
      TextView tvFirmware = ViewBindings.findChildViewById(rootView, id);
      if (tvFirmware == null) {
        break missingId;
      }

      id = R.id.tvHardware;
      TextView tvHardware = ViewBindings.findChildViewById(rootView, id);
      if (tvHardware == null) {
        break missingId;
      }

      id = R.id.tvInterval;
      TextView tvInterval = ViewBindings.findChildViewById(rootView, id);
      if (tvInterval == null) {
        break missingId;
      }

      id = R.id.tvPowerOff;
      TextView tvPowerOff = ViewBindings.findChildViewById(rootView, id);
      if (tvPowerOff == null) {
        break missingId;
      }

      id = R.id.tvSerialNo;
      TextView tvSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (tvSerialNo == null) {
        break missingId;
      }

      id = R.id.tvTripNo;
      TextView tvTripNo = ViewBindings.findChildViewById(rootView, id);
      if (tvTripNo == null) {
        break missingId;
      }

      id = R.id.tvUploadData;
      TextView tvUploadData = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadData == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, so a root of another class throws
      // ClassCastException only after all twelve lookups succeed.
      return new FragmentSyncDataBinding((LinearLayout) rootView, rlCommonInfo, rvLogger, tvBattery,
          tvFetchedData, tvFetchingData, tvFirmware, tvHardware, tvInterval, tvPowerOff, tvSerialNo,
          tvTripNo, tvUploadData);
    }
    // Reached only through a break; id is the last value assigned, the id whose lookup came back
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
