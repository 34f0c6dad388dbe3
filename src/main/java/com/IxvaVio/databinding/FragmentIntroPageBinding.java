/*
 * Wraps the fragment_intro_page layout under a ConstraintLayout root and gives typed access to its
 * two buttons, two images, title and subtitle texts and one LinearLayout. Both inflate methods end
 * in bind, which looks up the seven children one after another and stops with an exception at the
 * first id it cannot find. A returned binding therefore has a non-null view in every field and
 * keeps no other state.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.IxvaVio.R;

public final class FragmentIntroPageBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonExit;

  @NonNull
  public final Button buttonNext;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final TextView introSubtitle;

  @NonNull
  public final TextView introTitle;

  @NonNull
  public final LinearLayout layoutCarrotLogo;

  /**
   * Private, so each instance is made by bind from views it has already checked.
   */
  private FragmentIntroPageBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonExit,
                                   @NonNull Button buttonNext, @NonNull ImageView imageBackground,
                                   @NonNull ImageView imageLogo, @NonNull TextView introSubtitle,
                                   @NonNull TextView introTitle,
                                   @NonNull LinearLayout layoutCarrotLogo) {
    this.rootView = rootView;
    this.buttonExit = buttonExit;
    this.buttonNext = buttonNext;
    this.imageBackground = imageBackground;
    this.imageLogo = imageLogo;
    this.introSubtitle = introSubtitle;
    this.introTitle = introTitle;
    this.layoutCarrotLogo = layoutCarrotLogo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIntroPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate with a null parent and attachToParent false; the root comes back
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroPageBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only supplies layout params for the root; attaching is a separate step that
    // happens after inflation, only on request, and requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_intro_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIntroPageBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by name.
    int id;
    // A null lookup jumps past the return with id set to the missing view; if buttonNext is
    // missing, buttonExit has been found but nothing after buttonNext is looked up.
    missingId: {
      id = R.id.buttonExit;
      Button buttonExit = ViewBindings.findChildViewById(rootView, id);
      if (buttonExit == null) {
        break missingId;
      }

      id = R.id.buttonNext;
      Button buttonNext = ViewBindings.findChildViewById(rootView, id);
      if (buttonNext == null) {
        break missingId;
      }

      id = R.id.imageBackground;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.imageLogo;
      ImageView imageLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageLogo == null) {
        break missingId;
      }

      id = R.id.introSubtitle;
      TextView introSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (introSubtitle == null) {
        break missingId;
      }

      id = R.id.introTitle;
      TextView introTitle = ViewBindings.findChildViewById(rootView, id);
      if (introTitle == null) {
        break missingId;
      }

      id = R.id.layoutCarrotLogo;
      LinearLayout layoutCarrotLogo = ViewBindings.findChildViewById(rootView, id);
      if (layoutCarrotLogo == null) {
        break missingId;
      }

      return new FragmentIntroPageBinding((ConstraintLayout) rootView, buttonExit, buttonNext,
              imageBackground, imageLogo, introSubtitle, introTitle, layoutCarrotLogo);
    }
    // Reached only after a break; the id is turned into its resource name so the exception names
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
