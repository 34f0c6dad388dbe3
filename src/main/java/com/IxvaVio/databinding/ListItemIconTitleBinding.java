/*
 * Binds one list row layout made of two images, a title, a subtitle and a LinearLayout under a
 * FrameLayout root. A row is created by inflate or by bind on an existing tree. bind resolves the
 * five child views once, so later updates to the row can use the fields instead of searching the
 * tree. When a parent is given, its layout parameters are applied to the row, and the row is
 * attached only if the caller asks for it.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.IxvaVio.R;

public final class ListItemIconTitleBinding implements ViewBinding {
  /**
   * Root of the row, typed as FrameLayout because bind casts the view it receives to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView disclosureSymbol;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemSubtitle;

  @NonNull
  public final TextView itemTitle;

  /**
   * Looked up through R.id.profileLayout, the same id value the metric history row uses; each
   * binding searches only its own tree, so the two never clash.
   */
  @NonNull
  public final LinearLayout profileLayout;

  private ListItemIconTitleBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView disclosureSymbol, @NonNull ImageView itemImage,
      @NonNull TextView itemSubtitle, @NonNull TextView itemTitle,
      @NonNull LinearLayout profileLayout) {
    this.rootView = rootView;
    this.disclosureSymbol = disclosureSymbol;
    this.itemImage = itemImage;
    this.itemSubtitle = itemSubtitle;
    this.itemTitle = itemTitle;
    this.profileLayout = profileLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemIconTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the row has no layout parameters from a list container until it is
    // added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemIconTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_icon_title, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent set to true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemIconTitleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in a fixed order and each one records its id first. If itemTitle is missing,
    // for example, three lookups succeed, the break skips the return, and id equals R.id.itemTitle
    // at the throw.
    missingId: {
      id = R.id.disclosureSymbol;
      ImageView disclosureSymbol = ViewBindings.findChildViewById(rootView, id);
      if (disclosureSymbol == null) {
        break missingId;
      }

      id = R.id.itemImage;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.itemSubtitle;
      TextView itemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.profileLayout;
      LinearLayout profileLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileLayout == null) {
        break missingId;
      }

      // Only reached when all five views were found; a root other than a FrameLayout throws a
      // ClassCastException at this cast.
      return new ListItemIconTitleBinding((FrameLayout) rootView, disclosureSymbol, itemImage,
          itemSubtitle, itemTitle, profileLayout);
    }
    // The resource name identifies only the first missing view, so a row lacking several views
    // reports them one at a time, as each gap is filled in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
