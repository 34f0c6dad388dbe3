/*
 * Wraps the fragment_activity layout so callers reach its eleven child views through typed final
 * fields instead of repeated id lookups. A binding comes from inflate, which inflates the layout
 * and hands its root to bind, or comes straight from bind on a view that is already inflated. bind
 * resolves every id in a fixed order and fails on the first one it cannot find, so a binding that
 * is returned has a non-null reference in each field. The object keeps no other state, and getRoot
 * returns the LinearLayout at the top of the layout.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.IxvaVio.R;
import com.airbnb.lottie.LottieAnimationView;
import com.talvotra.ui.custom.CircularProgressView;

public final class FragmentActivityBinding implements ViewBinding {
  /**
   * Top view of the layout; bind casts it to LinearLayout, so the layout's root must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView activityMenuListView;

  @NonNull
  public final Button btnGetStepGoal;

  @NonNull
  public final LinearLayout layoutStepsToday;

  @NonNull
  public final CircularProgressView progressView;

  @NonNull
  public final LinearLayout stepGoalOutputLayout;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView txtActivityTodayLabel;

  @NonNull
  public final TextView txtActivityTodayValue;

  @NonNull
  public final TextView txtGoalValue;

  @NonNull
  public final LottieAnimationView waitAnimation;

  @NonNull
  public final FrameLayout waitFrame;

  /**
   * Private, so instances come only from bind, which passes in views it has already checked for
   * null.
   */
  private FragmentActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ListView activityMenuListView, @NonNull Button btnGetStepGoal,
      @NonNull LinearLayout layoutStepsToday, @NonNull CircularProgressView progressView,
      @NonNull LinearLayout stepGoalOutputLayout,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView txtActivityTodayLabel,
      @NonNull TextView txtActivityTodayValue, @NonNull TextView txtGoalValue,
      @NonNull LottieAnimationView waitAnimation, @NonNull FrameLayout waitFrame) {
    this.rootView = rootView;
    this.activityMenuListView = activityMenuListView;
    this.btnGetStepGoal = btnGetStepGoal;
    this.layoutStepsToday = layoutStepsToday;
    this.progressView = progressView;
    this.stepGoalOutputLayout = stepGoalOutputLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.txtActivityTodayLabel = txtActivityTodayLabel;
    this.txtActivityTodayValue = txtActivityTodayValue;
    this.txtGoalValue = txtGoalValue;
    this.waitAnimation = waitAnimation;
    this.waitFrame = waitFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent the root gets no layout params from a
   * container and comes back detached.
   */
  @NonNull
  public static FragmentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // left false here and done by hand below when asked for.
    View root = inflater.inflate(R.layout.fragment_activity, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child by id and builds the binding only when all eleven are found; rootView must
   * be the layout's LinearLayout root.
   */
  @NonNull
  public static FragmentActivityBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by name.
    int id;
    // Any lookup that returns null breaks out of this block with id still holding the missing
    // view's id, and the views after it are not looked up. For example, if btnGetStepGoal is
    // absent, the block ends at the second lookup with id equal to R.id.btnGetStepGoal.
    missingId: {
      id = R.id.activityMenuListView;
      ListView activityMenuListView = ViewBindings.findChildViewById(rootView, id);
      if (activityMenuListView == null) {
        break missingId;
      }

      id = R.id.btnGetStepGoal;
      Button btnGetStepGoal = ViewBindings.findChildViewById(rootView, id);
      if (btnGetStepGoal == null) {
        break missingId;
      }

      id = R.id.layoutStepsToday;
      LinearLayout layoutStepsToday = ViewBindings.findChildViewById(rootView, id);
      if (layoutStepsToday == null) {
        break missingId;
      }

      id = R.id.progressView;
      CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.stepGoalOutputLayout;
      LinearLayout stepGoalOutputLayout = ViewBindings.findChildViewById(rootView, id);
      if (stepGoalOutputLayout == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.txtActivityTodayLabel;
      TextView txtActivityTodayLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtActivityTodayLabel == null) {
        break missingId;
      }

      id = R.id.txtActivityTodayValue;
      TextView txtActivityTodayValue = ViewBindings.findChildViewById(rootView, id);
      if (txtActivityTodayValue == null) {
        break missingId;
      }

      id = R.id.txtGoalValue;
      TextView txtGoalValue = ViewBindings.findChildViewById(rootView, id);
      if (txtGoalValue == null) {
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

      // Reached only when every lookup succeeded; the cast throws ClassCastException if rootView
      // is not a LinearLayout.
      return new FragmentActivityBinding((LinearLayout) rootView, activityMenuListView,
          btnGetStepGoal, layoutStepsToday, progressView, stepGoalOutputLayout, swipeRefreshLayout,
          txtActivityTodayLabel, txtActivityTodayValue, txtGoalValue, waitAnimation, waitFrame);
    }
    // Turns the id left by the failed lookup into its full resource name, in package:type/entry
    // form, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
