/*
 * Binds a history list row that shows an activity amount, its type label and a date next to a
 * calendar area, along with two images and a LinearLayout, all under a FrameLayout root. inflate
 * builds the row and passes it to bind, or bind is called on a row that already exists. bind looks
 * up seven views in a fixed order and either returns a binding whose fields are all non-null or
 * throws an exception naming the first missing id. getRoot returns the FrameLayout to place in a
 * list.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.IxvaVio.R;

public final class ListItemMetricHistoryBinding implements ViewBinding {
  /**
   * Root of the row; bind casts the view it receives to FrameLayout, so a layout with a different
   * root type fails there.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView activityAmount;

  @NonNull
  public final TextView activityTypeLabel;

  /**
   * The only RelativeLayout among the bound views; its declared type must match the view in the
   * layout, or the assignment from findChildViewById fails at run time with a ClassCastException.
   */
  @NonNull
  public final RelativeLayout calendarLayout;

  @NonNull
  public final ImageView goldStar;

  @NonNull
  public final TextView itemDate;

  /**
   * Shares the id R.id.itemImage with the icon title row; both lookups work because each one
   * searches only the tree handed to its own bind.
   */
  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final LinearLayout profileLayout;

  private ListItemMetricHistoryBinding(@NonNull FrameLayout rootView,
      @NonNull TextView activityAmount, @NonNull TextView activityTypeLabel,
      @NonNull RelativeLayout calendarLayout, @NonNull ImageView goldStar,
      @NonNull TextView itemDate, @NonNull ImageView itemImage,
      @NonNull LinearLayout profileLayout) {
    this.rootView = rootView;
    this.activityAmount = activityAmount;
    this.activityTypeLabel = activityTypeLabel;
    this.calendarLayout = calendarLayout;
    this.goldStar = goldStar;
    this.itemDate = itemDate;
    this.itemImage = itemImage;
    this.profileLayout = profileLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemMetricHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout parameters come from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemMetricHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is false even when a parent is given, so the parent only provides layout
    // parameters and the layout's own FrameLayout is what reaches bind.
    View root = inflater.inflate(R.layout.list_item_metric_history, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this line throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemMetricHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step saves its id before the search, and a null result breaks out of the block, past
    // the return. If goldStar is missing, the first three lookups succeed and id is R.id.goldStar
    // when the throw below builds its message.
    missingId: {
      id = R.id.activityAmount;
      TextView activityAmount = ViewBindings.findChildViewById(rootView, id);
      if (activityAmount == null) {
        break missingId;
      }

      id = R.id.activityTypeLabel;
      TextView activityTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (activityTypeLabel == null) {
        break missingId;
      }

      id = R.id.calendarLayout;
      RelativeLayout calendarLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarLayout == null) {
        break missingId;
      }

      id = R.id.goldStar;
      ImageView goldStar = ViewBindings.findChildViewById(rootView, id);
      if (goldStar == null) {
        break missingId;
      }

      id = R.id.itemDate;
      TextView itemDate = ViewBindings.findChildViewById(rootView, id);
      if (itemDate == null) {
        break missingId;
      }

      id = R.id.itemImage;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.profileLayout;
      LinearLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      // Every field is known to be non-null at this point, because each lookup above would have
      // broken out of the block otherwise.
      return new ListItemMetricHistoryBinding((FrameLayout) rootView, activityAmount,
          activityTypeLabel, calendarLayout, goldStar, itemDate, itemImage, profileLayout);
    }
    // The message carries the resource name of the first absent view, in package:type/entry form,
    // rather than its raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
