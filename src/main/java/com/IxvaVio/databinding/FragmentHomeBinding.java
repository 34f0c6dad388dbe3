/*
 * Wraps the fragment_home layout and exposes its view pager, its tab layout and the two wait views
 * as typed fields on top of a ConstraintLayout root. inflate builds the view tree and passes the
 * root to bind, which finds the four children in order and throws on the first missing id, so a
 * returned binding never has a null field.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.IxvaVio.R;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager activityViewPager;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final LottieAnimationView waitAnimation;

  @NonNull
  public final FrameLayout waitFrame;

  /**
   * Only bind calls this, after each view has been found.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager activityViewPager, @NonNull TabLayout tabs,
      @NonNull LottieAnimationView waitAnimation, @NonNull FrameLayout waitFrame) {
    this.rootView = rootView;
    this.activityViewPager = activityViewPager;
    this.tabs = tabs;
    this.waitAnimation = waitAnimation;
    this.waitFrame = waitFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take its layout params from that
    // container; addView then attaches it only when asked, and that step needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by name.
    int id;
    // Breaks on the first null lookup and leaves id on that view; for example, a layout without
    // tabs stops at the second lookup and reports R.id.tabs.
    missingId: {
      id = R.id.activityViewPager;
      ViewPager activityViewPager = ViewBindings.findChildViewById(rootView, id);
      if (activityViewPager == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.wait_animation;
      LottieAnimationView waitAnimation = ViewBindings.findChildViewById(rootView, id);
      if (waitAnimation == null) {
        break missingId;
      }

      id = R.id.wait_frame;
      FrameLayout waitFrame = ViewBindings.findChildViewById(rootView, id);
      if (waitFrame == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new FragmentHomeBinding((ConstraintLayout) rootView, activityViewPager, tabs,
          waitAnimation, waitFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
