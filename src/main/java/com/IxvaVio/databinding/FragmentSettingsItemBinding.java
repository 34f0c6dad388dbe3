/*
 * Wraps the fragment_settings_item layout, a ConstraintLayout root with two ImageViews, title and
 * subtitle TextViews and a LinearLayout, all reached as typed fields. inflate creates the view
 * tree, adds it to a parent if asked and passes it to bind. bind finds the five children in a
 * fixed order and throws at the first missing id, so each returned binding has every field set.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.IxvaVio.R;

public final class FragmentSettingsItemBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, handed back by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView disclosureSymbol;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final TextView itemSubtitle;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final LinearLayout profileLayout;

  /**
   * Private, so each binding comes from bind with views that have already been found.
   */
  private FragmentSettingsItemBinding(@NonNull ConstraintLayout rootView,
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
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: the root is returned on its own, and the caller must add it to
    // a container if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call and done below by addView only when
    // attachToParent is true; in that case parent must not be null.
    View root = inflater.inflate(R.layout.fragment_settings_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsItemBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by name.
    int id;
    // Lookups run in the order disclosureSymbol, itemImage, itemSubtitle, itemTitle,
    // profileLayout; a layout lacking both itemTitle and profileLayout breaks at the fourth lookup
    // with id equal to R.id.itemTitle.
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

      // The cast requires the root to be a ConstraintLayout.
      return new FragmentSettingsItemBinding((ConstraintLayout) rootView, disclosureSymbol,
          itemImage, itemSubtitle, itemTitle, profileLayout);
    }
    // getResourceName turns the numeric id into a readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
