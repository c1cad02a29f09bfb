/*
 * inflate always inflates without attaching, adds the root to the parent itself when asked, and
 * then hands the root to bind. bind looks up each of the nine child views in a fixed order and
 * throws on the first one that is missing. A binding therefore either holds every view or is never
 * created.
 */
package com.talterio.thlogger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talterio.thlogger.R;

/**
 * Holds the views of activity_main_page: the title bar, the page container and the bottom tabs.
 */
public final class ActivityMainPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final TextView ivBack;

  @NonNull
  public final TextView ivDrawer;

  @NonNull
  public final RadioButton radioBtnAutoSync;

  @NonNull
  public final RadioButton radioBtnBluetooth;

  @NonNull
  public final RadioButton radioBtnScan;

  @NonNull
  public final RadioButton radioBtnSettings;

  @NonNull
  public final RadioGroup rgNav;

  @NonNull
  public final TextView tvTitle;

  /**
   * The constructor is private, so instances come only from bind, after every view has been found.
   */
  private ActivityMainPageBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout frameContainer, @NonNull TextView ivBack, @NonNull TextView ivDrawer,
      @NonNull RadioButton radioBtnAutoSync, @NonNull RadioButton radioBtnBluetooth,
      @NonNull RadioButton radioBtnScan, @NonNull RadioButton radioBtnSettings,
      @NonNull RadioGroup rgNav, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.ivBack = ivBack;
    this.ivDrawer = ivDrawer;
    this.radioBtnAutoSync = radioBtnAutoSync;
    this.radioBtnBluetooth = radioBtnBluetooth;
    this.radioBtnScan = radioBtnScan;
    this.radioBtnSettings = radioBtnSettings;
    this.rgNav = rgNav;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainPageBinding inflate(@NonNull LayoutInflater inflater) {
    // It inflates with no parent, so the root's layout_* attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false and the view is added by hand below, so bind always
    // receives the layout's own root and not the parent.
    View root = inflater.inflate(R.layout.activity_main_page, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainPageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labelled block lets any failed lookup jump past the constructor to the error path below,
    // with id still holding the id of the view that was missing.
    missingId: {
      id = R.id.frame_container;
      // findChildViewById searches below the root, so each view may sit at any depth, but the root
      // itself is never matched.
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.ivBack;
      TextView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivDrawer;
      TextView ivDrawer = ViewBindings.findChildViewById(rootView, id);
      if (ivDrawer == null) {
        break missingId;
      }

      id = R.id.radioBtnAutoSync;
      RadioButton radioBtnAutoSync = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnAutoSync == null) {
        break missingId;
      }

      id = R.id.radioBtnBluetooth;
      RadioButton radioBtnBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnBluetooth == null) {
        break missingId;
      }

      id = R.id.radioBtnScan;
      RadioButton radioBtnScan = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnScan == null) {
        break missingId;
      }

      id = R.id.radioBtnSettings;
      RadioButton radioBtnSettings = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnSettings == null) {
        break missingId;
      }

      id = R.id.rgNav;
      RadioGroup rgNav = ViewBindings.findChildViewById(rootView, id);
      if (rgNav == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all nine lookups have succeeded.
      return new ActivityMainPageBinding((LinearLayout) rootView, frameContainer, ivBack, ivDrawer,
          radioBtnAutoSync, radioBtnBluetooth, radioBtnScan, radioBtnSettings, rgNav, tvTitle);
    }
    // getResourceName gives the full name in the form package:id/name, so the message names the
    // exact view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
