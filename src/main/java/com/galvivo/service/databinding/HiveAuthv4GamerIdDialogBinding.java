/*
 * Binds the single HiveWebView with id webView inside the hive_authv4_gamer_id_dialog layout,
 * whose root is a ConstraintLayout. inflate creates the layout and passes its root to bind. bind
 * either returns the binding or throws a NullPointerException naming the missing id.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.service.R;
import com.galvivo.ui.webview.HiveWebView;

public final class HiveAuthv4GamerIdDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HiveWebView webView;

  private HiveAuthv4GamerIdDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull HiveWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveAuthv4GamerIdDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveAuthv4GamerIdDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so parent only lends layout params. When attachToParent is true,
    // addView attaches the root afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.hive_authv4_gamer_id_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveAuthv4GamerIdDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, for the error message below.
    int id;
    missingId: {
      // The lookup covers rootView's descendants but not rootView itself, so a root that has the
      // id webView does not count.
      id = R.id.webView;
      HiveWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new HiveAuthv4GamerIdDialogBinding((ConstraintLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
