/*
 * Gives typed access to the fragment_scan_qr layout, whose LinearLayout root holds a single
 * DecoratedBarcodeView. inflate builds the tree and passes its root to bind, which finds that one
 * child and wraps both in a final object.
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
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class FragmentScanQrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The barcode view from the journeyapps scanner library, exposed with its own type so callers
   * reach its methods directly.
   */
  @NonNull
  public final DecoratedBarcodeView dbvCustom;

  private FragmentScanQrBinding(@NonNull LinearLayout rootView,
      @NonNull DecoratedBarcodeView dbvCustom) {
    this.rootView = rootView;
    this.dbvCustom = dbvCustom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater; the manual addView below needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_scan_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanQrBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block lets a failed lookup skip the return and fall through to the exception.
    missingId: {
      id = R.id.dbv_custom;
      DecoratedBarcodeView dbvCustom = ViewBindings.findChildViewById(rootView, id);
      if (dbvCustom == null) {
        break missingId;
      }

      return new FragmentScanQrBinding((LinearLayout) rootView, dbvCustom);
    }
    // With one lookup the message can only name dbv_custom.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
