/*
 * Wraps the fragment_metric_history layout, a FrameLayout root holding a CombinedChart and a
 * ListView, and exposes both as typed fields. inflate produces the view tree and bind finds both
 * children, throwing on the first one missing, so a returned binding always has both.
 */
package com.IxvaVio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.IxvaVio.R;
import com.github.mikephil.charting.charts.CombinedChart;

public final class FragmentMetricHistoryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CombinedChart historyChart;

  @NonNull
  public final ListView historyListView;

  /**
   * Only bind calls this, once both views are known to exist.
   */
  private FragmentMetricHistoryBinding(@NonNull FrameLayout rootView,
      @NonNull CombinedChart historyChart, @NonNull ListView historyListView) {
    this.rootView = rootView;
    this.historyChart = historyChart;
    this.historyListView = historyListView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMetricHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMetricHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent, when given, supplies layout params for the root, and attachToParent true then adds
    // the root to it; passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_metric_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMetricHistoryBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by name.
    int id;
    // The chart is looked up first, so a layout missing both views reports R.id.historyChart.
    missingId: {
      id = R.id.historyChart;
      CombinedChart historyChart = ViewBindings.findChildViewById(rootView, id);
      if (historyChart == null) {
        break missingId;
      }

      id = R.id.historyListView;
      ListView historyListView = ViewBindings.findChildViewById(rootView, id);
      if (historyListView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new FragmentMetricHistoryBinding((FrameLayout) rootView, historyChart,
          historyListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
