/*
 * Binds the six required children of the social_dialog layout, whose root is a LinearLayout. These
 * are a back-to-game label and arrow, two RelativeLayout containers for the top bar and the bottom
 * web view area, a spinner and the web view. inflate builds the tree and passes its root to bind.
 * bind looks up the six ids one after another and either returns a binding holding all of them or
 * throws for the first one missing. The public final fields then give direct access to each child.
 */
package com.galvivo.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.service.R;
import com.galvivo.ui.webview.HiveWebView;

public final class SocialDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView socialBackToGame;

  @NonNull
  public final AppCompatImageView socialBackToGameArrow;

  @NonNull
  public final RelativeLayout socialDialogBottomWebview;

  @NonNull
  public final RelativeLayout socialDialogTopBar;

  @NonNull
  public final ProgressBar socialHiveSpinner;

  @NonNull
  public final HiveWebView socialHiveWebview;

  private SocialDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView socialBackToGame,
      @NonNull AppCompatImageView socialBackToGameArrow,
      @NonNull RelativeLayout socialDialogBottomWebview,
      @NonNull RelativeLayout socialDialogTopBar, @NonNull ProgressBar socialHiveSpinner,
      @NonNull HiveWebView socialHiveWebview) {
    this.rootView = rootView;
    this.socialBackToGame = socialBackToGame;
    this.socialBackToGameArrow = socialBackToGameArrow;
    this.socialDialogBottomWebview = socialDialogBottomWebview;
    this.socialDialogTopBar = socialDialogTopBar;
    this.socialHiveSpinner = socialHiveSpinner;
    this.socialHiveWebview = socialHiveWebview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SocialDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container and is left
    // unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SocialDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so parent only supplies layout params. When attachToParent is
    // true, addView attaches the root afterwards, and a null parent then throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.social_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SocialDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id still set, for the error message below.
    int id;
    missingId: {
      // The six lookups run in this order: label, arrow, bottom web view container, top bar,
      // spinner, web view. For example, if both the top bar and the web view are missing, the loop
      // breaks at the fourth check and the message names social_DialogTopBar. Lookups search
      // rootView's children only, not rootView itself.
      id = R.id.social_BackToGame;
      TextView socialBackToGame = ViewBindings.findChildViewById(rootView, id);
      if (socialBackToGame == null) {
        break missingId;
      }

      id = R.id.social_BackToGameArrow;
      AppCompatImageView socialBackToGameArrow = ViewBindings.findChildViewById(rootView, id);
      if (socialBackToGameArrow == null) {
        break missingId;
      }

      id = R.id.social_DialogBottomWebview;
      // The container views are bound as RelativeLayout, so the layout must declare these ids on
      // views of that type or subtype.
      RelativeLayout socialDialogBottomWebview = ViewBindings.findChildViewById(rootView, id);
      if (socialDialogBottomWebview == null) {
        break missingId;
      }

      id = R.id.social_DialogTopBar;
      RelativeLayout socialDialogTopBar = ViewBindings.findChildViewById(rootView, id);
      if (socialDialogTopBar == null) {
        break missingId;
      }

      id = R.id.social_HiveSpinner;
      ProgressBar socialHiveSpinner = ViewBindings.findChildViewById(rootView, id);
      if (socialHiveSpinner == null) {
        break missingId;
      }

      id = R.id.social_HiveWebview;
      HiveWebView socialHiveWebview = ViewBindings.findChildViewById(rootView, id);
      if (socialHiveWebview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when all six
      // children were found.
      return new SocialDialogBinding((LinearLayout) rootView, socialBackToGame,
          socialBackToGameArrow, socialDialogBottomWebview, socialDialogTopBar, socialHiveSpinner,
          socialHiveWebview);
    }
    // This is reached only through a break, with id still holding the failed lookup.
    // getResourceName expands it to the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
