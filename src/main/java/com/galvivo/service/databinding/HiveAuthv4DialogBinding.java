/*
 * Binds the close button, web view and loading spinner of the hive_authv4_dialog layout, whose
 * root is a LinearLayout. Both inflate overloads build the layout and hand its root to bind. bind
 * looks up each required child by id and either returns a binding holding all three or throws
 * naming the first one it could not find. Callers then use the public final fields for the
 * children and getRoot for the root.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.service.R;
import com.galvivo.ui.view.HiveAnimationButton;
import com.galvivo.ui.webview.HiveWebView;

public final class HiveAuthv4DialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HiveAnimationButton hiveAuthv4CloseButton;

  @NonNull
  public final HiveWebView hiveAuthv4Webview;

  @NonNull
  public final ProgressBar hiveAuthv4WebviewSpinner;

  private HiveAuthv4DialogBinding(@NonNull LinearLayout rootView,
      @NonNull HiveAnimationButton hiveAuthv4CloseButton, @NonNull HiveWebView hiveAuthv4Webview,
      @NonNull ProgressBar hiveAuthv4WebviewSpinner) {
    this.rootView = rootView;
    this.hiveAuthv4CloseButton = hiveAuthv4CloseButton;
    this.hiveAuthv4Webview = hiveAuthv4Webview;
    this.hiveAuthv4WebviewSpinner = hiveAuthv4WebviewSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveAuthv4DialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere; the caller must add it, for example as dialog content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveAuthv4DialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout params here.
    // Attaching happens through addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.hive_authv4_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveAuthv4DialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, for the error message below.
    int id;
    missingId: {
      // Children are checked in this order, so if both the web view and the spinner are missing,
      // the exception names hive_authv4_webview. ViewBindings.findChildViewById searches the
      // children of rootView, not rootView itself.
      id = R.id.hive_authv4_close_button;
      HiveAnimationButton hiveAuthv4CloseButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveAuthv4CloseButton == null) {
        break missingId;
      }

      id = R.id.hive_authv4_webview;
      HiveWebView hiveAuthv4Webview = ViewBindings.findChildViewById(rootView, id);
      if (hiveAuthv4Webview == null) {
        break missingId;
      }

      id = R.id.hive_authv4_webview_spinner;
      ProgressBar hiveAuthv4WebviewSpinner = ViewBindings.findChildViewById(rootView, id);
      if (hiveAuthv4WebviewSpinner == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when all three
      // children were found.
      return new HiveAuthv4DialogBinding((LinearLayout) rootView, hiveAuthv4CloseButton,
          hiveAuthv4Webview, hiveAuthv4WebviewSpinner);
    }
    // This is reached only through a break. getResourceName turns the int id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
