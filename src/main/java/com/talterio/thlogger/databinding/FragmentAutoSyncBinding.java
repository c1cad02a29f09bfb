/*
 * Gives typed access to the fragment_auto_sync layout, a LinearLayout root holding two TextViews.
 * inflate creates the tree and calls bind. bind looks up both children and only then builds the
 * object, keeping the root for getRoot.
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

public final class FragmentAutoSyncBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; the cast in bind requires the given root to be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvAutoSyncStatus;

  @NonNull
  public final TextView tvScannedList;

  private FragmentAutoSyncBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvAutoSyncStatus, @NonNull TextView tvScannedList) {
    this.rootView = rootView;
    this.tvAutoSyncStatus = tvAutoSyncStatus;
    this.tvScannedList = tvScannedList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutoSyncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutoSyncBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_auto_sync, parent, false);
    // Callers passing true must supply a parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutoSyncBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If tvAutoSyncStatus is absent the block is left at once and tvScannedList is never searched,
    // so the message names only the first gap.
    missingId: {
      id = R.id.tvAutoSyncStatus;
      TextView tvAutoSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSyncStatus == null) {
        break missingId;
      }

      id = R.id.tvScannedList;
      TextView tvScannedList = ViewBindings.findChildViewById(rootView, id);
      if (tvScannedList == null) {
        break missingId;
      }

      return new FragmentAutoSyncBinding((LinearLayout) rootView, tvAutoSyncStatus, tvScannedList);
    }
    // getResourceName turns the remembered id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
