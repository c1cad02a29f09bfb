/*
 * Gives typed access to the fragment_settings layout: a LinearLayout root holding a CheckBox, an
 * ImageView and six TextViews. Both inflate overloads end in bind, which may also wrap a root
 * inflated elsewhere. bind looks up the eight children in a fixed order and constructs the object
 * only when every one is found. Otherwise it throws, naming the first missing id, so the public
 * fields are never null.
 */
package com.talterio.thlogger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talterio.thlogger.R;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as CheckBox rather than TextView, so its checked state can be read and set through this
   * field.
   */
  @NonNull
  public final CheckBox cbPowerOffEnable;

  @NonNull
  public final ImageView ivTempUnit;

  @NonNull
  public final TextView tvAutoSyncInterval;

  @NonNull
  public final TextView tvCelsius;

  @NonNull
  public final TextView tvFahrenheit;

  @NonNull
  public final TextView tvMaxListSize;

  @NonNull
  public final TextView tvMinRssi;

  @NonNull
  public final TextView tvScanWindow;

  /**
   * Six of the nine parameters share the TextView type, so swapping two arguments would still
   * compile while binding the wrong views; the call in bind must keep this order.
   */
  private FragmentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbPowerOffEnable, @NonNull ImageView ivTempUnit,
      @NonNull TextView tvAutoSyncInterval, @NonNull TextView tvCelsius,
      @NonNull TextView tvFahrenheit, @NonNull TextView tvMaxListSize,
      @NonNull TextView tvMinRssi, @NonNull TextView tvScanWindow) {
    this.rootView = rootView;
    this.cbPowerOffEnable = cbPowerOffEnable;
    this.ivTempUnit = ivTempUnit;
    this.tvAutoSyncInterval = tvAutoSyncInterval;
    this.tvCelsius = tvCelsius;
    this.tvFahrenheit = tvFahrenheit;
    this.tvMaxListSize = tvMaxListSize;
    this.tvMinRssi = tvMinRssi;
    this.tvScanWindow = tvScanWindow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Example: if only tvCelsius is absent, the checks for cbPowerOffEnable, ivTempUnit and
    // tvAutoSyncInterval pass and the fourth breaks out. The last four are never searched, so the
    // exception names tvCelsius even if tvMinRssi is also missing.
    missingId: {
      id = R.id.cbPowerOffEnable;
      CheckBox cbPowerOffEnable = ViewBindings.findChildViewById(rootView, id);
      if (cbPowerOffEnable == null) {
        break missingId;
      }

      id = R.id.ivTempUnit;
      // Cast to ImageView on assignment; a view of another class under this id throws
      // ClassCastException instead of the missing-view error.
      ImageView ivTempUnit = ViewBindings.findChildViewById(rootView, id);
      if (ivTempUnit == null) {
        break missingId;
      }

      id = R.id.tvAutoSyncInterval;
      TextView tvAutoSyncInterval = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSyncInterval == null) {
        break missingId;
      }

      id = R.id.tvCelsius;
      TextView tvCelsius = ViewBindings.findChildViewById(rootView, id);
      if (tvCelsius == null) {
        break missingId;
      }

      id = R.id.tvFahrenheit;
      TextView tvFahrenheit = ViewBindings.findChildViewById(rootView, id);
      if (tvFahrenheit == null) {
        break missingId;
      }

      id = R.id.tvMaxListSize;
      TextView tvMaxListSize = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxListSize == null) {
        break missingId;
      }

      id = R.id.tvMinRssi;
      TextView tvMinRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvMinRssi == null) {
        break missingId;
      }

      id = R.id.tvScanWindow;
      TextView tvScanWindow = ViewBindings.findChildViewById(rootView, id);
      if (tvScanWindow == null) {
        break missingId;
      }

      return new FragmentSettingsBinding((LinearLayout) rootView, cbPowerOffEnable, ivTempUnit,
          tvAutoSyncInterval, tvCelsius, tvFahrenheit, tvMaxListSize, tvMinRssi, tvScanWindow);
    }
    // id still holds the value set before the failing lookup, turned here into its
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
