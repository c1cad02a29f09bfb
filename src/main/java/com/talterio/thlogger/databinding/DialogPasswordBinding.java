/*
 * Gives typed access to the views of the dialog_password layout: a RelativeLayout root holding one
 * EditText and two TextViews. Both inflate overloads end in bind, which may also be given a root
 * inflated elsewhere. bind finds every child by id before constructing, so an instance exists only
 * when all three were found.
 */
package com.talterio.thlogger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talterio.thlogger.R;

public final class DialogPasswordBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts its argument to RelativeLayout, so a root of another class
   * throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final TextView tvPasswordCancel;

  @NonNull
  public final TextView tvPasswordEnsure;

  private DialogPasswordBinding(@NonNull RelativeLayout rootView, @NonNull EditText etPassword,
      @NonNull TextView tvPasswordCancel, @NonNull TextView tvPasswordEnsure) {
    this.rootView = rootView;
    this.etPassword = etPassword;
    this.tvPasswordCancel = tvPasswordCancel;
    this.tvPasswordEnsure = tvPasswordEnsure;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the layout's own root comes back instead of parent;
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPasswordBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field order and the first null breaks out, so only the first missing view is
    // named.
    missingId: {
      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.tv_password_cancel;
      TextView tvPasswordCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordCancel == null) {
        break missingId;
      }

      id = R.id.tv_password_ensure;
      TextView tvPasswordEnsure = ViewBindings.findChildViewById(rootView, id);
      if (tvPasswordEnsure == null) {
        break missingId;
      }

      return new DialogPasswordBinding((RelativeLayout) rootView, etPassword, tvPasswordCancel,
          tvPasswordEnsure);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
