/*
 * Wraps an inflated repayment layout whose root is a ConstraintLayout and keeps direct references
 * to its button layout, CS code text, inquire and start-game buttons, recycler view and title.
 * Both inflate overloads create the view tree and pass it to bind. bind looks up all six children
 * by id and builds the binding only when every one is present. Callers then read the public fields
 * and use getRoot to place the view.
 */
package com.galvivo.iapv4.repayment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvivo.iapv4.repayment.R;

public final class HiveRepaymentRectangle2Binding implements ViewBinding {
  /**
   * Same object that was passed to bind, after the cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout hiveRepaymentButtonLayout;

  @NonNull
  public final TextView hiveRepaymentRectangle2CsCode;

  @NonNull
  public final TextView hiveRepaymentRectangle2InquireButton;

  @NonNull
  public final RecyclerView hiveRepaymentRectangle2RecyclerView;

  @NonNull
  public final TextView hiveRepaymentRectangle2StartGameButton;

  @NonNull
  public final TextView hiveRepaymentRectangle2Title;

  private HiveRepaymentRectangle2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout hiveRepaymentButtonLayout,
      @NonNull TextView hiveRepaymentRectangle2CsCode,
      @NonNull TextView hiveRepaymentRectangle2InquireButton,
      @NonNull RecyclerView hiveRepaymentRectangle2RecyclerView,
      @NonNull TextView hiveRepaymentRectangle2StartGameButton,
      @NonNull TextView hiveRepaymentRectangle2Title) {
    this.rootView = rootView;
    this.hiveRepaymentButtonLayout = hiveRepaymentButtonLayout;
    this.hiveRepaymentRectangle2CsCode = hiveRepaymentRectangle2CsCode;
    this.hiveRepaymentRectangle2InquireButton = hiveRepaymentRectangle2InquireButton;
    this.hiveRepaymentRectangle2RecyclerView = hiveRepaymentRectangle2RecyclerView;
    this.hiveRepaymentRectangle2StartGameButton = hiveRepaymentRectangle2StartGameButton;
    this.hiveRepaymentRectangle2Title = hiveRepaymentRectangle2Title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HiveRepaymentRectangle2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot to a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HiveRepaymentRectangle2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view by hand below. LayoutInflater.inflate
    // with attach true returns the parent rather than the inflated root, and bind needs the root.
    // When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.hive_repayment_rectangle_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HiveRepaymentRectangle2Binding bind(@NonNull View rootView) {
    // Holds the id being looked up. When a lookup fails, the break leaves it at that id so the
    // exception below can name the missing view.
    int id;
    // Lookups run in field order and stop at the first missing view, so only that one is reported.
    // For example, if both the recycler view and the title are absent, the message names the
    // recycler view.
    missingId: {
      id = R.id.hive_repayment_button_layout;
      ConstraintLayout hiveRepaymentButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (hiveRepaymentButtonLayout == null) {
        break missingId;
      }

      id = R.id.hive_repayment_rectangle_2_cs_code;
      TextView hiveRepaymentRectangle2CsCode = ViewBindings.findChildViewById(rootView, id);
      if (hiveRepaymentRectangle2CsCode == null) {
        break missingId;
      }

      id = R.id.hive_repayment_rectangle_2_inquire_button;
      TextView hiveRepaymentRectangle2InquireButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveRepaymentRectangle2InquireButton == null) {
        break missingId;
      }

      id = R.id.hive_repayment_rectangle_2_recycler_view;
      RecyclerView hiveRepaymentRectangle2RecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (hiveRepaymentRectangle2RecyclerView == null) {
        break missingId;
      }

      id = R.id.hive_repayment_rectangle_2_start_game_button;
      TextView hiveRepaymentRectangle2StartGameButton = ViewBindings.findChildViewById(rootView, id);
      if (hiveRepaymentRectangle2StartGameButton == null) {
        break missingId;
      }

      id = R.id.hive_repayment_rectangle_2_title;
      TextView hiveRepaymentRectangle2Title = ViewBindings.findChildViewById(rootView, id);
      if (hiveRepaymentRectangle2Title == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. The cast throws ClassCastException if the view
      // passed in is not a ConstraintLayout.
      return new HiveRepaymentRectangle2Binding((ConstraintLayout) rootView,
          hiveRepaymentButtonLayout, hiveRepaymentRectangle2CsCode,
          hiveRepaymentRectangle2InquireButton, hiveRepaymentRectangle2RecyclerView,
          hiveRepaymentRectangle2StartGameButton, hiveRepaymentRectangle2Title);
    }
    // Turns the numeric id of the first missing view into its resource name for a readable error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
